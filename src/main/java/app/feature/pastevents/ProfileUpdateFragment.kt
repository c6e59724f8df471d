/*
 * Shows one profile form in two modes, sign-up or editing an existing profile, chosen by a boolean
 * argument that newInstance stores and onCreate reads. onAttach gets the activity-scoped view
 * models and the repository, and requires the host to implement Listener. onViewCreated binds the
 * fields, header and links, pre-fills the form when editing, and starts observing the profile view
 * model's update state. Submitting checks the email and then the zip before calling updateProfile.
 * A success reports back through the listener; an error re-enables the button and shows a toast.
 */
package app.feature.pastevents

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.autofill.AutofillManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.data.UrlProvider
import app.event.Result
import app.event.UserRepository
import app.event2.EventObserver
import app.extensions.getFloat
import app.extensions.launchUrl
import app.ui.util.ErrorToast
import app.ui.util.TextHintHelper
import com.alsania.android.presentation.core.widget.HeaderView
import com.alsania.android.presentation.feature.events.EventViewModel
import com.alsania.android.presentation.feature.share.ShareActivity
import com.dravovo.americafirst.R
import timber.log.Timber
import java.util.regex.Pattern

class ProfileUpdateFragment() : Fragment() {
    companion object {
        private val TAG = ProfileUpdateFragment::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        private const val ARG_FOR_SIGN_UP = "ARG_FOR_SIGN_UP"

        /**
         * The flag goes into the fragment arguments rather than a field, so the framework restores
         * it if the fragment is recreated, and onCreate reads it back.
         */
        fun newInstance(isForSignUp: Boolean): ProfileUpdateFragment {
            val fragment = ProfileUpdateFragment()
            val args = Bundle().apply {
                putBoolean(ARG_FOR_SIGN_UP, isForSignUp)
            }

            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var profileRepository: UserRepository
    private var preferences: SharedPreferences? = null
    private lateinit var firstNameEntry: EditText
    private lateinit var lastNameEntry: EditText
    private lateinit var emailEntry: EditText
    private lateinit var addressEntry: EditText
    private lateinit var zipEntry: EditText
    private lateinit var submitButton: Button

    private lateinit var listener: Listener

    interface Listener {
        fun onStateChanged(displayProfileList: Boolean)
    }

    private var isForSignUp = false
    private var viewModel: ProfileViewModel? = null
    private var eventsViewModel: EventViewModel? = null

    private var cachedViews: HashMap<*, *>? = null

    /**
     * This default applies only until onAttach replaces it with the dimen resource value.
     */
    private var disabledAlpha = .5f

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment has no context here, preferences stays null and the onboarding flag is
        // silently not written later, because every use goes through ?.
        preferences = context?.getSharedPreferences("onboardingPrefsKey", Context.MODE_PRIVATE)
        arguments?.apply {
            isForSignUp = getBoolean(ARG_FOR_SIGN_UP)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?) = inflater.inflate(
            R.layout.fragment_update_profile, container, false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val res = context.resources
        disabledAlpha = res.getFloat(R.dimen.profile_update_disabled_btn_alpha)

        // Both view models are keyed to the activity. Other fragments in the same activity that
        // ask for the same class get the same instances, so state survives this fragment's view
        // being rebuilt.
        activity?.let {
            viewModel = ViewModelProviders.of(it, ProfileViewModel.ProfileViewModelFactory(
                    it.application))[ProfileViewModel::class.java]

            eventsViewModel =
                ViewModelProviders.of(it, EventViewModel.EventViewModelFactory(it.application)).get(EventViewModel::class.java)
        }

        // Failing at attach time means a host that lacks Listener crashes at once, instead of
        // later at the first header click or submit result.
        if (context is Listener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ProfileUpdateFragment.Listener")
        }
        profileRepository = UserRepository.getInstance(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assign and configure single header view
        view.findViewById<HeaderView>(R.id.header)?.let { header ->
            val attributes = buildHeader(requireContext())
            header.setAttributes(attributes)
            // In sign-up mode the header gets no click handlers, matching buildHeader, which adds
            // share and donate items only outside sign-up. The back icon asks the host to show the
            // profile list (true).
            if (!isForSignUp) {
                header.setOnIconClickListener {
                    listener.onStateChanged(true)
                }
                header.setOnPrimaryActionItemClickListener {
                    header.context?.let {
                        startActivity(ShareActivity.createIntent(it))
                    }
                }
                header.setOnSecondaryActionItemClickListener {
                    header.context?.let {
                        it.launchUrl(UrlProvider.getDonateUrl())
                    }
                }
            }
        }

        // From this point to the end of the method, this local shadows the Listener field. Each
        // field's hint change recomputes the button's enabled state.
        val listener: TextHintHelper.OnHintChangedListener
        listener = object : TextHintHelper.OnHintChangedListener {

            override fun onChanged() {
                refreshSubmitEnabled()
            }
        }
        firstNameEntry = view.findViewById(R.id.et_first_name)
        val firstNameHint: TextView = view.findViewById(R.id.tv_first_name_floating_hint)
        TextHintHelper.bindEditTextHint(firstNameEntry, firstNameHint, listener)

        lastNameEntry = view.findViewById(R.id.et_last_name)
        val lastNameHint: TextView = view.findViewById(R.id.tv_last_name_floating_hint)
        TextHintHelper.bindEditTextHint(lastNameEntry, lastNameHint, listener)
        emailEntry = view.findViewById(R.id.et_email)
        val emailHint: TextView = view.findViewById(R.id.tv_email_floating_hint)
        TextHintHelper.bindEditTextHint(emailEntry, emailHint, listener)
        zipEntry = view.findViewById(R.id.et_zip_code)
        val zipHint: TextView = view.findViewById(R.id.tv_zip_code_floating_hint)
        TextHintHelper.bindEditTextHint(zipEntry, zipHint, listener)
        addressEntry = view.findViewById(R.id.et_address)
        val addressHint: TextView = view.findViewById(R.id.tv_address_floating_hint)
        // In sign-up the address field is hidden and never bound. It is not required in either
        // mode, because refreshSubmitEnabled ignores it.
        if (isForSignUp) {
            addressEntry.visibility = View.GONE
            addressHint.visibility = View.GONE
        } else {
            TextHintHelper.bindEditTextHint(addressEntry, addressHint, listener)
        }

        // requestAutofill exists only from API 26 (O), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context?.getSystemService(AutofillManager::class.java)?.requestAutofill(firstNameEntry)
        }

        submitButton = view.findViewById(R.id.btn_update)
        submitButton.setOnClickListener { validateAndSubmit() }

        view.findViewById<TextView>(R.id.tv_privacy_policy)?.let { privacyPolicy ->
            if (isForSignUp) {
                privacyPolicy.setOnClickListener { privacyPolicy.context.launchUrl(UrlProvider.getPrivacyPolicyUrl()) }
            } else {
                privacyPolicy.visibility = View.GONE
            }
        }

        view.findViewById<TextView>(R.id.tv_terms)?.let { terms ->
            if (isForSignUp) {
                terms.setOnClickListener { terms.context.launchUrl(UrlProvider.getRewardsTermsUrl()) }
            } else {
                terms.visibility = View.GONE
            }
        }

        // Adjust views based on use case
        if (isForSignUp) {
            submitButton.text = getString(R.string.onboarding_btn_sign_up)
        } else {
            submitButton.text =  getString(R.string.profile_update_edit_button)

            // fill in existing user profile info
            val profile = profileRepository.userProfile
            firstNameEntry.setText(profile.firstName)
            lastNameEntry.setText(profile.lastName)
            addressEntry.setText(profile.address)
            emailEntry.setText(profile.emailAddress)
            zipEntry.setText(profile.zipCode)
        }

        // This runs after pre-filling so the button's first state reflects the filled-in text. In
        // sign-up it reflects the empty form, which starts the button disabled.
        refreshSubmitEnabled()

        observeSubmitResult()
    }

    /**
     * Builds the header for the current mode. Sign-up gets the condensed logo with a 0 tint and
     * false as the last Icon argument. Edit gets a blue back arrow with true, plus share and
     * donate action items tinted with the title color. Those are the items whose clicks
     * onViewCreated wires up.
     */
    private fun buildHeader(context: Context): HeaderView.Attributes {
        val headerLeft: HeaderView.Icon?
        headerLeft = if (isForSignUp) HeaderView.Icon(
                R.drawable.logo_condensed, 0, context.resources.getDimensionPixelSize( R.dimen.header_logo_height), false) else
            HeaderView.Icon(R.drawable.ic_arrow_left, context.getColor(
                    R.color.blue), context.resources.getDimensionPixelSize(R.dimen.header_icon_height), true)

        val title = getString(if (isForSignUp) R.string.tutorial_sign_up_title else R.string.header_edit_profile)

        val titleColor = ContextCompat.getColor(context, com.dorvofen.mapping.manager.R.color.red)

        var primary: HeaderView.ActionItem? = null
        if (!isForSignUp) {
            val shareIcon = HeaderView.Icon(
                    R.drawable.ic_share, titleColor)
            primary = HeaderView.ActionItem(shareIcon)
        }

        var secondary: HeaderView.ActionItem? = null
        if (!isForSignUp) {
            val donateIcon = HeaderView.Icon(
                    R.drawable.ic_contribute, titleColor)
            secondary = HeaderView.ActionItem(donateIcon)
        }

        return HeaderView.Attributes(headerLeft, title, titleColor, null, 0, primary, secondary)
    }

    /**
     * matches() requires the whole trimmed string to fit the platform email pattern, not just a
     * substring of it.
     */
    private fun isValidEmail(email: String): Boolean =
        Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Because matches() must cover the whole input, only exactly five digits pass. For example,
     * "02134" passes, while "0213" and "02134-1234" both fail.
     */
    private fun isValidZip(zip: String): Boolean =
        Pattern.compile("^\\d{5}").matcher(zip).matches()

    /**
     * This logs a warning, then shows the server message as a toast only while the fragment still
     * has a context.
     */
    private fun showRegisterError(error: String) {
        Timber.w("onRegisterPhoneNumberError: $error")

        context?.let {
            val toast = ErrorToast.createErrorToast(it, layoutInflater, error)
            toast.show()
        }
    }

    /**
     * Alpha and enabled state change together, so a disabled button always looks dimmed by
     * disabledAlpha.
     */
    private fun setSubmitEnabled(enabled: Boolean) {
        if (enabled) {
            submitButton.alpha = 1.0f
        } else {
            submitButton.alpha = disabledAlpha
        }
        submitButton.isEnabled = enabled
    }

    private fun showGenericError() {
        context?.let {
            val errorToast = ErrorToast.createError404Toast(it, layoutInflater)
            errorToast.show()
        }
    }

    /**
     * The button is disabled first so a second tap cannot send a duplicate request. If validation
     * fails it stays disabled until refreshSubmitEnabled runs again, for example from the hint
     * listener.
     */
    private fun validateAndSubmit() {
        setSubmitEnabled(false)

        firstNameEntry.error = null
        lastNameEntry.error = null
        emailEntry.error = null
        zipEntry.error = null

        val firstName = firstNameEntry.text.toString().trim()
        val lastName = lastNameEntry.text.toString().trim()
        val email = emailEntry.text.toString().trim()
        val zip = zipEntry.text.toString().trim()

        // The checks run in order and stop at the first failure. With an invalid email and the zip
        // "123", only the email field gets an error and focus.
        when {
            !isValidEmail(email) -> {
                emailEntry.error = getString(R.string.profile_update_email_error)
                emailEntry.requestFocus()
            }
            !isValidZip(zip) -> {
                zipEntry.error = getString(R.string.profile_update_zip_code_error)
                zipEntry.requestFocus()
            }
            else -> {
                // The address is sent as null in sign-up because the field is hidden there.
                val address = if (isForSignUp) null else addressEntry.text.toString().trim()
                viewModel?.updateProfile(firstName, lastName, address, zip, email)
            }
        }
    }

    /**
     * This checks only that the four fields are non-empty. Format checks happen at submit time.
     */
    private fun refreshSubmitEnabled() {
        val enabled = !firstNameEntry.text.isNullOrEmpty() && !lastNameEntry.text.isNullOrEmpty()
                && !emailEntry.text.isNullOrEmpty() && !zipEntry.text.isNullOrEmpty()
        setSubmitEnabled(enabled)
    }

    private fun observeSubmitResult() {
        // Observing with viewLifecycleOwner ties the subscription to this view's lifetime. A new
        // view from a later onViewCreated registers afresh without keeping the old one alive.
        viewModel?.getProfileUpdateState()?.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is Result.Success -> {
                    if (isForSignUp) {
                        // Only the sign-up path marks onboarding as done. apply() writes
                        // asynchronously.
                        preferences?.edit()?.let { editor ->
                            editor.putBoolean("hasCompletedOnboarding", true)
                            editor.apply()
                        }
                    }

                    // After a success the host is told to leave the list (false), and the events
                    // view model is asked to resync.
                    listener.onStateChanged(false)
                    eventsViewModel?.resyncEvents()
                }
                is Result.Error -> {
                    // The button is re-enabled here because validateAndSubmit left it disabled for
                    // the request.
                    setSubmitEnabled(true)

                    val code = it.errorResponseCode
                    val description = it.message
                    // A server message is shown only when it comes with code 200 and is non-empty.
                    // For example, code 200 with "Email already used" shows that text, while code
                    // 500, or 200 with an empty message, shows the generic toast.
                    if (code == 200 && !description.isNullOrEmpty()) {
                        showRegisterError(description)
                    } else {
                        showGenericError()
                    }
                }
                else -> { }
            }
        })
    }

    fun clearCachedViews() {
       cachedViews?.clear()
    }

}
