/*
 * Shows a scrolling list of volunteer roles below a landing video and marks the roles the user
 * already holds; tapping a role opens its screen. An activity-scoped VolunteerViewModel supplies
 * the user's role keys. The list is first built with every role off, then rebuilt on each
 * successful status result. Playback goes through the base fragment's playVideo and stopPlayback.
 * The fragment keeps the player and thumbnail views of the row being played, so any scroll can
 * stop playback and restore the thumbnail. A floating button jumps to the last row and is visible
 * only while the list can still scroll down.
 */
package com.alsania.android.presentation.feature.engage

import android.content.Context
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.ConfigReader
import app.event.Result
import app.ui.util.ErrorToast
import app.view.ext.setVisible
import com.alsania.android.presentation.feature.engage.EngageItem.Role as EngageRole
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dravovo.americafirst.R

class VolunteerTypeFragment : BasePlayerFragment(R.layout.fragment_volunteer_type_list), VolunteerAdapter.OnVolunteerClickListener {

    private var recyclerView: RecyclerView? = null
    private var adapter: VolunteerAdapter? = null
    private var viewModel: VolunteerViewModel? = null
    private var fab: FloatingActionButton? = null
    /**
     * Non-null only between a video tap and the next stopVideo call, together with playerView.
     */
    private var thumbnailView: View? = null
    private var playerView: PlayerView? = null

    /**
     * The order here, not the enum order, sets the display order: a blank top row, the video row,
     * then nine role rows, eleven rows in all. Each role's flag is true when its titleKey is in
     * volunteerRoles. For example, a list holding only "make_calls" turns on just the MAKE_CALLS
     * row.
     */
    private fun createVolunteerItems(volunteerRoles: List<String>) : List<EngageItem> {
        return listOf(
            EngageItem.EmptyItem,
            EngageItem.VideoItem(R.drawable.thumbnail_brad, ConfigReader.getEngageConfig().landingVideo),
            EngageItem.RoleItem(
                EngageRole.DIGITAL_ACTIVIST,
                R.drawable.ic_digital,
                getString(R.string.volunteer_type_title_8),
                volunteerRoles.contains(EngageRole.DIGITAL_ACTIVIST.titleKey)
            ),
            EngageItem.RoleItem(
                EngageRole.MAKE_CALLS,
                R.drawable.ic_trumptalk,
                getString(R.string.volunteer_type_title_2),
                volunteerRoles.contains(EngageRole.MAKE_CALLS.titleKey)
            ),
            EngageItem.RoleItem(
                EngageRole.KNOCK_DOORS,
                R.drawable.ic_knock,
                getString(R.string.volunteer_type_title_3),
                volunteerRoles.contains(EngageRole.KNOCK_DOORS.titleKey)
            ),
            EngageItem.RoleItem(
                EngageRole.REGISTER_VOTERS,
                R.drawable.ic_voteregister,
                getString(R.string.volunteer_type_title_4),
                volunteerRoles.contains(EngageRole.REGISTER_VOTERS.titleKey)
            ),
            EngageItem.RoleItem(
                EngageRole.HOST_MEETUP,
                R.drawable.ic_neighborhood,
                getString(R.string.volunteer_type_title_5),
                volunteerRoles.contains(EngageRole.HOST_MEETUP.titleKey)
            ),
            EngageItem.RoleItem(
                EngageRole.BUNDLER,
                R.drawable.ic_bundler,
                getString(R.string.volunteer_type_title_9),
                volunteerRoles.contains(EngageRole.BUNDLER.titleKey)
            ),
            EngageItem.RoleItem(
                EngageRole.TEAM_LEADER,
                R.drawable.ic_supervolunteer,
                getString(R.string.volunteer_type_title_1),
                volunteerRoles.contains(EngageRole.TEAM_LEADER.titleKey)
            ),
            EngageItem.RoleItem(
                EngageRole.FELLOW,
                R.drawable.ic_fellow,
                getString(R.string.volunteer_type_title_7),
                volunteerRoles.contains(EngageRole.FELLOW.titleKey)
            ),
            EngageItem.RoleItem(
                EngageRole.ELECTION_DAY_TEAM,
                R.drawable.ic_election,
                getString(R.string.volunteer_type_title_6),
                volunteerRoles.contains(EngageRole.ELECTION_DAY_TEAM.titleKey)
            )
        )
    }


    // Rebuilds the list whenever the volunteer status loads successfully
    private fun observeVolunteerStatus() {
        // Bound to viewLifecycleOwner, so the observer goes away with the view and each
        // onViewCreated registers exactly one new one.
        viewModel?.volunteerStatus?.observe(
            viewLifecycleOwner,
            object : Observer<Result<List<String>>?> {
                override fun onChanged(result: Result<List<String>>?) {
                    // Any result other than Success, null included, leaves the current rows as
                    // they are.
                    when (result) {
                        is Result.Success -> {
                            adapter?.setItems(createVolunteerItems(result.data))
                        }
                        else -> {
                        }
                    }
                }
            }
        )
    }

