/*
 * Builds a contact-us or feedback form. onCreate reads the form type from the arguments that
 * newInstance stores, onCreateView inflates the layout for that type, and onViewCreated wires the
 * header, a state spinner, a comments field and a submit button. The view model is taken from the
 * host activity's scope in onAttach, so results it produces can be observed by that activity, and
 * it is dropped in onDetach. The hint helpers call one shared listener on every change, which
 * re-evaluates whether submit is enabled, and pressing submit passes both texts and the form type
 * to the view model.
 */
package com.alsania.android.presentation.feature.more

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.extensions.launchUrl
import app.data.UrlProvider
import app.ui.util.TextHintHelper
import com.alsania.android.presentation.core.widget.HeaderView
import com.alsania.android.presentation.feature.share.ShareActivity
import com.dravovo.americafirst.R
import timber.log.Timber

/**
 * A base fragment to inflate a particular layout for a given FormType. Intended to be hosted by a single instance of {@link MoreOptionActivity}.
 */
class FormFragment : Fragment() {

    /**
     * The three views below are assigned in onViewCreated and read later by the click and hint
     * callbacks, so they must not be touched before the view exists.
     */
    private lateinit var commentsEntry: EditText

    private lateinit var stateEntry: TextView

    private lateinit var submitBtn: View

    /**
     * Null before onAttach, after onDetach, or if no activity was available at attach; every use
     * goes through ?. so calls are then skipped.
     */
    private var viewModel: FormViewModel? = null

    /**
     * Stays CONTACT_US when the arguments are absent or hold a name that is not a FormType.
     */
    private var formType: FormType = FormType.CONTACT_US

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity?.let { activity ->
            viewModel = ViewModelProviders.of(activity, FormViewModel.Factory(
                    activity.application))
                    .get(FormViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only FEEDBACK has its own layout; CONTACT_US, VOLUNTEER and any other type share the
        // contact-us layout.
        val layoutId = when (formType) {
            FormType.FEEDBACK -> R.layout.fragment_feedback
            else -> R.layout.fragment_contact_us
        }
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header is wired only while a context is available, while the form fields below are
        // set up either way.
        context?.let { context ->

            // setup header
            view.findViewById<HeaderView>(R.id.header)?.let { headerView ->
                headerView.setAttributes(buildHeaderModel(context))
                headerView.setOnIconClickListener(object : HeaderView.IconClickListener {
                    override fun onClick() {
                        activity?.onBackPressed()
                    }
                })

                headerView.setOnPrimaryActionItemClickListener(object : HeaderView.PrimaryActionItemClickListener {
                    override fun onClick() {
                        // The share screen is opened without choosing a share option.
                        headerView.context?.let { context ->
                            startActivity(ShareActivity.createIntent(context))
                        }
                    }
                })

                headerView.setOnSecondaryActionItemClickListener(object : HeaderView.SecondaryActionItemClickListener {
                    override fun onClick() {
                        headerView.context?.let { context ->
                            context.launchUrl(UrlProvider.getDonateUrl())
                        }
                    }
                })
            }
        }

        /* Setup submit button */
        this.submitBtn = view.findViewById(R.id.btn_submit)
        submitBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The texts are read when the button is clicked, not when it is wired.
                viewModel?.submitContactUsForm(stateEntry.text.toString(), commentsEntry.text.toString(), formType)
            }
        })

        // A single listener is shared by the spinner and the comments field so a change to either
        // one updates the submit button.
        val onHintChangedListener = object : TextHintHelper.OnHintChangedListener {
            override fun onChanged() {
                updateSubmitEnabled()
            }
        }

        /* Setup State spinner */
        stateEntry = view.findViewById(R.id.tv_state)
        val stateFloatingHint = view.findViewById<TextView>(R.id.tv_state_floating_hint)
        val spinner = view.findViewById<Spinner>(R.id.state_spinner)

        spinner.adapter = ArrayAdapter.createFromResource(
            view.context,
            R.array.state_names_array,
            R.layout.item_spinner_state_name
        )

        // This links the spinner's selection to the state text view and its floating hint.
        TextHintHelper.bindSpinnerHint(stateEntry, stateFloatingHint, spinner, onHintChangedListener)

        /* Setup Comments EditText */
        commentsEntry = view.findViewById(R.id.et_comments)
        val commentsFloatingHint = view.findViewById<TextView>(R.id.tv_comments_floating_hint)
        TextHintHelper.bindEditTextHint(commentsEntry, commentsFloatingHint, onHintChangedListener)

        // Restore state
        viewModel?.getStateName()?.let {
            // A state name already held by the view model is put back into the spinner, for
            // example after the view is recreated.
            TextHintHelper.restoreSpinnerState(stateEntry, spinner, it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { savedInstanceState ->
            savedInstanceState.getString(ARG_FORM_TYPE)?.let {
                try {
                    // valueOf throws IllegalArgumentException for an unknown name; the error is
                    // logged and formType keeps its default. This runs before onCreateView, so the
                    // layout choice sees the parsed type.
                    formType = FormType.valueOf(it)
                } catch (exception: IllegalArgumentException) {
                    Timber.e(exception)
                }
            }
        }
    }

    private fun buildHeaderModel(context: Context): HeaderView.Attributes {
        // The share and contribute icons are both tinted with the same red colour.
        val iconColor = ContextCompat.getColor(context, com.dravovo.americafirst.R.color.red)
        val primaryActionItem = HeaderView.ActionItem(
            icon = HeaderView.Icon(R.drawable.ic_share, iconColor)
        )
        val secondaryActionItem = HeaderView.ActionItem(
            icon = HeaderView.Icon(R.drawable.ic_contribute, iconColor)
        )
        return HeaderView.Attributes(
            primaryActionItem = primaryActionItem,
            secondaryActionItem = secondaryActionItem
        )
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, any remaining click on submit reaches no view model.
        viewModel = null
    }

    private fun updateSubmitEnabled() {
        // Comparing with == true treats a null text as empty, so submit is enabled only when both
        // fields have at least one character.
        submitBtn.isEnabled = stateEntry.text?.isNotEmpty() == true &&
                commentsEntry.text?.isNotEmpty() == true
    }

    companion object {

        private const val ARG_FORM_TYPE = "ARG_FORM_TYPE"

        /**
         * The type is stored by its enum name in the arguments, which are kept when the fragment
         * is recreated, and onCreate parses it back.
         */
        fun newInstance(formType: FormType = FormType.CONTACT_US) =
            FormFragment().apply {
                arguments = Bundle().also { bundle ->
                    bundle.putString(ARG_FORM_TYPE, formType.name)
                }
            }
    }
}
