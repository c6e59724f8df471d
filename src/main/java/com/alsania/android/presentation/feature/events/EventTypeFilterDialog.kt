/*
 * Shows a bottom sheet where the user ticks event categories and hands the chosen set back to a
 * parent. newInstance stores the preselected categories' names as arguments, onCreate turns
 * matching names back into selectedFilters, and onCreateDialog then builds the rows so each
 * checkbox starts from that set. Checkbox clicks edit selectedFilters in place. Apply passes that
 * set to the listener found in onAttach, while Clear passes an empty set, and both dismiss the
 * sheet. The lifecycle order of onAttach, then onCreate, then onCreateDialog is what lets the rows
 * start out checked correctly.
 */
package com.alsania.android.presentation.feature.events

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.event.EventListItem.EventCategory
import app.extensions.getParentAs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dravovo.americafirst.R

class EventTypeFilterDialog : BottomSheetDialogFragment() {

    /**
     * Assigned in onAttach, which throws when it stays null, so it is set by the time any button
     * can be tapped.
     */
    private var listener: OnFiltersAppliedListener? = null

    /**
     * Filled from arguments in onCreate and then changed by checkbox clicks; because it is a set,
     * adding the same category twice has no effect.
     */
    private val selectedFilters: MutableSet<EventCategory> = mutableSetOf()

    /**
     * Inflated with no parent because the view only becomes the dialog's content later, in
     * onCreateDialog.
     */
    @SuppressLint("InflateParams")
    private fun createView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.dialog_event_type_filter, null)

        view.findViewById<ImageView?>(R.id.ic_close)?.setOnClickListener { dismiss() }

        view.findViewById<Button?>(R.id.btn_apply)?.setOnClickListener {
            // Hands over the fragment's own mutable set, not a copy.
            listener?.onFiltersApplied(selectedFilters)
            dismiss()
        }

        view.findViewById<Button?>(R.id.btn_clear)?.setOnClickListener {
            // Clear does not empty selectedFilters; it only reports an empty set to the listener.
            listener?.onFiltersApplied(setOf())
            dismiss()
        }

        // The three fixed rows map the layout's text and checkbox pairs to the categories in the
        // same order as the list in onCreate.
        val type1TextView = view.findViewById<TextView>(R.id.tv_type1)
        val checkbox1 = view.findViewById<CheckBox>(R.id.checkbox1)
        setupFilterRow(EventCategory.RallyCategory, type1TextView, checkbox1)

        val type2TextView = view.findViewById<TextView>(R.id.tv_type2)
        val checkbox2 = view.findViewById<CheckBox>(R.id.checkbox2)
        setupFilterRow(EventCategory.PoliticalCategory, type2TextView, checkbox2)

        val type3TextView = view.findViewById<TextView>(R.id.tv_type3)
        val checkbox3 = view.findViewById<CheckBox>(R.id.checkbox3)
        setupFilterRow(EventCategory.CoalitionCategory, type3TextView, checkbox3)

        return view
    }

    private fun setupFilterRow(
        category: EventCategory,
        textView: TextView,
        checkBox: CheckBox
    ) {
        // The label uses the category name, the same string stored in the arguments bundle.
        textView.text = category.name
        // Tapping the label clicks the checkbox, so the checkbox toggles and runs its own listener
        // just as a direct tap would.
        textView.setOnClickListener(CheckBoxToggleClickListener(checkBox))
        checkBox.isChecked = category in selectedFilters
        // isChecked has already been toggled when this runs, so it reflects the new state.
        checkBox.setOnClickListener {
            if (checkBox.isChecked) {
                selectedFilters.add(category)
            } else {
                selectedFilters.remove(category)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        listener = getParentAs(OnFiltersAppliedListener::class.java)

        if (listener == null) {
            throw RuntimeException("a parent must implement ${javaClass.simpleName}.Listener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the three known categories are restored; unmatched names are ignored, and with no
        // list the set stays empty.
        arguments?.getStringArrayList(ARG_FILTERS)?.let { filters ->
            listOf(
                EventCategory.RallyCategory,
                EventCategory.PoliticalCategory,
                EventCategory.CoalitionCategory
            ).forEach { category ->
                if (filters.contains(category.name)) {
                    selectedFilters.add(category)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The view is inflated with the dialog's own inflater, so it is built against the dialog's
        // context.
        val view = createView(dialog.layoutInflater)
        dialog.setContentView(view)
        return dialog
    }

    interface OnFiltersAppliedListener {
        fun onFiltersApplied(filters: Set<EventCategory>)
    }

    private class CheckBoxToggleClickListener(private val checkBox: CheckBox) : View.OnClickListener {
        override fun onClick(v: View) {
            checkBox.performClick()
        }

    }

    companion object {
        private const val ARG_FILTERS = "ARG_FILTERS"

        fun newInstance(filters: Set<EventCategory>): EventTypeFilterDialog {
            return EventTypeFilterDialog().also { dialog ->
                val args = Bundle()
                // An empty set leaves the key out of the bundle, which onCreate treats the same as
                // having no selection.
                if (!filters.isNullOrEmpty()) {
                    args.putStringArrayList(
                        ARG_FILTERS, arrayListOf<String>().also { results ->
                            filters.forEach {
                                results.add(it.name)
                            }
                        }
                    )
                }
                dialog.arguments = args
            }
        }
    }
}
