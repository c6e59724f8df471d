/*
 * Lets the user pick contacts and send them the share message by SMS. onCreate gets the shared
 * ShareViewModel and an activity-scoped ContactsViewModel backed by ContactSearch on the content
 * resolver, and the adapter's toggles feed addSelected and removeSelected. Typing reruns
 * searchContacts, and the observers push items to the adapter and show the share button only while
 * something is selected. Sending goes one contact at a time: sendToFirstContact removes the first
 * contact, sets shareSent and opens the SMS app, and each resume repeats this through finishIfDone
 * until the selection is empty, then finishes. sendToAllContacts instead sends every message
 * directly through SmsManager and closes.
 */
package com.alsania.android.presentation.feature.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.telephony.SmsManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.ContactSearch
import app.extensions.clearItemDecorations
import app.extensions.isResolvable
import app.permission.PermissionRationaleDialog
import com.alsania.android.presentation.core.widget.SpacingItemDecoration
import com.alsania.android.presentation.core.widget.StickyHeaderDecoration
import com.google.android.material.textfield.TextInputEditText
import com.dravovo.americafirst.R

class ShareContactsFragment : Fragment(), PermissionRationaleDialog.Listener {

    /**
     * Kept so the hasSelection observer can toggle its visibility; null when the layout has no
     * such button.
     */
    private var shareButton: Button? = null
    private lateinit var shareWithFriendsViewModel: ShareViewModel
    private lateinit var contactsViewModel: ContactsViewModel
    private lateinit var contactsAdapter: ContactsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews assigns shareButton before the observers are attached, so the first
        // hasSelection value finds the button.
        setupViews(view)
        observeViewModel()
    }

    override fun onRejected() {
        // When the rationale dialog reports rejection, this falls back to opening the SMS app for
        // the first contact instead of sending directly.
        sendShare(sendToAll = false)
    }

    override fun onAccepted(permissions: List<String>) {
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the return from the SMS app; nothing happens while
        // shareSent is false.
        finishIfDone()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = requireActivity()
        shareWithFriendsViewModel = ViewModelProvider(
            activity,
            ShareViewModel.Factory()
        ).get(ShareViewModel::class.java)

        // The factory is used only if the activity has no ContactsViewModel yet; otherwise the
        // existing one and its selection are reused.
        val search = ContactSearch(activity.contentResolver)
        val factory = ContactsViewModel.Factory(search)
        contactsViewModel = ViewModelProvider(activity, factory).get(ContactsViewModel::class.java)
        // Selection state lives in the view model; the adapter only reports each toggle.
        contactsAdapter = ContactsAdapter { contact, isSelected ->
            if (isSelected) {
                contactsViewModel.addSelected(contact)
            } else {
                contactsViewModel.removeSelected(contact)
            }
        }
    }

    private fun setupViews(view: View) {
        context?.let {
            view.findViewById<RecyclerView>(R.id.rvContacts)?.apply {
                adapter = contactsAdapter
                layoutManager = LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
                // Existing decorations are cleared first, so the sticky header and spacing
                // decorations are each present once.
                clearItemDecorations()
                addItemDecoration(StickyHeaderDecoration(contactsAdapter))
                resources.getDimensionPixelSize(R.dimen.default_padding).let { padding ->
                    addItemDecoration(SpacingItemDecoration(padding))
                }
            }
        }

        view.findViewById<TextInputEditText>(R.id.etSearchInput)?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Every text change launches a new search, and a null Editable searches with
                    // empty text.
                    contactsViewModel.searchContacts(s?.toString() ?: "")
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
        }

        view.findViewById<View>(R.id.btnDoneSharing)?.apply {
            setOnClickListener {
                // Closes without sending to any contacts still selected.
                activity?.finish()
            }
        }

        shareButton = view.findViewById<Button>(R.id.btnShareNow)?.apply {
            setOnClickListener {
                sendToFirstContact()
            }
            // Starts hidden until hasSelection reports true.
            visibility = View.GONE
        }
    }

    /**
     * After returning from the SMS app, continues with the next selected contact
     * and closes the screen once none are left.
     */
    private fun finishIfDone() {
        // Example with A, B and C selected: the button removes A and opens SMS; the next resume
        // removes B and opens SMS; the following resume removes C, opens SMS, finds the selection
        // empty and finishes the activity.
        activity?.let { activity ->
            if (contactsViewModel.shareSent) {
                sendToFirstContact()
                contactsViewModel.selectedContacts.value?.let { contacts ->
                    if (contacts.isEmpty()) {
                        activity.finish()
                    }
                }
            }
        }
    }

    private fun observeViewModel() {
        contactsViewModel.shareItems.observe(viewLifecycleOwner) {
            contactsAdapter.setItems(it)
        }
        contactsViewModel.hasSelection.observe(viewLifecycleOwner) {
            // A null value counts as false.
            shareButton?.isVisible = it == true
        }
    }

    private fun sendShare(sendToAll: Boolean) {
        if (sendToAll) {
            sendToAllContacts()
        } else {
            sendToFirstContact()
        }
    }

    /**
     * Opens the SMS app for the first selected contact and removes it from the selection
     */
    private fun sendToFirstContact() {
        // With a null or blank message nothing changes and shareSent keeps its old value;
        // otherwise shareSent is reset and becomes true again only if a contact was taken, which
        // ends the resume loop on an empty selection.
        shareWithFriendsViewModel.message?.takeIf { it.isNotBlank() }?.let { message ->
            contactsViewModel.shareSent = false
            (contactsViewModel.selectedContacts.value ?: emptyList()).firstOrNull()?.let { contact ->
                contactsViewModel.shareSent = true
                // Removed before sending so the next call takes the following contact; this
                // happens even when no SMS app can handle the intent.
                contactsViewModel.removeSelected(contact)
                sendSms(contact.phoneNumber, message)
            }
        }
    }

    private fun sendToAllContacts() {
        // Sends without opening any app. The toast count is the number of contacts, not the number
        // of message parts, and the selection is left as it is before the activity finishes.
        shareWithFriendsViewModel.message?.takeIf { it.isNotBlank() }?.let { message ->
            contactsViewModel.selectedContacts.value?.takeIf { it.isNotEmpty() }?.let { contacts ->
                contacts.forEach { contact ->
                    sendSmsMessages(contact.phoneNumber, message)
                }
                activity?.let { activity ->
                    Toast.makeText(
                        activity, activity.resources.getQuantityText(
                            R.plurals.invites_sent, contacts.size
                        ), Toast.LENGTH_SHORT
                    ).show()
                    activity.finish()
                }
            }
        }
    }

    /**
     * Opens the SMS app with the message prefilled
     */
    private fun sendSms(phone: String, message: String) {
        // Does nothing when the fragment has no context or no app resolves the sms: intent.
        context?.let { context ->
            Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", phone, null))
                .putExtra("sms_body", message)
                .takeIf { it.isResolvable(context) }?.let {
                    context.startActivity(it)
                }
        }
    }

    /**
     * Sends directly via SMSManager
     */
    private fun sendSmsMessages(phone: String, message: String) {
        // divideMessage splits a long text into SMS-sized parts sent as one multipart message; the
        // null intents mean no sent or delivery callbacks arrive here.
        SmsManager.getDefault()?.let { smsManager ->
            val divided = smsManager.divideMessage(message)
            smsManager.sendMultipartTextMessage(phone, null, divided, null, null)
        }
    }

    companion object {
        fun newInstance(): ShareContactsFragment = ShareContactsFragment()
    }
}
