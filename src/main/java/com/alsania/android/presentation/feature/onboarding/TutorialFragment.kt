/*
 * Shows a multi-page tutorial in which each page is a separate instance of this fragment, holding
 * its page index in its arguments. The view inflates the layout for that index into the message
 * container and hides the back button on the first page. Next adds a new instance with the index
 * plus one on top and puts it on the back stack, so back returns to the previous page. When the
 * index passes the last layout, that instance replaces the container with the profile update
 * fragment instead of showing a page.
 */
package com.alsania.android.presentation.feature.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.feature.pastevents.ProfileUpdateFragment
import com.dravovo.americafirst.R

class TutorialFragment : Fragment() {


    companion object {
        private const val ARG_CURRENT_TUTORIAL = "ARG_CURRENT_TUTORIAL"

        /**
         * The default of 0 opens the first page, and keeping the index in the arguments bundle
         * lets it survive recreation of the fragment.
         */
        fun newInstance(currentTutorial: Int = 0): TutorialFragment {
            val fragment = TutorialFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_CURRENT_TUTORIAL, currentTutorial)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var messageContainer: FrameLayout? = null
    private var backButton: Button? = null

    /**
     * Set from the arguments in onCreate, before onViewCreated uses it to pick the page.
     */
    private var currentTutorial = 0

    /**
     * The tutorial pages, one layout each, in the order they are shown.
     */
    private val tutorialLayouts = listOf(
        R.layout.view_tutorial_page_1,
        R.layout.view_tutorial_page_2,
        R.layout.view_tutorial_page_3
    )


    private fun showTutorial(tutorialIdx: Int) {

        backButton?.let { safeBackButton ->
            val visibility = if (tutorialIdx > 0) View.VISIBLE else View.INVISIBLE
            safeBackButton.visibility = visibility
        }

        // With three layouts lastIndex is 2, so index 3, reached by pressing next on the third
        // page, leads to completion.
        if (tutorialIdx > tutorialLayouts.lastIndex) {
            showCompletion()
        } else {
            messageContainer?.let { safeContainer ->
                safeContainer.removeAllViews()
                layoutInflater.inflate(tutorialLayouts[tutorialIdx], safeContainer, true)
            }
        }
    }

    private fun showNextTutorial() {
        fragmentManager?.let { f ->
            val transaction = f.beginTransaction()
            transaction?.let { safeTransaction ->
                val newTutorial = newInstance(currentTutorial + 1)
                safeTransaction.add(R.id.fragment_container, newTutorial)
                safeTransaction.addToBackStack(null)
                safeTransaction.commit()
            }
        }

    }

    private fun showCompletion() {
        fragmentManager?.let { f ->
            val transaction = f.beginTransaction()
            transaction?.let { safeTransaction ->
                safeTransaction.replace(R.id.fragment_container, ProfileUpdateFragment.newInstance(true))
                safeTransaction.commit()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tutorial, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        messageContainer = view.findViewById<FrameLayout>(R.id.msg_container)
        backButton = view.findViewById<Button>(R.id.btn_back)

        val nextButton = view.findViewById<View>(R.id.btn_next)

        nextButton.setOnClickListener {
            showNextTutorial()
        }

        backButton?.setOnClickListener {
            // Back is handed to the activity, which pops the most recently added page off the back
            // stack.
            activity?.onBackPressed()
        }



        showTutorial(currentTutorial)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            currentTutorial = it.getInt(ARG_CURRENT_TUTORIAL)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
