/*
 * Shows the detail and sign-up screen for one volunteer role, which is passed as a string argument
 * and turned back into a role in onCreate. onAttach has to run before the view exists: it gets the
 * activity-scoped VolunteerViewModel, a fragment-scoped ProfileViewModel, the preferences, the
 * short animation time and the user repository. onViewCreated then fills titles, body text, icons,
 * thumbnail and form text through per-role lookups, each of which falls back to "" or 0. The
 * sign-up tap saves the city, submits the address, city and role key, and may update the profile
 * address. observeViewModels turns the submit result and the fetched status list into the
 * signed-up state, while scrolling fades the start button and sends the player back to the
 * thumbnail.
 */
package com.alsania.android.presentation.feature.engage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.feature.pastevents.ProfileViewModel
import app.event2.EventObserver
import app.extensions.launchUrl
import app.network.ConnectionException
import app.event.Result
import app.event.UserRepository
import app.data.UrlProvider
import app.data.TextResolver.EngageConfig
import app.data.ConfigReader
import app.ui.util.ErrorToast
import app.ui.util.TextHintHelper

import com.alsania.android.presentation.core.widget.HeaderView
import com.alsania.android.presentation.feature.engage.EngageItem.Role as EngageRole
import com.alsania.android.presentation.feature.share.ShareActivity
import com.google.android.exoplayer2.ui.PlayerView
import com.dravovo.americafirst.R

import retrofit2.HttpException
import timber.log.Timber

class VolunteerDetailFragment : BasePlayerFragment(R.layout.fragment_volunteer_detail_form) {

    /**
     * Null when no role argument was given; every lookup below then yields "" or 0, and a sign-up
     * tap does nothing because titleKey is reached through a safe call.
     */
    private var volunteerType : EngageItem.Role? = null
    private var userRepository: UserRepository? = null

    private var startButton: Button? = null
    private var signUpButton: Button? = null
    private var formLayout: ConstraintLayout? = null
    private var addressInput: EditText? = null
    private var cityInput: EditText? = null
    private var thumbnailContainer: View? = null
    private var playerView: PlayerView? = null
    private var viewModel: VolunteerViewModel? = null
    /**
     * Holds the last city submitted, under KEY_CITY, so the city field is refilled the next time
     * the view is built.
     */
    private var prefs: SharedPreferences? = null
    private var profileViewModel: ProfileViewModel? = null

    private var scrollView: NestedScrollView? = null
    /**
     * Kept so each scroll event can cancel a fade that is still running before it starts the next
     * one.
     */
    private var buttonAnimator: ViewPropertyAnimator? = null

    /**
     * Milliseconds of the platform's short animation time, read in onAttach; it is 0 until then.
     */
    private var animationDuration = 0

