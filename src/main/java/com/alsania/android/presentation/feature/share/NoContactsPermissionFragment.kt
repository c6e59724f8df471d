/*
 * Shown when contacts cannot be read. It offers three actions through click listeners. In onCreate
 * it takes ShareViewModel and PermissionViewModel from the activity scope, so it shares the
 * message and permission state with the other screens of that activity. The settings button opens
 * the app settings with a request code, and when that result comes back, onActivityResult calls
 * postRationale on the shared permission view model. The copy-link button hands the share message
 * to the activity's shareText, and the close button triggers back navigation.
 */
package com.alsania.android.presentation.feature.share

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.extensions.launchAppSettings
import app.extensions.shareText
import app.permission.PermissionViewModel
import com.dravovo.americafirst.R

/**
 * Shown without the contacts permission: offers opening the app settings,
 * copying the link and closing.
 */
class NoContactsPermissionFragment : Fragment() {
    /**
     * Assigned in onCreate, which runs before onViewCreated, so the click listeners can rely on it
     * being set.
     */
    private lateinit var shareWithFriendsViewModel: ShareViewModel
    private lateinit var permissionsViewModel: PermissionViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_no_contacts_permission, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the settings request is handled here, and its result code is ignored, so returning
        // from settings always posts the rationale, whether or not the permission was changed.
        if (requestCode == SETTINGS_REQUEST_CODE) {
            permissionsViewModel.postRationale()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each lookup uses a safe call, so a layout without one of these buttons simply gets no
        // listener for it.
        view.findViewById<View>(R.id.btnSettings)?.setOnClickListener {
            launchAppSettings(SETTINGS_REQUEST_CODE)
        }
        view.findViewById<View>(R.id.btnCopyLink)?.setOnClickListener {
            // A null message makes the button do nothing.
            shareWithFriendsViewModel.message?.also {
                activity?.shareText(it)
            }
        }
        view.findViewById<View>(R.id.btnClose)?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = requireActivity()
        // Activity scope returns the same instances the other share fragments use; the factories
        // only run when no instance exists yet.
        shareWithFriendsViewModel = ViewModelProvider(
            activity,
            ShareViewModel.Factory()
        ).get(ShareViewModel::class.java)
        permissionsViewModel = ViewModelProvider(
            activity,
            PermissionViewModel.Factory()
        ).get(PermissionViewModel::class.java)
    }

    companion object {
        /**
         * The same code both launches settings and identifies its result in onActivityResult.
         */
        private const val SETTINGS_REQUEST_CODE: Int = 100
        fun newInstance(): NoContactsPermissionFragment {
            return NoContactsPermissionFragment()
        }
    }
}
