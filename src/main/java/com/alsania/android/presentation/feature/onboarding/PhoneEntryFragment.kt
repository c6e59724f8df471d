/*
 * Collects a phone number, checks it, and requests a login code before moving on to verification.
 * The submit button is enabled only while the field has text; pressing it hides the keyboard and
 * opens an OnboardingConsentDialog, and only that dialog's onConsentAccepted callback calls
 * submitPhoneNumber. submitPhoneNumber validates and formats the input, calls
 * ProfileViewModel.requestLoginCode and observes getPhoneLoginState until a Success or Error
 * arrives. On Success it moves to OnboardingFragment with the returned value; on Error it shows a
 * field error or a toast. The legal copy and terms links are built from ConfigReader when the view
 * is created.
 */
package com.alsania.android.presentation.feature.onboarding

import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.event.Result
import app.data.ConfigReader
import app.data.TextResolver
import app.event.UserRepository
import app.analytics.AnalyticsTracker
import app.analytics.screen.AnalyticsScreen
import app.event2.Event
import app.event2.EventObserver
import app.extensions.hideSoftKeyboard
import app.extensions.launchUrl
import app.feature.pastevents.ProfileViewModel
import app.ui.util.ErrorToast
import com.alsania.android.presentation.core.widget.LoadingLogoView
import com.dravovo.americafirst.R
import util.log.Logger
import java.util.regex.Pattern

class PhoneEntryFragment : androidx.fragment.app.Fragment(), OnboardingConsentDialog.Listener {
  private lateinit var phoneEntry: EditText
  private lateinit var loadingSpinner: LoadingLogoView
  /**
   * Obtained through the activity's ViewModelProvider, so other fragments of the same activity get
   * the same instance.
   */
  private var viewModel: ProfileViewModel? = null
  /**
   * Holds the observer currently registered for the login-code result, so it can be removed before
   * a new request and after a final result.
   */
  private var resultObserver: EventObserver<Result<String>>? = null
  private var submitButton: Button? = null
  private var scrollView: androidx.core.widget.NestedScrollView? = null

  private lateinit var errorMsg: CharSequence

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_onboarding, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // Clears the repository's stored user data each time this fragment attaches, before the view
    // model is fetched.
    UserRepository.getInstance(context).userData = null

    activity?.run {
      val viewModelFactory = ProfileViewModel.ProfileViewModelFactory(application)
      viewModel = ViewModelProviders.of(this, viewModelFactory).get(ProfileViewModel::class.java)
    }

