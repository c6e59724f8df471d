/*
 * Shows the landing screen that offers Facebook, Twitter and phone-number login. onAttach requires
 * the host to implement Navigator and obtains an activity-scoped LoginViewModel, handing its
 * factory this fragment's CallbackManager; onActivityResult forwards results to the view model's
 * callbackManager. The social buttons call into the view model, while the phone button asks the
 * Navigator to show PhoneEntryFragment. observeViewModel subscribes to the view model's profile,
 * URI and Twitter user streams for the lifetime of the view. It turns each result into a toast or,
 * for a URI, an ACTION_VIEW activity.
 */
package com.alsania.android.presentation.feature.onboarding

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.event.Result
import app.ui.util.ErrorToast
import com.alsania.android.domain.model.FacebookProfile
import com.alsania.android.domain.model.TwitterUser
import com.facebook.CallbackManager
import com.dravovo.americafirst.R
import util.log.Logger

class SocialLoginFragment : androidx.fragment.app.Fragment() {
  /**
   * Set only when the attaching context is a Navigator; cleared in onDetach.
   */
  private var listener: Navigator? = null

  /**
   * Goes to the ViewModel factory. Activity results go to the view model's own callbackManager,
   * which is this one only when this fragment created the view model.
   */
  private val callbackManager = CallbackManager.Factory.create()
  private var viewModel: LoginViewModel? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_onboarding_landing, container, false)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Uses the view model's manager rather than the field; after onDetach the view model is null
    // and results are ignored.
    viewModel?.callbackManager?.onActivityResult(requestCode, resultCode, data)
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // A host that isn't a Navigator fails attachment with a RuntimeException, instead of failing
    // later on a click.
    if (context is Navigator) {
      listener = context
    } else {
      throw RuntimeException("$context must implement OnBoardingManager")
    }

    activity?.run {
      // ViewModelProviders uses this factory only when the activity has no LoginViewModel yet;
      // otherwise it returns the existing instance, with that instance's own callbackManager.
      val viewModelFactory = LoginViewModel.ViewModelFactory(context, callbackManager)
      viewModel = ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.findViewById<Button>(R.id.btn_facebook).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        viewModel?.run {
          loginWithFacebook(this@SocialLoginFragment)
        }
      }
    })

    view.findViewById<Button>(R.id.btn_twitter).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        viewModel?.loginWithTwitter()
      }
    })

    view.findViewById<Button>(R.id.btn_phone_number).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        listener?.navigateTo(
          PhoneEntryFragment.newInstance(),
          true
        )
      }
    })

    // Called from onViewCreated because the observers are tied to viewLifecycleOwner, which exists
    // only while the view does.
    observeViewModel()
  }

  override fun onDetach() {
    super.onDetach()

    listener = null
    // Clearing these turns later clicks, activity results and observer setup into no-ops through
    // their null-safe calls.
    viewModel = null
  }

  private fun observeViewModel() {
    viewModel?.run {
      // Each stream is nullable, so a missing one is simply not observed; all three streams ignore
      // Loading results.
      profileLiveData?.observe(viewLifecycleOwner, object : Observer<Result<FacebookProfile?>> {
        override fun onChanged(result: Result<FacebookProfile?>) {
          when (result) {
            is Result.Success -> {
              // A Success that carries a null profile shows nothing.
              result.data?.let { facebookProfile ->
                Logger.log("facebookProfile=$facebookProfile")
                Toast.makeText(context, "Ready to log in ${facebookProfile.name}", Toast.LENGTH_LONG).show()
              }
            }
            is Result.Error -> {
              Logger.log(result.exception)
              context?.let { context ->
                Toast.makeText(context, context.getString(R.string.general_connection_error), Toast.LENGTH_SHORT).show()
              }
            }
            is Result.Loading -> Unit
          }
        }
      })

      uriLiveData?.observe(viewLifecycleOwner, object : Observer<Result<Uri>> {
        override fun onChanged(result: Result<Uri>) {
          when (result) {
            is Result.Success -> {
              // The URI is opened by whichever activity handles ACTION_VIEW for it.
              startActivity(Intent(Intent.ACTION_VIEW, result.data))
            }
            is Result.Error -> {
              Logger.error("onError: ${result.exception}")
              context?.let { context ->
                Toast.makeText(context, context.getString(R.string.general_connection_error), Toast.LENGTH_SHORT).show()
              }
            }
            is Result.Loading -> Unit
          }
        }
      })

      twitterUserLiveData?.observe(viewLifecycleOwner, object : Observer<Result<TwitterUser>> {
        override fun onChanged(result: Result<TwitterUser>) {
          when (result) {
            is Result.Success -> {
              val twitterUser = result.data
              Logger.log("twitterUser=$twitterUser")
              Toast.makeText(context, "Ready to login ${twitterUser.name}", Toast.LENGTH_SHORT).show()
            }
            is Result.Error -> {
              Logger.error("onError: ${result.exception}")
              // Twitter errors use the custom ErrorToast, unlike the plain Toast used for the
              // other two streams.
              context?.let { context ->
                ErrorToast.createErrorToast(context, layoutInflater, title = context.getString(R.string.general_connection_error)).show()
              }
            }
            is Result.Loading -> Unit
          }
        }
      })
    }
  }

  companion object {
    fun newInstance(): SocialLoginFragment = SocialLoginFragment()
  }
}
