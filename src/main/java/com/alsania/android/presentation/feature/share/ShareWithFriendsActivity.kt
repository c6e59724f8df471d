/*
 * Runs the share-with-friends screen: it stores the share text from the intent in ShareViewModel,
 * checks READ_CONTACTS, and swaps the content fragment to match ShareViewModel.enabled. Permission
 * outcomes flow from the PermissionHelper callback into PermissionViewModel, whose result and
 * rationale event are observed and turned into setEnabled calls. The enabled value then drives
 * showState, which shows either the contacts fragment or the no-permission fragment. In onCreate
 * the helper and both view models must exist before the permission check runs, because that check
 * and the observers use them.
 */
package com.alsania.android.presentation.feature.share

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.event2.EventObserver
import app.extensions.runDialogShow
import app.permission.PermissionHelper
import app.permission.PermissionRationaleDialog
import app.permission.PermissionResult
import app.permission.PermissionViewModel
import com.alsania.android.presentation.core.widget.HeaderView
import com.dravovo.americafirst.R

class ShareWithFriendsActivity : AppCompatActivity(), PermissionRationaleDialog.Listener {

    private lateinit var shareWithFriendsViewModel: ShareViewModel
    private lateinit var permissionsViewModel: PermissionViewModel
    private lateinit var permissionsHelper: PermissionHelper

    /**
     * The single permission checked, requested and passed to the rationale dialog throughout this
     * screen.
     */
    private val contactsPermissions = listOf(Manifest.permission.READ_CONTACTS)

    /**
     * UNKNOWN clears the content area, while the other two states each put one fragment into it.
     */
    private enum class ShareState {
        UNKNOWN, CONTACTS, NO_CONTACTS_PERMISSION
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_with_friends)

        shareWithFriendsViewModel = ViewModelProvider(
            this,
            ShareViewModel.Factory()
        ).get(ShareViewModel::class.java)

        // The extra key matches the one written by createIntent; the message is null when the
        // extra is absent.
        shareWithFriendsViewModel.message = intent?.getStringExtra("ARG_SHARE_APP_TEXT")

        permissionsViewModel = ViewModelProvider(
            this,
            PermissionViewModel.Factory()
        ).get(PermissionViewModel::class.java)

        // Each helper callback forwards the permission list to the matching posting method on
        // PermissionViewModel, which the observers below read.
        permissionsHelper = PermissionHelper.create(this).apply {
            setCallback(object : PermissionHelper.Callback {
                override fun onGranted(permissions: List<String>) {
                    permissionsViewModel.postGranted(permissions)
                }

                override fun onDenied(permissions: List<String>) {
                    permissionsViewModel.postNeverAskAgain(permissions)
                }

                override fun onRationaleRequired(permissions: List<String>) {
                    permissionsViewModel.postDenied(permissions)
                }
            })
        }

        setupHeader()