    errorMsg = getString(R.string.onboarding_sign_up_error)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    loadingSpinner = view.findViewById(R.id.loading_spinner)
    phoneEntry = view.findViewById(R.id.et_input)
    // The formatting watcher rewrites the text as digits are typed, so any separators it inserts
    // also count as text for the button check.
    phoneEntry.addTextChangedListener(PhoneNumberFormattingTextWatcher())
    phoneEntry.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        updateButtonState()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    submitButton = view.findViewById<Button>(R.id.button)?.apply {
      setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
          activity?.let {
            it.hideSoftKeyboard()
          }
          // The number is sent only after the dialog reports consent through onConsentAccepted.
          OnboardingConsentDialog().show(childFragmentManager, null)
        }
      })
    }

    // Runs after submitButton is assigned, so an empty field starts with the button disabled.
    updateButtonState() // initial button state check
    scrollView = view.findViewById(R.id.scrollView)

    view.findViewById<TextView>(R.id.tv_view_terms)?.setOnClickListener {
      scrollView?.fullScroll(View.FOCUS_DOWN)
    }

    val legalStrings = ConfigReader.getOnboardingLegal()
    view.findViewById<TextView>(R.id.tv_register)?.let { registerTextView ->
      registerTextView.text = legalStrings.registerCopy
    }

    view.findViewById<TextView>(R.id.tv_disclaimer)?.let { disclaimerTextView ->
      val paidDisclaimerString = legalStrings.paidDisclaimer
      disclaimerTextView.visibility = if (paidDisclaimerString.isNotEmpty()) View.VISIBLE else View.GONE
      disclaimerTextView.text = paidDisclaimerString
    }

    view.findViewById<LinearLayout>(R.id.ll_terms_links)?.let { termsLinkLayout ->
      legalStrings.links.forEach { link ->
        if (link.text.isNotEmpty() && link.url.isNotEmpty()) {
          val termsLink = LayoutInflater.from(termsLinkLayout.context).inflate(
            R.layout.item_onboarding_terms_link,
            termsLinkLayout,
            false
          ) as TextView
          termsLink.text = link.text
          termsLink.setOnClickListener(TermsLinkClickListener(link, termsLinkLayout))
          termsLinkLayout.addView(termsLink)
        }
      }
    }

    AnalyticsTracker.trackScreen(AnalyticsScreen.LogIn)
  }

  private fun updateButtonState() {
    // use whether or not there is a character in the phone number field as state
    val hasText = phoneEntry.text?.isNotEmpty() == true
    submitButton?.isEnabled = hasText
  }

  private fun showPhoneErrorMessage(errorCopy: String?) {
    Logger.error("onRegisterPhoneNumberError: $errorCopy")

    // Setting EditText.error shows the message on the field itself; a null detail message never
    // reaches here because the caller falls back to the toast.
    phoneEntry.error = errorCopy
  }

  private fun showRegistrationErrorDialog() {
    context?.let {
      ErrorToast.createErrorToast(
        it,
        layoutInflater,
        title = it.getString(R.string.error_phone_registration),
        msg = it.getString(R.string.error_phone_registration_message)
      ).show()
    }
  }

  private fun navigateToVerification(phone: String) {
    Logger.log("onRegisterPhoneNumber")

    // Pushes the verification screen onto the back stack, so Back returns to this entry screen.
    fragmentManager
      ?.beginTransaction()
      ?.run {
        replace(
          R.id.fragment_container,
          OnboardingFragment.newInstance(
            phone
          )
        )
        addToBackStack(null)
        commit()
      }
  }

  private fun isValidPhoneNumber(target: String?): Boolean {
    // Requires ten digits grouped 3, 3 and 4. It allows an optional leading non-digit, up to two
    // non-digits after the first group and one before the last. For example, (555) 123-4567
    // matches, while 15551234567 has eleven digits and fails at the end anchor.
    val pattern = Pattern.compile("^\\D?(\\d{3})\\D?\\D?(\\d{3})\\D?(\\d{4})$")
    return target != null && pattern.matcher(target).matches()
  }

  private fun submitPhoneNumber() {
    phoneEntry.error = null
    val phoneInput = phoneEntry.text?.toString()
    if (phoneInput.isNullOrEmpty() || !isValidPhoneNumber(phoneInput)) {
      phoneEntry.error = errorMsg
      phoneEntry.requestFocus()
    } else {
      // format the number for the region whose ten-digit format is validated above
      // Formats using the "US" region code, independent of the device locale's country.
      val formattedPhoneNumber = PhoneNumberUtils.formatNumber(phoneInput, "US")

      loadingSpinner.visibility = View.VISIBLE
      // Drops the observer from an earlier submit, so repeated submissions don't leave several
      // observers reacting to the same result.
      unobserveResultLive()
      viewModel?.requestLoginCode(formattedPhoneNumber)
      resultObserver = EventObserver { result ->
        when (result) {
          is Result.Success -> {
            loadingSpinner.fadeOut()
            navigateToVerification(result.data)
          }
          is Result.Error -> {
            loadingSpinner.fadeOut()
            // For status codes 200 and 422, the server's detailMessage is shown on the field when
            // present; without a message, or for any other code, the error toast is shown instead.
            when (result.statusCode) {
              200, 422 -> {
                result.detailMessage?.let(::showPhoneErrorMessage) ?: showRegistrationErrorDialog()
              }
              else -> showRegistrationErrorDialog()
            }
          }
          else -> return@EventObserver
        }
        // Reached only for Success or Error; other results return early above and leave the
        // observer registered for the final outcome.
        unobserveResultLive()
      }
      // Bound to viewLifecycleOwner, so the observer is also dropped when the view is destroyed.
      resultObserver?.let { observer ->
        viewModel?.getPhoneLoginState()?.observe(viewLifecycleOwner, observer)
      }
    }
  }

  private fun unobserveResultLive() {
    resultObserver?.let { observer ->
      viewModel?.getPhoneLoginState()?.removeObserver(observer)
    }
  }

  /**
   * A nested (not inner) class, so it holds no reference to the fragment, only to the link and to
   * the layout whose context opens the url.
   */
  private class TermsLinkClickListener(private val link: TextResolver.OnBoardingLegal.Link, private val termsLinkLayout: LinearLayout) : View.OnClickListener {
    override fun onClick(v: View) {
      termsLinkLayout.context?.let { context ->
        // launch the url from the layout context
        context.launchUrl(link.url)
      }
    }
  }

  override fun onConsentAccepted() {
    submitPhoneNumber()
  }

  companion object {
    fun newInstance(): PhoneEntryFragment = PhoneEntryFragment()
  }
}
