/*
 * Shows the loading logo during the splash and lets the host fade it out, with a callback for when
 * the fade ends. The logo view is bound in onViewCreated and reached only through fadeOut.
 */
package com.alsania.android.presentation.feature.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alsania.android.presentation.core.widget.LoadingLogoView
import com.dravovo.americafirst.R

class SplashFragment : Fragment() {

    private var loadingSpinner: LoadingLogoView? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Nothing to do.
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false /* attachToRoot */)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingSpinner = view.findViewById(R.id.loading_spinner)
    }

    /**
     * When the view is not created yet or has no spinner, loadingSpinner is null, so nothing fades
     * and the callback is never passed on.
     */
    fun fadeOut(callback: LoadingLogoView.AnimationEndCallback) {
        loadingSpinner?.fadeOut(callback)
    }

    companion object {
        fun newInstance(): SplashFragment {
            return SplashFragment()
        }
    }
}
