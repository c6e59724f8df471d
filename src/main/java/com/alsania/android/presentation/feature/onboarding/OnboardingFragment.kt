/*
 * Collects the verification code for a phone number passed in through the fragment arguments,
 * sends it to a ProfileViewModel, and reacts to the results. The view model is fetched from the
 * host activity's scope in onAttach, the phone number and preferences are read in onCreate, and
 * onViewCreated binds the views and then starts observing the view model. A successful
 * verification goes through handleAttribution, which either calls completeVerification at once or
 * first fires an install attribution request and waits for its points result. completeVerification
 * then either tells the Navigator host that onboarding is done, for new profiles, or hands the
 * host an error callback.
 */
package com.alsania.android.presentation.feature.onboarding

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.alsania.android.data.model.AttributionAction
import com.alsania.android.presentation.core.widget.LoadingLogoView
import com.dravovo.americafirst.R
import app.event.PointsBalance
import app.event.ProfileVerification
import app.event.Result
import app.data.ConfigReader
import app.event2.EventObserver
import app.extensions.hideSoftKeyboard
import app.extensions.launchUrl
import app.network.ConnectionException
import app.feature.pastevents.ProfileViewModel
import app.ui.util.DeepLinkManager
import app.ui.util.ErrorToast
import retrofit2.HttpException
import timber.log.Timber

/**
 * [Fragment] providing the UI for entering the verification code sent to the user's phone
 * number during onboarding.
 *
 * Activities that hold this Fragment must implement [Navigator] which
 * provides a callback for when onboarding is complete.
 */
class OnboardingFragment : Fragment() {

    /**
     * Set in onAttach, which throws if the host is not a Navigator, so every later use can rely on
     * it being initialized.
     */
    private lateinit var listener: Navigator

    private lateinit var loadingSpinner: LoadingLogoView

    /**
     * Bound in onViewCreated; showError, updateButtonState and submitCode read it without a check,
     * so they must only run once the view exists.
     */
    private lateinit var codeEntry: EditText

    // Pass in Phone Number
    private var phoneNumber: String? = null

    /**
     * Taken from the activity's ViewModelProviders scope, so any fragment of the same activity
     * asking for ProfileViewModel gets this same instance.
     */
    private var viewModel: ProfileViewModel? = null

    /**
     * Kept so completeVerification can detach it from the points state; it stays null when no
     * attribution request was made.
     */
    private var pointsObserver: EventObserver<Result<PointsBalance>>? = null

    private var prefs: SharedPreferences? = null

    /**
     * Counts resend taps and is sent with both requestLoginCode and verifyPhone; a verify with no
     * resends sends 0, and the first resend sends 1.
     */
    private var attempts: Int = 0

    /**
     * Kept so updateButtonState can toggle it; while it is null, toggling does nothing.
     */
    private var submitButton: Button? = null