    /**
     * Read once, when the fragment instance is constructed; getVolunteerLink picks one of its
     * fields per role.
     */
    private val urls: EngageConfig.DetailVideos = ConfigReader.getEngageConfig().detailVideos

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value is the role's titleKey written by newInstance; with no argument, volunteerType
        // stays null.
        val typeKey = arguments?.getString(ARG_TYPE)
        if (typeKey != null) {
            volunteerType = EngageItem.Role.fromValue(typeKey)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With no activity, both view models stay null, so later submit, observe and
        // profile-update calls are skipped by their safe calls.
        activity?.let {
            // Scoped to the activity, so this instance and whatever its LiveData already holds are
            // shared with other fragments of the same activity.
            viewModel = ViewModelProvider(
                it,
                VolunteerViewModel.ViewModelFactory(it.application)
            ).get(VolunteerViewModel::class.java)
            // Scoped to this fragment, unlike the view model above.
            profileViewModel = ViewModelProvider(this, ProfileViewModel.ProfileViewModelFactory(it.application))
               .get(ProfileViewModel::class.java)
        }
        prefs = context.getSharedPreferences(PREFS_VOLUNTEER_FORM, Context.MODE_PRIVATE)
        animationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
        userRepository = UserRepository.getInstance(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<HeaderView>(R.id.header)?.let { header ->
            header.setAttributes(buildHeaderAttributes())

            header.setOnIconClickListener(object : HeaderView.IconClickListener {
                override fun onClick() {
                    activity?.onBackPressed()
                }
            })

            header.setOnPrimaryActionItemClickListener(object : HeaderView.PrimaryActionItemClickListener {
                override fun onClick() {
                    startActivity(
                        ShareActivity.createIntent(
                            header.context,
                            ShareActivity.ShareOption.SHARE_APP,
                            true
                        )
                    )
                }
            })
            header.setOnSecondaryActionItemClickListener(object : HeaderView.SecondaryActionItemClickListener {
                override fun onClick() {
                    header.context?.let {
                        it.launchUrl(UrlProvider.getDonateUrl())
                    }
                }
            })
        }

        view.findViewById<Button>(R.id.btn_start)?.let {
            startButton = it
            it.setOnClickListener {
                startButton?.isVisible = false
                // scroll down towards the sign-up form
                scrollView?.fullScroll(View.FOCUS_DOWN)
            }
        }

        view.findViewById<NestedScrollView>(R.id.scrollView)?.let {
            scrollView = it
            // Fires on every scroll change: at scrollY 0 the start button fades in, and at any
            // other offset it fades out. For example, scrolling from 0 to 40 fades it out and
            // scrolling back to 0 fades it in; each change also stops playback through
            // showThumbnail.
            it.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                animateStartButton(scrollY == 0)
                showThumbnail()
            })
        }

        view.findViewById<TextView>(R.id.tv_title)?.text = getTitleText()

        // 0 means a null or unmatched role, so setImageResource is skipped and the layout's own
        // image stays.
        val iconResId = getIconResId()
        if (iconResId != 0) {
            view.findViewById<ImageView>(R.id.icon)?.setImageResource(iconResId)
        }

        view.findViewById<TextView>(R.id.tv_text)?.let {
            val text = getBodyText()
            // Only these two roles take their body from *_html strings, so only they are parsed as
            // HTML and get LinkMovementMethod to make the links tappable; the other roles show the
            // string as is.
            when(volunteerType) {
                EngageRole.BUNDLER,
                EngageRole.MAKE_CALLS -> {
                    it.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    it.movementMethod = LinkMovementMethod()
                }
                else -> {
                    it.text = text
                }
            }

        }

        formLayout = view.findViewById(R.id.cl_form)
        view.findViewById<TextView>(R.id.tv_form_title)?.text = getFormTitle()
        view.findViewById<TextView>(R.id.tv_form_text)?.text = getFormText()

        signUpButton = view.findViewById(R.id.btn_sign_up)
        // Disabling the button before submitting blocks repeat taps until a result arrives; an
        // error re-enables it through updateSignUpEnabled, and success hides the whole form.
        signUpButton?.setOnClickListener {
            volunteerType?.titleKey?.let { titleKey ->
                signUpButton?.setEnabled(false)
                // Only the current role's key is sent, as a one-element list.
                val types = listOf(titleKey)
                // The city is written before the submit, so it is kept whether or not the submit
                // succeeds.
                saveCity()
                viewModel?.submitVolunteer(addressInput?.text.toString(),
                    cityInput?.text.toString(),
                    types = types)

                // Runs right after submitVolunteer is called, without waiting for its result.
                updateProfileAddress(addressInput?.text.toString())
            }
        }

        thumbnailContainer = view.findViewById(R.id.thumbnail_container)
        playerView = view.findViewById(R.id.player_view)

        view.findViewById<ImageView>(R.id.iv_thumbnail)?.apply {
            val thumbnail = getThumbnailResId()
            if (thumbnail != 0) {
                setImageResource(thumbnail)
            }
        }

        // A null or empty link for the role shows the 404 toast instead of starting the player.
        view.findViewById<ImageView>(R.id.ic_play)?.setOnClickListener {
            val url = getVolunteerLink()
            if (!url.isNullOrEmpty()) {
                playVideo(url)
            } else {
                showErrorToast()
            }
        }