        checkContactsPermission()
        observeViewModels()
    }

    private fun setupHeader() {
        findViewById<HeaderView?>(R.id.header)?.apply {
            setAttributes(buildHeaderConfig(context))
            setOnIconClickListener(object : HeaderView.IconClickListener {
                override fun onClick() {
                    finish()
                }
            })
        }

        // Starts with an empty content area until the enabled value picks a fragment.
        showState(ShareState.UNKNOWN)
    }

    private fun observeViewModels() {
        permissionsViewModel.getResult().observe(this) {
            // Any result other than PermissionResult.Granted counts as no access.
            setContactsGranted(it is PermissionResult.Granted)
        }

        permissionsViewModel.getRationaleEvent().observe(this, EventObserver {
            // After a rationale event the grant state is read again from the helper instead of
            // from the event.
            setContactsGranted(permissionsHelper.areAllGranted(contactsPermissions))
        })

        shareWithFriendsViewModel.enabled.observe(this) {
            // Null is treated the same as false, so the no-permission fragment shows.
            showState(if (it == true) ShareState.CONTACTS else ShareState.NO_CONTACTS_PERMISSION)
        }
    }

    /**
     * Checks the permission to access contacts and asks for it when it is missing.
     */
    private fun checkContactsPermission() {
        // When access is already granted the screen is enabled at once with no dialog or request.
        when {
            permissionsHelper.areAllGranted(contactsPermissions) ->
                setContactsGranted(true)
            permissionsHelper.filterUngranted(contactsPermissions).isNotEmpty() ->
                showPermissionRationale()
            else -> requestContactsPermissions(contactsPermissions)
        }
    }

    /**
     * Shows a rationale dialog for requesting permission to access contacts.
     */
    private fun showPermissionRationale() {
        runDialogShow {
            PermissionRationaleDialog.newInstance(
                title = getString(R.string.contacts_permission_rationale_dialog_title, getString(R.string.app_name)),
                message = getString(R.string.contacts_permission_rationale_dialog_message),
                positiveButton = getString(R.string.contacts_permission_rationale_dialog_positive_button),
                negativeButton = getString(R.string.contacts_permission_rationale_dialog_negative_button),
                permissions = contactsPermissions
            ).show(supportFragmentManager, "FRAG_TAG_PERMISSION_RATIONALE_DIALOG")
        }
    }

    /**
     * Called when the rationale dialog is accepted; it requests the permissions the dialog was
     * given.
     */
    override fun onAccepted(permissions: List<String>) {
        requestContactsPermissions(permissions)
    }

    /**
     * Declining the dialog marks access as not granted, which leads to the no-permission fragment.
     */
    override fun onRejected() {
        setContactsGranted(false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Results must be passed on to the helper, since its callback is what feeds
        // PermissionViewModel.
        permissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Builds configuration for the header view [HeaderView].
     */
    private fun buildHeaderConfig(context: Context): HeaderView.Attributes = HeaderView.Attributes(
        icon = HeaderView.Icon(
            resId = R.drawable.ic_arrow_left,
            tintColor = ContextCompat.getColor(context, R.color.white)
        ),
        title = context.getString(R.string.header_share_with_friends),
        titleTextColor = ContextCompat.getColor(context, R.color.white)
    )

    /**
     * Displays a specific state of the screen [shareState]
     */
    private fun showState(shareState: ShareState) {
        val fragmentManager = supportFragmentManager
        when (shareState) {
            ShareState.UNKNOWN -> {
                // Removes whatever fragment is in the container and does nothing if it is empty.
                fragmentManager.findFragmentById(R.id.contentContainer)?.let {
                    fragmentManager.beginTransaction()
                        .remove(it)
                        .commit()
                }
            }
            // replace drops any fragment already in the container, so at most one content fragment
            // is shown.
            ShareState.CONTACTS -> {
                fragmentManager.beginTransaction()
                    .replace(R.id.contentContainer, ShareContactsFragment.newInstance())
                    .commit()
            }
            ShareState.NO_CONTACTS_PERMISSION -> {
                fragmentManager.beginTransaction()
                    .replace(R.id.contentContainer, NoContactsPermissionFragment.newInstance())
                    .commit()
            }
        }
    }

    /**
     * Request permission to access contacts.
     */
    private fun requestContactsPermissions(permissions: List<String>) {
        // The helper makes the request and gets its results through onRequestPermissionsResult
        // above.
        permissionsHelper.requestPermissions(permissions, 100)
    }

    /**
     * Passes whether access to contacts is granted to the view model.
     */
    private fun setContactsGranted(isGranted: Boolean) {
        // ShareViewModel.enabled is observed in observeViewModels, which turns this value into a
        // fragment change.
        shareWithFriendsViewModel.setEnabled(isGranted)
    }

    companion object {
        /**
         * Builds the launch intent with the share text under the key that onCreate reads.
         */
        fun createIntent(
            context: Context,
            shareAppText: String
        ): Intent = Intent(
            context,
            ShareWithFriendsActivity::class.java
        ).putExtra("ARG_SHARE_APP_TEXT", shareAppText)
    }
}
