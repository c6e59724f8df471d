package app.ui.util

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

/**
 * Shows a field's floating hint label only while the field holds text, and tells the listener
 * each time the text changes.
 */
object TextHintHelper {

    interface OnHintChangedListener {
        fun onChanged()
    }

    fun bindEditTextHint(editText: EditText, floatingHint: TextView, listener: OnHintChangedListener) {
        showHint(floatingHint, editText.text)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                showHint(floatingHint, s)
                listener.onChanged()
            }
        })
    }

    /**
     * Tapping the entry opens the spinner; the item selected is written into the entry.
     */
    fun bindSpinnerHint(entry: TextView, floatingHint: TextView, spinner: Spinner, listener: OnHintChangedListener) {
        showHint(floatingHint, entry.text)
        entry.setOnClickListener { spinner.performClick() }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                entry.text = parent.getItemAtPosition(position).toString()
                showHint(floatingHint, entry.text)
                listener.onChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    /**
     * Selects the spinner item named value and writes it into the entry.
     */
    fun restoreSpinnerState(entry: TextView, spinner: Spinner, value: String) {
        for (position in 0 until spinner.count) {
            if (spinner.getItemAtPosition(position).toString() == value) {
                spinner.setSelection(position)
                break
            }
        }
        entry.text = value
    }

    private fun showHint(floatingHint: TextView, text: CharSequence?) {
        floatingHint.visibility = if (text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
    }
}