    // Shown when there is no video URL to play
    private fun showErrorToast() {
        // Nothing is shown when the fragment is detached and has no context.
        context?.let {
            ErrorToast.createError404Toast(it, layoutInflater).show()
        }
    }

    // Stops playback and shows the thumbnail again
    private fun stopVideo() {
        // Restoring visibility and then clearing both references means later calls, such as the
        // ones on every scroll event, only call stopPlayback and touch no views.
        stopPlayback()
        thumbnailView?.setVisible(true)
        thumbnailView = null
        playerView?.setVisible(false)
        playerView = null
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

        // Pairs with onAttach, which fetches the view model again on the next attach.
        viewModel = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity?.also {
            // Scoped to the activity, so the loaded status outlives this fragment's view and
            // instance.
            viewModel = ViewModelProviders.of(it, VolunteerViewModel.ViewModelFactory(it.application))[VolunteerViewModel::class.java]
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val frame = view.findViewById<FrameLayout>(R.id.frame)
        // Starts with every role off so the rows render before the status arrives.
        adapter = VolunteerAdapter(createVolunteerItems(emptyList()), this)
        recyclerView = view.findViewById<RecyclerView?>(R.id.rvlist)?.apply {
            adapter = this@VolunteerTypeFragment.adapter
            layoutManager = LinearLayoutManager(context)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Any scroll movement, however small, stops the video and brings its thumbnail
                    // back.
                    stopVideo()

                    // Animates the fab's show or hide change within the frame.
                    TransitionManager.beginDelayedTransition(frame)
                    // canScrollVertically(1) turns false at the bottom, so the fab hides once the
                    // last row is reachable.
                    fab?.setVisible(recyclerView.canScrollVertically(1))
                }
            })
        }
        fab = view.findViewById<FloatingActionButton?>(R.id.fab)?.apply {
            setOnClickListener {
                // With eleven rows this targets index 10; when there is no adapter it falls back
                // to 0.
                val indexOfLastItem = adapter?.let { it.itemCount - 1 } ?: 0
                recyclerView?.smoothScrollToPosition(indexOfLastItem)
            }
        }
        // Fetches only when nothing is cached or the last attempt failed, so coming back to the
        // screen reuses a successful result.
        if (viewModel?.volunteerStatus?.value == null || viewModel?.volunteerStatus?.value is Result.Error) {
            viewModel?.requestVolunteerStatus()
        }
        // Registered after the request; a value that is already cached reaches the observer once
        // the view lifecycle is started.
        observeVolunteerStatus()
    }

    override fun onItemClick(item: EngageItem.RoleItem) {
        when (item.type) {
            // The digital activist role has its own screen; every other role shares
            // VolunteerDetailFragment, built from the role.
            EngageRole.DIGITAL_ACTIVIST -> {
                activity?.apply {
                    // Added over android.R.id.content and put on the back stack, so Back removes
                    // it and shows this list again underneath.
                    supportFragmentManager?.beginTransaction()
                        ?.setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_right,
                            R.anim.slide_in_right,
                            R.anim.slide_out_right
                        )
                        ?.add(android.R.id.content, DigitalActivistFragment())
                        ?.addToBackStack(null)
                        ?.commit()
                }
            }
            else -> {
                activity?.apply {
                    supportFragmentManager?.beginTransaction()
                        ?.setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_right,
                            R.anim.slide_in_right,
                            R.anim.slide_out_right
                        )
                        ?.add(android.R.id.content, VolunteerDetailFragment.newInstance(item.type))
                        ?.addToBackStack(null)
                        ?.commit()
                }
            }
        }
    }

    /**
     * Stores the tapped row's views so that stopVideo can later undo the swap made here.
     */
    override fun onVideoClick(video: EngageItem.VideoItem, playerView: PlayerView, thumbnailView: View) {
        this.thumbnailView = thumbnailView
        this.playerView = playerView.apply {
            // INVISIBLE keeps the thumbnail's layout space, so the row does not change size when
            // the player takes its place.
            thumbnailView.visibility = View.INVISIBLE
            visibility = View.VISIBLE
        }
        // With an empty URL the player view stays visible while a not-found toast is shown; the
        // next scroll restores the thumbnail.
        if (video.videoUrl.isNotEmpty()) {
            playVideo(playerView, video.videoUrl)
        } else {
            showErrorToast()
        }
    }
}