    private var scrollView: NestedScrollView? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Navigator) {
            this.listener = context
        } else {
            throw RuntimeException("$context must implement OnBoardingManager")
        }

        // The factory receives the application, not this fragment, so the view model holds no
        // reference to the fragment's views.
        activity?.let {
            viewModel = ViewModelProviders.of(
                    it,
                    ProfileViewModel.ProfileViewModelFactory(it.application)
            ).get(ProfileViewModel::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingSpinner = view.findViewById(R.id.loading_spinner)
        codeEntry = view.findViewById(R.id.et_input)
        // Only restricts the keyboard to digits; no length limit is set.
        codeEntry.inputType = InputType.TYPE_CLASS_NUMBER

        codeEntry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

            // Re-checks the submit button after every edit, so it tracks whether the field is
            // empty.
            override fun afterTextChanged(editable: Editable?) {
                updateButtonState()
            }
        })

        view.findViewById<TextView?>(R.id.tv_enter_label)?.apply {
            text = getString(R.string.onboarding_sign_up_enter_code)
        }

        view.findViewById<ImageView>(R.id.iv_back)?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                activity?.onBackPressed()
            }
        }

        view.findViewById<TextView>(R.id.tv_resend_code)?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // Does nothing when no phone number argument was given; otherwise the counter goes
                // up before the request, so each resend carries its own count.
                phoneNumber?.let {
                    attempts += 1
                    loadingSpinner.visibility = View.VISIBLE
                    viewModel?.requestLoginCode(it, attempts)
                }
            }
        }

        view.findViewById<Button?>(R.id.button)?.apply {
            setOnClickListener {
                activity?.let {
                    it.hideSoftKeyboard()
                }

                submitCode()
            }

            submitButton = this
        }

        // Runs after submitButton is stored, so the button starts disabled while the field is
        // still empty.
        updateButtonState()

        scrollView = view.findViewById(R.id.scrollView)

        // Jumps the scroll view to its bottom.
        view.findViewById<TextView?>(R.id.tv_view_terms)?.setOnClickListener {
            scrollView?.fullScroll(View.FOCUS_DOWN)
        }

        // Legal copy and terms links from the app config
        val legal = ConfigReader.getOnboardingLegal()
        view.findViewById<TextView?>(R.id.tv_register)?.apply {
            text = legal.registerCopy
        }
        view.findViewById<TextView?>(R.id.tv_disclaimer)?.apply {
            // The disclaimer takes no space at all when the config gives an empty string.
            visibility = if (legal.paidDisclaimer.isNotEmpty()) View.VISIBLE else View.GONE
            text = legal.paidDisclaimer
        }
        view.findViewById<LinearLayout?>(R.id.ll_terms_links)?.apply {
            // Links with empty text or an empty url are skipped; each other link adds one inflated
            // TextView that opens its url.
            legal.links.forEach { link ->
                if (link.text.isNotEmpty() && link.url.isNotEmpty()) {
                    val tv = android.view.LayoutInflater.from(context)
                        .inflate(R.layout.item_onboarding_terms_link, this, false) as TextView
                    tv.text = link.text
                    tv.setOnClickListener { context?.launchUrl(link.url) }
                    addView(tv)
                }
            }
        }

        // Observers are registered last, after the spinner and code field they touch are bound.
        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the fragment was built without newInstance; resend then does nothing and
        // submitCode sends an empty number.
        phoneNumber = arguments?.getString(ARG_PHONE_NUMBER)
        prefs = context?.getSharedPreferences("onboardingPrefsKey", Context.MODE_PRIVATE)
    }

    private fun showError(message: String) {
        Timber.e("onError: $message")
        codeEntry.error = message
    }

    /**
     * Success adds nothing here; Error shows its message under the field only for code 200 with a
     * non-empty message and otherwise a 404 toast; Loading returns before completing. Both Success
     * and Error then fall through to completeVerification, so a failed attribution still finishes
     * verification.
     */
    private fun createVerifyObserver(isNewProfile: Boolean) : EventObserver<Result<PointsBalance>> {
        return EventObserver<Result<PointsBalance>> {
            when (it) {
                is Result.Success -> {
                }
                is Result.Error -> {
                    val stateErrorResponseCode = it.errorResponseCode
                    val errorMessage = it.message
                    when {
                        stateErrorResponseCode != null && stateErrorResponseCode == 200 && !errorMessage.isNullOrEmpty() -> {
                            showError(errorMessage)
                        }
                        else -> {
                            showNotFoundError()
                        }
                    }
                }
                else -> return@EventObserver
            }

            completeVerification(isNewProfile)
        }
    }

    /**
     * The points observer is removed first so that a later emission of the points state cannot run
     * this completion a second time.
     */
    private fun completeVerification(isNewProfile: Boolean) {
        // Remove the points observer once the call finishes.
        pointsObserver?.let {
            viewModel?.getPointsState()?.removeObserver(it)
        }

        when (isNewProfile) {
            true -> {
                prefs?.edit()?.apply {
                    putBoolean("hasCompletedOnboarding", false)
                    apply()
                }
                listener.onOnboardingComplete()
            }
            false -> {
                // Existing profiles give the host a callback that chooses the error display: a
                // ConnectionException shows the network toast; a non-HTTP throwable with a null or
                // 200 code and a message shows that message inline; anything else, including every
                // HttpException, shows the 404 toast.
                listener.setErrorCallback(Navigator.ErrorCallback { errorResult ->
                    val throwable = errorResult.throwable
                    val errorCode = errorResult.errorResponseCode
                    val errorMessage = errorResult.message

                    when {
                        throwable is ConnectionException -> {
                            showNetworkError()
                        }
                        throwable !is HttpException && (errorCode == null || errorCode == 200) && errorMessage != null -> {
                            showError(errorMessage)
                        }
                        else -> {
                            showNotFoundError()
                        }
                    }
                })
            }
        }
    }

    private fun handleAttribution(isNewProfile: Boolean) {
        // attribution
        val deepLinkInfo = DeepLinkManager.getDeepLinkInfo()
        // Attribution needs a new profile, deep link info with clickedBranchLink set, and a
        // non-empty profileUuid; failing any of these completes at once.
        if (isNewProfile && deepLinkInfo != null && deepLinkInfo.clickedBranchLink) {
            val referringIdentity = deepLinkInfo.profileUuid
            // Only attribute when a referring identity is present
            if (!referringIdentity.isNullOrEmpty()) {
                // Then fire off the attribution request
                viewModel?.attributePoints(AttributionAction.APP_INSTALL, referringIdentity)

                // Completion is deferred to this observer, which is bound to viewLifecycleOwner
                // and so stops receiving results once the view is destroyed.
                pointsObserver = createVerifyObserver(isNewProfile)
                pointsObserver?.let { observer ->
                    viewModel?.getPointsState()?.observe(viewLifecycleOwner, observer)
                }
            } else {
                completeVerification(isNewProfile)
            }
        } else {
            completeVerification(isNewProfile)
        }
    }

    private fun updateButtonState() {
        // Any non-empty text enables submit; the code's length is not checked.
        submitButton?.isEnabled = codeEntry.text.isNotEmpty()
    }

    private fun observeViewModel() {

        // observe phone number login
        viewModel?.getPhoneLoginState()?.observe(viewLifecycleOwner, EventObserver<Result<String?>> {
            when (it) {
                is Result.Success -> {
                    loadingSpinner.fadeOut()
                }
                is Result.Error -> {
                    loadingSpinner.fadeOut()

                    // Example: 422 with a message shows it under the field; 422 without a message,
                    // or 500 with one, shows the registration toast.
                    val errorCode = it.statusCode
                    val errorMessage = it.detailMessage

                    when {
                        (errorCode == 200 || errorCode == 422) && errorMessage != null -> {
                            showError(errorMessage)
                        }
                        else -> {
                            showRegistrationError()
                        }
                    }
                }
                is Result.Loading -> Unit
            }
        })

        // observe phone verification
        viewModel?.getVerifyState()?.observe(viewLifecycleOwner, EventObserver<Result<ProfileVerification>> { verifyState ->
            when (verifyState) {
                is Result.Success -> {
                    loadingSpinner.fadeOut()
                    // Whether the profile is new decides both the attribution path and what
                    // completion does.
                    val isNewProfile = verifyState.data.isNew

                    handleAttribution(isNewProfile)
                }
                is Result.Error -> {
                    loadingSpinner.fadeOut()
                    val errorCode = verifyState.statusCode
                    val errorMessage = verifyState.detailMessage

                    when {
                        // Unlike the login case, 422 is not accepted here; only code 200 with a
                        // message is shown inline, and every other error shows the 404 toast.
                        errorCode != null && errorCode == 200 && errorMessage != null -> {
                            showError(errorMessage)
                        }
                        else -> {
                            showNotFoundError()
                        }
                    }
                }
                is Result.Loading -> Unit
            }
        })
    }

    private fun showNetworkError() {
        Timber.e("onNetworkConnectionError: ")
        context?.let {
            ErrorToast.createErrorToast(it, layoutInflater, getString(R.string.general_connection_error)).show()
        }
    }

    private fun showNotFoundError() {
        context?.let {
            ErrorToast.createError404Toast(it, layoutInflater).show()
        }
    }

    private fun showRegistrationError() {
        context?.let {
            ErrorToast.createErrorToast(it, layoutInflater, getString(R.string.error_phone_registration), getString(R.string.error_phone_registration_message)).show()
        }
    }

    /**
     * Clears the previous inline error; the spinner shown here is hidden by the verify observer on
     * Success or Error.
     */
    private fun submitCode() {
        codeEntry.error = null
        loadingSpinner.visibility = View.VISIBLE
        viewModel?.verifyPhone(phoneNumber.orEmpty(), codeEntry.text.toString(), attempts)
    }

    companion object {
        private const val ARG_PHONE_NUMBER = "ARG_PHONE_NUMBER"

        /**
         * The factory shown here stores the phone number under the key that onCreate reads back.
         */
        fun newInstance(phoneNumber: String): OnboardingFragment {
            val fragment = OnboardingFragment()
            val args = Bundle().apply {
                putString(ARG_PHONE_NUMBER, phoneNumber)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
