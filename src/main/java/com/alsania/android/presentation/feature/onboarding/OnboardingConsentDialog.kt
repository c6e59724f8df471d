/*
 * Shows a consent dialog whose body text comes from the config overlay, or from a string resource
 * when the overlay text is empty. Each overlay link found in that text is drawn in a bold font and
 * opens the link when tapped. The host is looked up as a Listener when the fragment attaches;
 * accept notifies it and then dismisses, while reject only dismisses. onCreateDialog builds the
 * view through the contentView getter and wraps it in an AlertDialog, and the listener is cleared
 * on detach.
 */
package com.alsania.android.presentation.feature.onboarding

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.res.ResourcesCompat
import app.data.ConfigReader
import app.extensions.getParentAs
import app.extensions.launchUrl
import com.dravovo.americafirst.R

class OnboardingConsentDialog : AppCompatDialogFragment() {
    interface Listener {
        fun onConsentAccepted()
    }

    private var listener: Listener? = null

    /**
     * The getter runs its whole body on every read and inflates a new layout each time, so
     * onCreateDialog reads it once into a local.
     */
    private val contentView: View
        @SuppressLint("InflateParams")
        get() {
            val hostActivity = requireActivity()
            // The root is null because the view is handed to the dialog builder afterwards, so no
            // parent layout params apply here.
            val view = hostActivity.layoutInflater.inflate(R.layout.dialog_onboarding_consent, null)

            (view.findViewById<TextView>(R.id.tv_text))?.let { textView ->
                val boldTypeface = Typeface.create(ResourcesCompat.getFont(textView.context, R.font.montserrat_bold), Typeface.NORMAL)

                val overlay = ConfigReader.getOnboardingOverlay()

                val text = if (overlay.text.isNotEmpty()) {
                    overlay.text
                } else {
                    getString(R.string.onboarding_dialog_text)
                }


                // Spans are attached to this exact text, so a link that does not appear in it
                // literally gets no span.
                val spannableBuilder = SpannableString(text)

                // Only overlay links become clickable, even when the fallback resource text is the
                // one shown.
                overlay.links.forEach { link ->
                    applyBoldSpan(link, spannableBuilder, boldTypeface)
                }

                textView.text = spannableBuilder
                // Without a LinkMovementMethod the TextView would not pass taps on to the
                // ClickableSpans.
                textView.movementMethod = LinkMovementMethod()
            }

            view.findViewById<Button>(R.id.btn_accept)?.setOnClickListener {
                listener?.onConsentAccepted()
                dismiss()
            }

            view.findViewById<Button>(R.id.btn_reject)?.setOnClickListener {
                dismiss()
            }

            return view
        }

    private fun applyBoldSpan(boldLink: String, spannableBuilder: SpannableString, boldTypeface: Typeface) {
        // indexOf finds only the first match: link "x.org" in "see x.org and x.org" spans
        // characters 4 to 9 only. A result of -1 means the link is absent and no span is set.
        val spanFoundAt = spannableBuilder.indexOf(boldLink)
        if (spanFoundAt > -1) {
            spannableBuilder.setSpan(
                TypefaceClickableSpan(
                    boldTypeface,
                    object : TypefaceClickableSpan.SpanClickListener {
                        override fun onSpanClick() {
                            // activity is null once the fragment is detached, so a late tap is
                            // dropped rather than launching from no context.
                            activity?.let { safeContext ->
                                safeContext.launchUrl(boldLink)
                            }
                        }
                    }
                ),
                spanFoundAt,
                spanFoundAt + boldLink.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference here keeps the fragment from holding on to the host after detach.
        listener = null
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A null result throws at once, so the dialog cannot run without a host able to receive
        // the acceptance.
        listener = getParentAs(Listener::class.java)
        if (listener == null) {
            throw RuntimeException("a parent must implement ${OnboardingConsentDialog::class.java.simpleName}.Listener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val hostActivity = requireActivity()

        val contentView = contentView
        val builder = AlertDialog.Builder(
            hostActivity
        )
        builder.setView(contentView)
        return builder.create()
    }

    /**
     * Only the typeface is set in updateDrawState, and super is not called, so ClickableSpan's
     * default link colour and underline are not applied.
     */
    private class TypefaceClickableSpan(
        private val typeface: Typeface,
        private val callback: SpanClickListener
    ) : ClickableSpan() {
        interface SpanClickListener {
            fun onSpanClick()
        }

        override fun onClick(widget: View) {
            callback.onSpanClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.setTypeface(typeface)
        }
    }
}
