package app.ui.util

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

/**
 * Floating hints for form fields: a hint label shows above a field once it holds text, and the
 * listener hears every change.
 */
object TextHintHelper {

    interface OnHintChangedListener {
        fun onChanged()
    }

    fun bindEditTextHint(editText: EditText, floatingHint: TextView, listener: OnHintChangedListener) {
        updateHint(editText, floatingHint)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateHint(editText, floatingHint)
                listener.onChanged()
            }
        })
    }

    /**
     * The text view stands for the spinner: a tap opens the spinner, and the name picked there is
     * copied into the text view.
     */
    fun bindSpinnerHint(textView: TextView, floatingHint: TextView, spinner: Spinner, listener: OnHintChangedListener) {
        updateHint(textView, floatingHint)
        textView.setOnClickListener { spinner.performClick() }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                textView.text = spinner.selectedItem?.toString()
                updateHint(textView, floatingHint)
                listener.onChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Selects the entry named [name] and shows it in the text view; an unknown name changes
     * nothing.
     */
    fun restoreSpinnerState(textView: TextView, spinner: Spinner, name: String) {
        val adapter = spinner.adapter ?: return
        for (position in 0 until adapter.count) {
            if (adapter.getItem(position)?.toString() == name) {
                spinner.setSelection(position)
                textView.text = name
                return
            }
        }
    }

    private fun updateHint(field: TextView, floatingHint: TextView) {
        floatingHint.visibility = if (field.text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
    }
}
