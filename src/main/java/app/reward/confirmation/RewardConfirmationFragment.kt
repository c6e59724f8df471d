/*
 * Shows a reward confirmation screen with an exit icon and a share-app button, and requires its
 * host to implement Listener, which onAttach checks. Either button calls closeFragment, which
 * notifies the listener and then removes this fragment through a fragment transaction. The share
 * button first starts ShareActivity. The listener is kept from onAttach until onDetach. The
 * companion object supplies new instances and a tag.
 */
package app.reward.confirmation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.alsania.android.presentation.feature.share.ShareActivity
import com.dravovo.americafirst.R

class RewardConfirmationFragment : Fragment() {

    interface Listener {

        fun onDismiss()
    }

    private var listener: Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reward_confirmation, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to a host that is not a Listener fails at once with a RuntimeException, so
        // while attached the listener is always the host.
        if (context !is Listener) {
            throw RuntimeException(context.toString() +
                " must implement RewardConfirmationFragment.Listener")
        }

        listener = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.iv_exit).setOnClickListener { closeFragment() }
        view.findViewById<View>(R.id.btn_share_app).setOnClickListener {
            // When the fragment has no context, the click does nothing: sharing does not start and
            // the fragment stays open.
            context?.let {
                it.startActivity(ShareActivity.createIntent(it))
                closeFragment()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the host is not held after detach; later calls to closeFragment then skip the
        // notification.
        listener = null
    }

    private fun closeFragment() {
        // The host is told before the removal is scheduled; if fragmentManager is null, nothing is
        // removed.
        listener?.onDismiss()

        val transaction = fragmentManager?.beginTransaction()
        transaction?.remove(this)
        transaction?.commit()
    }

    companion object {

        /**
         * CONFIRMATION_TAG returns this simple class name.
         */
        private val tag: String = RewardConfirmationFragment::class.java.simpleName

        val CONFIRMATION_TAG: String
            get() = tag

        fun newInstance(): RewardConfirmationFragment {
            return RewardConfirmationFragment()
        }
    }
}