        // Both fields share this listener, so a hint change in either one rechecks the sign-up
        // button.
        val onHintChangedListener = object : TextHintHelper.OnHintChangedListener {
            override fun onChanged() {
                updateSignUpEnabled()
            }
        }

        view.findViewById<EditText>(R.id.et_address)?.let {
            addressInput = it
            val attachmentLabel = view.findViewById<TextView>(R.id.tv_address_floating_hint)
            TextHintHelper.bindEditTextHint(it, attachmentLabel, onHintChangedListener)
            // Prefills the address from the stored profile when there is one, so
            // updateProfileAddress later sees no change unless the user edits it.
            val userAddress = userRepository?.userProfile?.address
            if (!userAddress.isNullOrEmpty()) {
                it.setText(userAddress)
            }
        }

        view.findViewById<EditText>(R.id.et_city)?.let {
            cityInput = it
            val floatingHint = view.findViewById<TextView>(R.id.tv_city_floating_hint)
            TextHintHelper.bindEditTextHint(it, floatingHint, onHintChangedListener)

            // The city comes from the preferences written by saveCity, not from the profile.
            prefs?.getString(KEY_CITY, null)?.let { city ->
                it.setText(city)
            }
        }

        // Called last because its callbacks use the views bound above.
        observeViewModels()
    }

    /**
     * Header title per role; both a null role and a role outside these eight give "".
     */
    private fun getTypeTitle() = volunteerType?.let {
        when (it) {
            EngageRole.KNOCK_DOORS -> getString(R.string.volunteer_type_title_3)
            EngageRole.REGISTER_VOTERS -> getString(R.string.volunteer_type_title_4)
            EngageRole.HOST_MEETUP -> getString(R.string.volunteer_type_title_5)
            EngageRole.MAKE_CALLS -> getString(R.string.volunteer_type_title_2)
            EngageRole.TEAM_LEADER -> getString(R.string.volunteer_type_title_1)
            EngageRole.FELLOW -> getString(R.string.volunteer_type_title_7)
            EngageRole.ELECTION_DAY_TEAM -> getString(R.string.volunteer_type_title_6)
            EngageRole.BUNDLER -> getString(R.string.volunteer_type_title_9)
            else -> ""
        }
    } ?: ""

    /**
     * Some roles share a thumbnail: KNOCK_DOORS and TEAM_LEADER use one drawable, and MAKE_CALLS
     * and ELECTION_DAY_TEAM use another.
     */
    private fun getThumbnailResId() = volunteerType?.let {
        when (it) {
            EngageRole.KNOCK_DOORS -> R.drawable.thumbnail_chris
            EngageRole.REGISTER_VOTERS -> R.drawable.thumbnail_ali
            EngageRole.HOST_MEETUP -> R.drawable.thumbnail_maga
            EngageRole.MAKE_CALLS -> R.drawable.thumbnail_erin
            EngageRole.TEAM_LEADER -> R.drawable.thumbnail_chris
            EngageRole.FELLOW -> R.drawable.thumbnail_pence
            EngageRole.ELECTION_DAY_TEAM -> R.drawable.thumbnail_erin
            EngageRole.BUNDLER -> R.drawable.thumbnail_kimberly
            else -> 0
        }
    } ?: 0

    private fun getTitleText() = volunteerType?.let {
        when (it) {
            EngageRole.KNOCK_DOORS -> getString(R.string.knock_doors_title)
            EngageRole.REGISTER_VOTERS -> getString(R.string.register_voters_title)
            EngageRole.HOST_MEETUP -> getString(R.string.host_meet_up_title)
            EngageRole.MAKE_CALLS -> getString(R.string.make_calls_title)
            EngageRole.TEAM_LEADER -> getString(R.string.team_leader_title)
            EngageRole.FELLOW -> getString(R.string.victory_fellow_title)
            EngageRole.ELECTION_DAY_TEAM -> getString(R.string.election_day_team_title)
            EngageRole.BUNDLER -> getString(R.string.bundler_title)
            else -> ""
        }
    } ?: ""

    /**
     * FELLOW and ELECTION_DAY_TEAM share the same icon; 0 tells onViewCreated to keep the layout
     * default.
     */
    private fun getIconResId() = volunteerType?.let {
        when (it) {
            EngageRole.KNOCK_DOORS -> R.drawable.ic_knock
            EngageRole.REGISTER_VOTERS -> R.drawable.ic_voteregister
            EngageRole.HOST_MEETUP -> R.drawable.ic_neighborhood
            EngageRole.MAKE_CALLS -> R.drawable.ic_trumptalk
            EngageRole.TEAM_LEADER -> R.drawable.ic_supervolunteer
            EngageRole.FELLOW -> R.drawable.ic_fellow
            EngageRole.ELECTION_DAY_TEAM -> R.drawable.ic_fellow
            EngageRole.BUNDLER -> R.drawable.ic_bundler
            else -> 0
        }
    } ?: 0

    /**
     * Unlike the other lookups, there is no ?: fallback, so a null or unmatched role gives null;
     * the play click treats that the same as an empty link.
     */
    private fun getVolunteerLink() = volunteerType?.let {
        when (it) {
            EngageRole.KNOCK_DOORS -> urls.knockDoors
            EngageRole.REGISTER_VOTERS -> urls.voterRegistration
            EngageRole.HOST_MEETUP -> urls.meetup
            EngageRole.MAKE_CALLS -> urls.makeCalls
            EngageRole.TEAM_LEADER -> urls.teamLeader
            EngageRole.FELLOW -> urls.victoryFellow
            EngageRole.ELECTION_DAY_TEAM -> urls.electionDayTeam
            EngageRole.BUNDLER -> urls.bundler
            else -> null
        }
    }

    /**
     * After this, every viewModel, prefs and profileViewModel call in this class becomes a no-op
     * through the safe calls.
     */
    override fun onDetach() {
        super.onDetach()
        viewModel = null
        prefs = null
        profileViewModel = null
    }

    private fun observeViewModels() {
        // On success it opens the share screen, marks the form signed up, and then asks for the
        // status list again, whose observer below can reset the state from the server's answer.
        viewModel?.submitResult?.observe(viewLifecycleOwner, EventObserver { result ->
            when (result) {
                is Result.Success -> {
                    openShareScreen()
                    setSignedUpState(true)
                    viewModel?.requestVolunteerStatus()
                }
                is Result.Error -> {
                    // Re-enables the button only if both fields still have text.
                    updateSignUpEnabled()
                    val throwable = result.throwable
                    val code = result.errorResponseCode
                    val message = result.message
                    // The order matters. Connection failures come first, then HttpException, whose code()
                    // is reported as the error code. With no throwable, a message wins over a
                    // code, and having neither counts as a network error.
                    when (throwable) {
                        is ConnectionException -> showNetworkError()
                        is HttpException -> showBadResponseError(throwable.code())
                        // Example: no throwable, message "" and code 500 reach
                        // showBadResponseError(500); the same case with message "Invalid address"
                        // shows that message instead.
                        null -> when {
                            !message.isNullOrEmpty() -> showErrorMessage(message)
                            code != null -> showBadResponseError(code)
                            else -> showNetworkError()
                        }
                        else -> showErrorMessage(throwable.localizedMessage)
                    }
                }
                else -> {
                }
            }
        })

        // Only a Success changes anything: the form counts as signed up exactly when the list
        // holds this role's titleKey. A list holding only other roles' keys gives false and shows
        // the form, and a null role never matches.
        viewModel?.volunteerStatus?.observe(viewLifecycleOwner, object : Observer<Result<List<String>>?> {
            override fun onChanged(result: Result<List<String>>?) {
                if (result is Result.Success) {
                    setSignedUpState(result.data.contains(volunteerType?.titleKey))
                }
            }
        })
    }

    private fun showErrorMessage(message: String?) {
        Timber.w(message)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    private fun showNetworkError() {
        Timber.w("onNetworkConnectionError")
        Toast.makeText(context, getString(R.string.general_connection_error), Toast.LENGTH_SHORT).show()
    }

    /**
     * The code only goes to the log; the toast shows the same general connection text as
     * showNetworkError.
     */
    private fun showBadResponseError(errorCode: Int) {
        Timber.w("onNetworkBadResponse: %s", errorCode)
        Toast.makeText(context, getString(R.string.general_connection_error), Toast.LENGTH_SHORT).show()
    }

    /**
     * apply() stores the value in memory at once and writes it to disk in the background.
     */
    private fun saveCity() {
        prefs?.edit()?.let {
            it.putString(KEY_CITY, cityInput?.text.toString())
            it.apply()
        }
    }

    private fun showErrorToast() {
        context?.let {
            ErrorToast.createError404Toast(it, layoutInflater).show()
        }
    }

    private fun openShareScreen() {
        activity?.let {
            it.startActivity(ShareActivity.createIntent(it, ShareActivity.ShareOption.VOLUNTEER))
        }
    }

    /**
     * Called on every scroll change: it stops playback from the base class, shows the thumbnail
     * and removes the player from the layout.
     */
    private fun showThumbnail() {
        stopPlayback()
        thumbnailContainer?.isVisible = true
        playerView?.isVisible = false
    }

    private fun buildHeaderAttributes(): HeaderView.Attributes {
        // Both header icons get the same red tint from the theme-independent color lookup.
        val red = resources.getColor(R.color.red, null)
        val actionItemShare = HeaderView.ActionItem(HeaderView.Icon(R.drawable.ic_share, red))
        val actionItemContribute = HeaderView.ActionItem(HeaderView.Icon(R.drawable.ic_contribute, red))

        return HeaderView.Attributes(
            title = getTypeTitle(),
            primaryActionItem = actionItemShare,
            secondaryActionItem = actionItemContribute
        )
    }
    /**
     * Only emptiness is checked, so whitespace counts as input: an address of "  " with the city
     * "Austin" enables the button.
     */
    private fun updateSignUpEnabled() {
        signUpButton?.setEnabled(
            !addressInput?.text.isNullOrEmpty() &&
            !cityInput?.text.isNullOrEmpty()
        )
    }

    /**
     * Declared as String because onViewCreated passes the result to HtmlCompat.fromHtml for the
     * two HTML roles.
     */
    private fun getBodyText(): String = volunteerType?.let {
        when (it) {
            EngageRole.KNOCK_DOORS -> getString(R.string.knock_doors_text)
            EngageRole.REGISTER_VOTERS -> getString(R.string.register_voters_text)
            EngageRole.HOST_MEETUP -> getString(R.string.host_meet_up_text)
            EngageRole.MAKE_CALLS -> getString(R.string.make_calls_html)
            EngageRole.TEAM_LEADER -> getString(R.string.team_leader_text)
            EngageRole.FELLOW -> getString(R.string.victory_fellow_text)
            EngageRole.ELECTION_DAY_TEAM -> getString(R.string.election_day_team_text)
            EngageRole.BUNDLER -> getString(R.string.bundler_html)
            else -> ""
        }
    } ?: ""

    /**
     * Body text shown above the form per role, "" for a null or unmatched role.
     */
    private fun getFormText() = volunteerType?.let {
        when (it) {
            EngageRole.KNOCK_DOORS -> getString(R.string.knock_doors_form_text)
            EngageRole.REGISTER_VOTERS -> getString(R.string.register_voters_form_text)
            EngageRole.HOST_MEETUP -> getString(R.string.host_meet_up_form_text)
            EngageRole.MAKE_CALLS -> getString(R.string.make_calls_form_text)
            EngageRole.TEAM_LEADER -> getString(R.string.team_leader_form_text)
            EngageRole.FELLOW -> getString(R.string.victory_fellow_form_text)
            EngageRole.ELECTION_DAY_TEAM -> getString(R.string.election_day_team_form_text)
            EngageRole.BUNDLER -> getString(R.string.bundler_form_text)
            else -> ""
        }
    } ?: ""

    /**
     * Form heading per role, with the same "" fallback as the other text lookups.
     */
    private fun getFormTitle() = volunteerType?.let {
        when (it) {
            EngageRole.KNOCK_DOORS -> getString(R.string.knock_doors_form_title)
            EngageRole.REGISTER_VOTERS -> getString(R.string.register_voters_form_title)
            EngageRole.HOST_MEETUP -> getString(R.string.host_meet_up_form_title)
            EngageRole.MAKE_CALLS -> getString(R.string.make_calls_form_title)
            EngageRole.TEAM_LEADER -> getString(R.string.team_leader_form_title)
            EngageRole.FELLOW -> getString(R.string.victory_fellow_form_title)
            EngageRole.ELECTION_DAY_TEAM -> getString(R.string.election_day_team_form_title)
            EngageRole.BUNDLER -> getString(R.string.bundler_form_title)
            else -> ""
        }
    } ?: ""

    /**
     * The animator of a view is shared between calls, so the running fade is cancelled first.
     */
    private fun animateStartButton(isPinned: Boolean) {
        buttonAnimator?.cancel()

        startButton?.let {
            buttonAnimator = if (isPinned) {
                // Starts from alpha 0 and VISIBLE, so the fade-in also brings back a button that
                // an earlier fade-out or the start click had hidden.
                it.alpha = 0f
                it.visibility = View.VISIBLE
                it.animate()
                    .alpha(1f)
                    .setDuration(animationDuration.toLong())
                    .setListener(null)

            } else {
                it.animate()
                    .alpha(0f)
                    .setDuration(animationDuration.toLong())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Hides the button once it is fully transparent, so it can no longer
                            // take taps.
                            startButton?.isVisible = false
                        }
                    })
            }
        }
    }

    /**
     * false shows the form, clears focus from both inputs and moves it to the thumbnail container.
     * true hides the form and turns the start button into a disabled signed-up label; false only
     * resets the text and leaves the enabled flag as it was.
     */
    private fun setSignedUpState(success: Boolean) {
        formLayout?.isVisible = !success

        if (!success) {
            addressInput?.clearFocus()
            cityInput?.clearFocus()

            thumbnailContainer?.requestFocus()
        }

        startButton?.apply {
            if (!success) {
                setText(R.string.volunteer_detail_btn_start)
            } else {
                setText(R.string.volunteer_detail_btn_signed_up)
                setEnabled(false)
            }
        }
    }

    private fun playVideo(url: String) {
        // isInvisible keeps the thumbnail's space in the layout, while showThumbnail removes the
        // player completely with isVisible.
        thumbnailContainer?.isInvisible = true

        playerView?.let {
            it.visibility = View.VISIBLE
            // This two-argument call goes to the playVideo overload inherited from
            // BasePlayerFragment, not back into this method.
            playVideo(it, url)
        }
    }

    /**
     * Sends an update only when the typed address differs from the stored one, and passes the
     * other profile fields back unchanged.
     */
    private fun updateProfileAddress(address: String) {
        userRepository?.userProfile?.let { userProfile ->
            if (userProfile.address != address) {
                profileViewModel?.updateProfile(userProfile.firstName, userProfile.lastName,
                                             address, userProfile.zipCode, userProfile.emailAddress)
            }
        }
    }

    companion object {

        /**
         * Bundle key shared by newInstance and onCreate.
         */
        private const val ARG_TYPE = "ARG_TYPE"

        /**
         * Public, so the same preference file and city key can be named outside this class.
         */
        const val PREFS_VOLUNTEER_FORM = "volunteerFormPrefs"
        const val KEY_CITY = "volunteerFormCity"
        /**
         * Only titleKey is stored, and onCreate maps it back with fromValue, so each role's key
         * must survive that round trip.
         */
        fun newInstance(type: EngageItem.Role) = VolunteerDetailFragment().apply {
            arguments = Bundle().apply { putString(ARG_TYPE, type.titleKey) }
        }
    }
}
