/*
 * A fragment that inflates a share screen layout chosen by its arguments and hands taps on the
 * invite, copy-link and close buttons to a Listener that the host context must implement. onAttach
 * stores the listener before onCreate reads the layout and before onViewCreated wires the buttons,
 * so the click handlers can rely on it being set. Each button is looked up optionally, so a layout
 * without one of them still works.
 */
package com.alsania.android.presentation.feature.share

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.dravovo.americafirst.R

class ShareInterstitialFragment : Fragment() {
    interface Listener {
        fun onInviteFriends()
        fun onCopyLink()
        fun onClose()
    }

    /**
     * Assigned in onAttach, which throws if the context does not implement Listener, so it is set
     * before any button is wired.
     */
    private lateinit var listener: Listener
    private var layoutRes: Int = R.layout.fragment_share_app

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On devices without telephony the invite button gets no click handler and is set to GONE,
        // so it takes no layout space either.
        view.findViewById<View>(R.id.btn_invite_friends)?.let { inviteFriendsButton ->
            val hasTelephony = inviteFriendsButton.context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) == true
            if (hasTelephony) {
                inviteFriendsButton.setOnClickListener { listener.onInviteFriends() }
            }
            inviteFriendsButton.visibility = if (hasTelephony) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.btn_copy_link)?.setOnClickListener { listener.onCopyLink() }
        view.findViewById<View>(R.id.btn_close)?.setOnClickListener { listener.onClose() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ShareInterstitialFragment.Listener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Falls back to the default share layout when the bundle has no layout entry;
            // newInstance always supplies one.
            layoutRes = it.getInt(ARG_LAYOUT, R.layout.fragment_share_app)
        }
    }

    companion object {
        private const val ARG_LAYOUT = "ARG_LAYOUT"
        /**
         * The layout goes into the arguments bundle rather than a constructor parameter, so a
         * fragment the system recreates gets the same layout again.
         */
        fun newInstance(@LayoutRes layout: Int): ShareInterstitialFragment {
            return ShareInterstitialFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_LAYOUT, layout)
                }
            }
        }
    }
}
