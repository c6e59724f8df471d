/*
 * Hosts a form screen chosen by the type named in the launching intent and reacts to the result of
 * submitting it. onCreate parses that type, adds a FormFragment for CONTACT_US or FEEDBACK only on
 * first creation, and then starts observing the activity-scoped FormViewModel that the fragment
 * also uses. A successful contact-us or feedback result opens the share screen and closes this
 * one. Errors are mapped to error toasts, and both connection failures and bad HTTP responses show
 * the same general connection message.
 */
package com.alsania.android.presentation.feature.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.network.ConnectionException
import app.event2.EventObserver
import app.event.Result
import app.ui.util.ErrorToast
import com.alsania.android.presentation.feature.share.ShareActivity
import com.alsania.android.presentation.feature.share.ShareActivity.ShareOption
import com.dravovo.americafirst.R
import retrofit2.HttpException
import timber.log.Timber

/**
 * A base screen to host a dynamic fragment. The concrete fragment class is chosen based upon the FormType
 * passed in the launching intent.
 */
class MoreOptionActivity : AppCompatActivity() {

    /**
     * Null when the intent lacks the extra or names an unknown type, in which case no fragment is
     * added.
     */
    private var formType: FormType? = null

    /**
     * Scoped to this activity, so the fragment that gets FormViewModel from this activity receives
     * the same instance and its results arrive here.
     */
    private val formViewModel by viewModels<FormViewModel> {
        FormViewModel.Factory(application)
    }

    private fun observeFormResult() {
        formViewModel.getFormsLiveData().observe(this, EventObserver { result ->
            when (result) {
                is Result.Success -> {
                    when (result.data) {
                        // Any other successful type is logged and the screen closes without
                        // opening share.
                        FormType.CONTACT_US, FormType.FEEDBACK -> openShareScreen()
                        else -> {
                            Timber.w("Unexpected form type")
                            finish()
                        }
                    }
                }
                is Result.Error -> {
                    when (result.throwable) {
                        is ConnectionException -> showConnectionDialog()
                        is HttpException -> showBadResponseDialog(result.throwable.code())
                        // With no throwable, a non-empty message takes priority, then an error
                        // code, and otherwise the error is treated as a connection failure; for
                        // example, an empty message with code 500 shows the bad-response toast.
                        null -> when {
                            result.message?.isNotEmpty() == true -> showErrorToast(result.message)
                            result.errorResponseCode != null -> showBadResponseDialog(result.errorResponseCode)
                            else -> showConnectionDialog()
                        }
                        else -> {
                            showErrorToast(result.throwable.localizedMessage)
                        }
                    }
                }
                is Result.Loading -> Unit
            }
        })
    }

    private fun showConnectionDialog() {
        Timber.e("onNetworkConnectionError")
        ErrorToast.createErrorToast(this,
            getLayoutInflater(),
            getString(R.string.general_connection_error)
        ).show()
    }

    private fun openShareScreen() {
        // The option comes from this activity's own form type, not the result; a null or unmatched
        // type falls back to SHARE_APP.
        val shareOption = when (formType) {
            FormType.VOLUNTEER -> ShareOption.VOLUNTEER
            FormType.FEEDBACK, FormType.CONTACT_US -> ShareOption.CONTACT_US
            else -> ShareOption.SHARE_APP
        }
        startActivity(ShareActivity.createIntent(this, shareOption))
        // Closing this screen means going back from share does not return to the submitted form.
        finish()
    }

    private fun showErrorToast(message: String) {
        Timber.e(message)
        ErrorToast.createErrorToast(this, getLayoutInflater(), message).show()
    }

    private fun showBadResponseDialog(errorCode: Int) {
        Timber.e("onNetworkBadResponse: $errorCode")
        // The code is only logged; the user sees the same generic connection message as
        // showConnectionDialog.
        ErrorToast.createErrorToast(this,
            getLayoutInflater(),
            getString(R.string.general_connection_error)
        ).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_option)

        if (intent.extras != null) {
            getIntent().getStringExtra(ARG_OPTION)?.run {
                try {
                    formType = FormType.valueOf(this)
                } catch (exception: IllegalArgumentException) {
                    Timber.e(exception)
                }
            }
        }

        // The fragment is added only on first creation, because after recreation the fragment
        // manager has already restored it and adding it again would stack a second copy. VOLUNTEER
        // gets no fragment, so the container stays empty.
        if (savedInstanceState == null) when (formType) {
            FormType.VOLUNTEER -> null
            FormType.CONTACT_US -> FormFragment.newInstance()
            FormType.FEEDBACK -> FormFragment.newInstance(FormType.FEEDBACK)
            else -> null
        }?.let {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, it)
                .commit()
        }

        // Registered on every onCreate, so a recreated activity observes the same view model
        // again.
        observeFormResult()
    }

    companion object {

        private const val ARG_OPTION = "ARG_OPTION"

        fun createIntent(context: Context, formType: FormType) =
            Intent(context, MoreOptionActivity::class.java)
                .apply {
                    // The type is sent as its enum name, and onCreate turns it back into a
                    // FormType with valueOf.
                    putExtra(ARG_OPTION, formType.name)
                }
    }
}
