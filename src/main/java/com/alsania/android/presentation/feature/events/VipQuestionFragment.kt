/*
 * Shows a yes/no question card and reports the answer to the hosting context through its Listener
 * interface. The host is captured in onAttach and released in onDetach, so answers only arrive
 * while attached. After the view is created, configured strings can replace the title and
 * description.
 */
package com.alsania.android.presentation.feature.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.data.ConfigReader
import com.dravovo.americafirst.R
import com.dravovo.americafirst.ViewIds

class VipQuestionFragment: Fragment() {

    private var listener: Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vip_question, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement Listener; any other context makes attachment fail with a
        // RuntimeException.
        if (context is Listener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement VipQuestionFragment.Listener")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty configured string keeps whatever text the layout already holds, so only
        // non-empty values override it.
        val title = ConfigReader.resolve("questionPreCheckInTitle")
        val description = ConfigReader.resolve("questionPreCheckInDesc")
        if ( title.length > 0 ) {
            val titleView = requireView().findViewById<TextView>(ViewIds.vip_card_title)
            titleView.text = title
        }

        if ( description.length > 0 ) {
            val descriptionView = requireView().findViewById<TextView>(ViewIds.vip_card_description)
            descriptionView.text = description
        }
        // The check boxes act as plain buttons: each click calls onYes or onNo, and their checked
        // state is never read here.
        val yesButton = requireView().findViewById<CheckBox>(ViewIds.vip_yes_btn)
        yesButton?.setOnClickListener { listener?.onYes() }
        val noButton = requireView().findViewById<CheckBox>(ViewIds.vip_no_btn)
        noButton?.setOnClickListener { listener?.onNo() }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference drops the host once detached; the safe calls in the click lambdas
        // then make late clicks do nothing.
        listener = null
    }

    interface Listener {
        fun onYes()
        fun onNo()
    }
}
