/*
 * A bottom sheet that offers Facebook, Twitter and "more" sharing for one FeedItem. newInstance
 * stores the item in the arguments, onCreate reads it back, and onAttach requires a parent that
 * implements Listener. onCreateDialog builds the content view, and each share button passes the
 * stored item to that listener and then dismisses the sheet. The close button only dismisses.
 */
package com.alsania.android.presentation.feature.news

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.event.FeedItem
import app.extensions.getParentAs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dravovo.americafirst.R

class NewsShareDialogFragment : BottomSheetDialogFragment() {

    interface Listener {
        fun onShareFacebook(newsItem: FeedItem)
        fun onShareTwitter(newsItem: FeedItem)
        fun onShareMore(newsItem: FeedItem)
    }

    companion object {
        @JvmField
        val TAG: String = NewsShareDialogFragment::class.java.simpleName

        /**
         * The item travels in the arguments Bundle, which the system restores if it recreates the
         * fragment; the key must match the one read in onCreate.
         */
        fun newInstance(newsItem: FeedItem): NewsShareDialogFragment {

            val fragment =
                NewsShareDialogFragment()
            val args = Bundle()
            args.putParcelable("ARG_NEWS_ITEM", newsItem)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * listener is set in onAttach and newsItem in onCreate; the click handlers read both.
     */
    private var listener: Listener? = null
    private var newsItem: FeedItem? = null

    // Inflate the layout and setup its click listeners.
    @SuppressLint("InflateParams")
    private fun createDialogView(inflater: LayoutInflater): View {
        // The root is null because the dialog has no parent view yet, so layout params on the XML
        // root are ignored; the lint warning is suppressed for that.
        val dialogView: View = inflater.inflate(R.layout.dialog_share_news, null)

        // If the layout lacks this id, no handler is attached; if newsItem is null, a click does
        // nothing and the sheet stays open.
        dialogView.findViewById<TextView>(R.id.tv_share_facebook)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    newsItem?.let {
                        listener?.onShareFacebook(it)
                        // The dismiss happens only after the listener has been notified.
                        dismiss()
                    }
                }
            })

        dialogView.findViewById<TextView>(R.id.tv_share_twitter)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    newsItem?.let {
                        listener?.onShareTwitter(it)
                        dismiss()
                    }
                }
            })

        dialogView.findViewById<TextView>(R.id.tv_share_more)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    newsItem?.let {
                        listener?.onShareMore(it)
                        dismiss()
                    }
                }
            })

        // Closes without notifying the listener.
        dialogView.findViewById<View>(R.id.iv_close)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        return dialogView
    }

    // --------- XXLIFECYCLE --------------------------------------------

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Override the Fragment.onAttach method.
        listener = getParentAs(Listener::class.java)
        // If no parent implements Listener, attaching fails at once rather than letting share
        // clicks be lost later.
        if (listener == null) {
            throw RuntimeException("a parent must implement NewsShareDialogFragment.Listener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves newsItem null, which turns all three share buttons into
        // no-ops.
        arguments?.getParcelable<FeedItem>("ARG_NEWS_ITEM")?.let {
            newsItem = it
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // The dialog's own inflater is used, so the content is inflated with the dialog's context.
        val inflater: LayoutInflater = dialog.layoutInflater
        dialog.setContentView(createDialogView(inflater))
        return dialog
    }
}
