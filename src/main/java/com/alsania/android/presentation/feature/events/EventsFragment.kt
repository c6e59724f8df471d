/*
 * Shows the events screen: a header, a "View all" / "Near you" filter, a type-filter label and a
 * refreshable list of event cards built from EventsViewModel items. An activity-scoped
 * EventViewModel holds the events and runs register, check-in and cancel calls, and the
 * fragment-scoped EventsViewModel turns those events into list items, points text and active
 * filters. Card buttons call EventViewModel. A successful register or check-in opens
 * EventConfirmationActivity for a result, and a successful profile fetch pushes points and
 * refetches events. Choosing "Near you" runs the location-permission flow through PermissionHelper
 * and PermissionViewModel. onAttach must create the event view models before onViewCreated calls
 * setupViews and then observeViewModels.
 */
package com.alsania.android.presentation.feature.events

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.AnalyticsTracker
import app.analytics.screen.AnalyticsScreen
import app.data.ConfigReader
import app.data.UrlProvider
import app.dialog.AlertDialogFragment
import app.event.EventListItem as Event
import app.event.Result
import app.event.UserRepository
import app.event2.EventObserver
import app.extensions.clearItemDecorations
import app.extensions.getParentAs
import app.extensions.launchAppSettings
import app.extensions.launchMap
import app.extensions.launchUrl
import app.extensions.runDialogShow
import app.extensions.shareText
import app.feature.pastevents.ProfileFragment
import app.feature.pastevents.ProfileViewModel
import app.location.LocationViewModel
import app.permission.PermissionHelper
import app.permission.PermissionRationaleDialog
import app.permission.PermissionResult
import app.permission.PermissionViewModel
import app.resources.StringResources
import app.ui.util.ErrorToast
import com.alsania.android.presentation.core.widget.HeaderView
import com.alsania.android.presentation.core.widget.LoadingLogoView
import com.alsania.android.presentation.core.widget.SpacingItemDecoration
import com.alsania.android.presentation.core.widget.flexadapter.FlexAdapter
import com.alsania.android.presentation.core.widget.flexadapter.FlexItem
import com.alsania.android.presentation.core.widget.flexadapter.FlexViewHolder
import com.alsania.android.presentation.feature.events.eventcard.BannerLinkItem
import com.alsania.android.presentation.feature.events.eventcard.EventCardItem
import com.alsania.android.presentation.feature.events.eventcard.FeaturedEventTextItem
import com.alsania.android.presentation.feature.events.eventcard.HowToEarnRewardPointsLinkItem
import com.alsania.android.presentation.feature.events.eventcard.JoinTheMovementTextItem
import com.alsania.android.presentation.feature.events.eventcard.NoEventsMessageItem
import com.alsania.android.presentation.feature.home.HomeActivity
import com.alsania.android.presentation.feature.home.HomeScreen
import com.alsania.android.presentation.feature.share.ShareActivity
import com.alsania.android.presentation.feature.tickets.EventTicketsActivity
import com.dravovo.americafirst.R
import timber.log.Timber

/**
 * Child dialogs are shown on childFragmentManager and report back through these listener
 * interfaces, and each callback uses the dialog tag to tell which dialog answered.
 */
class EventsFragment : Fragment(),
  PermissionRationaleDialog.Listener,
  AlertDialogFragment.PositiveListener,
  AlertDialogFragment.NegativeListener,
  EventTypeFilterDialog.OnFiltersAppliedListener {

  companion object {
    /**
     * Bundle keys, used both for the fragment arguments and for the extras of the
     * cancel-confirmation dialog.
     */
    private const val ARG_EVENT_FILTER_TYPE = "ARG_EVENT_FILTER_TYPE"
    private const val ARG_EVENT_UUID = "ARG_EVENT_UUID"
    private const val ARG_IS_CANCEL_CHECK_IN = "ARG_IS_CANCEL_CHECK_IN"

    /**
     * Dialog tags, which onConfirm and onDeny compare to tell the dialogs apart.
     */
    private const val FRAG_TAG_PERMISSION_RATIONALE_DIALOG = "FRAG_TAG_PERMISSION_RATIONALE_DIALOG"
    private const val FRAG_TAG_PERMISSION_SETTINGS_DIALOG = "FRAG_TAG_PERMISSION_SETTINGS_DIALOG"
    private const val FRAG_TAG_CANCEL_CONFIRMATION_DIALOG = "FRAG_TAG_CANCEL_CONFIRMATION_DIALOG"

    /**
     * The permission request and the app-settings launch both use this code, so onActivityResult
     * treats a return from settings like a finished permission request.
     */
    private const val REQUEST_CODE_LOCATION_PERMISSION = 100
    private const val REQUEST_EVENT_CONFIRMATION = 200

    // result codes delivered by EventConfirmationActivity
    private const val RESULT_CODE_EVENT_ACTION = 100
    /**
     * These are compared only inside the REQUEST_EVENT_CONFIRMATION branch, so
     * RESULT_CODE_EVENT_ACTION sharing the value 100 with the permission request code causes no
     * clash.
     */
    private const val RESULT_CODE_OPEN_HOME = 101

    /**
     * Values of ARG_EVENT_FILTER_TYPE. setupViews maps 0 to "View all" and every other value to
     * "Near you".
     */
    private const val EVENT_FILTER_VIEW_ALL = 0
    private const val EVENT_FILTER_NEAR_YOU = 1

    /**
     * uuid may be null; onCreate stores it as initialEventUuid so the list scrolls once to that
     * event when it is first rendered.
     */
    fun newInstance(filterType: Int,
      uuid: String?): EventsFragment {
      return EventsFragment().apply {
        arguments = Bundle().apply {
          putInt(ARG_EVENT_FILTER_TYPE, filterType)
          putString(ARG_EVENT_UUID, uuid)
        }
      }
    }

    /**
     * Read from config on every access: 0 ("View all") when the flag is enabled, otherwise 1
     * ("Near you"). Used when the arguments carry no filter type.
     */
    val defaultFilterType: Int
      get() = if (ConfigReader.isFlagEnabled("eventsDefaultViewIsAll")) {
        EVENT_FILTER_VIEW_ALL
      } else {
        EVENT_FILTER_NEAR_YOU
      }

    val TAG: String = EventsFragment::class.java.simpleName
  }

  /**
   * Implemented by the parent. onAttach rejects any parent that is not HomeActivity.
   */
  interface EventsListener {

    fun onVolunteerFormClick()

    fun onMyRalliesClick()
  }

  // region Interfaces

  private var listener: EventsListener? = null

  /**
   * Held by the fragment rather than the view, and attached to each newly inflated RecyclerView in
   * setupViews.
   */
  private val adapter = FlexAdapter<FlexViewHolder>()

  // endregion

  // region Member variables

  private lateinit var permissionsHelper: PermissionHelper

  private lateinit var permissionsViewModel: PermissionViewModel

  private lateinit var locationViewModel: LocationViewModel

  private lateinit var profileViewModel: ProfileViewModel

  /**
   * Fragment-scoped and built in onAttach from EventViewModel's events LiveData. It supplies list
   * items, points text and active type filters.
   */
  private var eventListViewModel: EventsViewModel? = null

  /**
   * Activity-scoped, so the fetched events and the register/check-in streams are shared with the
   * activity and outlive this fragment. Set to null in onDestroy, which is why every use goes
   * through ?.
   */
  private var eventsViewModel: EventViewModel? = null

  private var userSession: UserRepository? = null

  /**
   * Only coarse location is requested. It is the single permission set that the permission flow
   * checks.
   */
  private val locationPermissions = listOf(Manifest.permission.ACCESS_COARSE_LOCATION)

  // endregion

  // region Views

  private var eventListView: RecyclerView? = null

  private var headerView: HeaderView? = null

  private var filterGroup: RadioGroup? = null

  private var viewAllRadioButton: RadioButton? = null

  private var loadingLogoView: LoadingLogoView? = null

  private var swipeRefreshLayout: SwipeRefreshLayout? = null

  private var filterTypeView: TextView? = null

  // endregion

  private var initialEventUuid: String? = null

  /**
   * Event whose "enter" action found no playable video. The events observer retries the video once
   * after the next fetch and then clears it.
   */
  private var pendingEventUuid: String? = null

  // region Lifecycle methods

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // getParentAs looks up a parent implementing EventsListener. Anything other than HomeActivity,
    // null included, makes attaching fail with an exception.
    listener = getParentAs(EventsListener::class.java)

    if (listener !is HomeActivity) {
      throw RuntimeException("a parent must implement FaqListener")
    }

    val userRepository = UserRepository.getInstance(context)

    userSession = userRepository

    // EventViewModel is obtained from the activity's store. Its observeEvents LiveData, the user
    // repository, StringResources and UrlProvider feed the factory for the fragment-scoped
    // EventsViewModel.
    with(requireActivity()) {
      EventViewModel.EventViewModelFactory(application).let { factory ->
        ViewModelProvider(this, factory).get(EventViewModel::class.java)
      }.also { viewModel ->
        viewModel.observeEvents().let { liveData ->
          EventsViewModel.EventsViewModelFactory(liveData,
              userRepository,
              StringResources,
              UrlProvider).let { factory ->
            ViewModelProvider(this@EventsFragment, factory).get(
                EventsViewModel::class.java)
          }
        }.also { listViewModel ->
          eventListViewModel = listViewModel
        }
      }.also { viewModel ->
        viewModel.observeEvents().value.let { result ->
          if (result == null || result is Result.Error) {
            // Reached only when the shared LiveData has no value yet or holds an error. A cached
            // Success is reused, so reattaching does not refetch.
            viewModel.fetchEvents()
          }
        }
      }.also { viewModel ->
        eventsViewModel = viewModel
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The permission, location and profile view models are all scoped to this fragment through
    // ViewModelProvider(this, ...).
    permissionsViewModel = ViewModelProvider(this,
        PermissionViewModel.Factory()).get(
        PermissionViewModel::class.java)

    with(requireActivity().application) {
      ViewModelProvider(this@EventsFragment,
          LocationViewModel.Factory(this)).get(
          LocationViewModel::class.java)
    }.also { viewModel ->
      locationViewModel = viewModel
    }

    ProfileViewModel.ProfileViewModelFactory(requireActivity().application).let { factory ->
      ViewModelProvider(this,
          factory).get(
          ProfileViewModel::class.java)
    }.also { viewModel ->
      profileViewModel = viewModel
    }

    permissionsHelper = PermissionHelper.create(this)

    // Turns helper outcomes into PermissionViewModel posts that the permission observer in
    // observeViewModels handles. A helper denial is posted as never-ask-again and a rationale
    // request as denied, so the observer shows the settings dialog for the first and falls back to
    // "View all" for the second.
    permissionsHelper.setCallback(object : PermissionHelper.Callback {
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

    // The uuid may be absent, which leaves initialEventUuid null and the first render scrolled to
    // the top.
    arguments?.getString(ARG_EVENT_UUID).let { eventUuid ->
      initialEventUuid = eventUuid
    }
  }

  override fun onCreateView(inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?): View? {
    // Inflated without attaching, since the fragment manager adds the returned view to the
    // container.
    return inflater.inflate(R.layout.fragment_events, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // setupViews assigns the view fields before observeViewModels registers the observers that
    // write into them.
    setupViews(view)

    observeViewModels()

    AnalyticsTracker.trackScreen(AnalyticsScreen.Events)
  }

  /**
   * Only drops references. The view models themselves stay owned by their ViewModelProvider
   * stores.
   */
  override fun onDestroy() {
    super.onDestroy()

    listener = null

    eventsViewModel = null

    eventListViewModel = null

    userSession = null
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    when (requestCode) {
      // Returning from app settings, which was launched with this code, posts a rationale event.
      // Its observer starts location updates if permission is now granted and otherwise selects
      // "View all".
      REQUEST_CODE_LOCATION_PERMISSION -> {
        permissionsViewModel.postRationale()
      }

      REQUEST_EVENT_CONFIRMATION -> {
        // The profile is refreshed after any confirmation result. A successful fetch then
        // refetches the events, so the cards show the new registration state.
        refreshProfile()

        when (resultCode) {
          RESULT_CODE_EVENT_ACTION -> {
            // The reward type extra must be non-blank before the action is forwarded. The uuid may
            // be null and is passed on as is.
            data?.let { intent ->
              val eventClassName = intent.getStringExtra(EventConfirmationActivity.rewardTypeKey)
              val eventUuid = intent.getStringExtra(EventConfirmationActivity.eventUuidKey)

              if (!eventClassName.isNullOrBlank()) {
                recordEventAction(eventClassName, eventUuid)
              }
            }
          }

          RESULT_CODE_OPEN_HOME -> {
            navigateToHome()
          }
        }
      }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    // The helper matches the request code and calls back onGranted, onDenied or
    // onRationaleRequired.
    permissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  // endregion

  // region Interface implementations

  override fun onAccepted(permissions: List<String>) {
    // The user agreed in the rationale dialog, so the system permission request is made with the
    // location request code.
    requestPermissions(permissions)
  }

  override fun onRejected() {
    // Checking "View all" fires the radio-group listener, which applies AllEventsFilter and
    // restyles the buttons.
    selectViewAllFilter()
  }

  override fun onConfirm(tag: String?,
    extras: Bundle?) {
    // Dispatched by tag. Unknown or null tags are ignored.
    when (tag) {
      FRAG_TAG_PERMISSION_SETTINGS_DIALOG -> {
        launchAppSettings(REQUEST_CODE_LOCATION_PERMISSION)
      }

      FRAG_TAG_CANCEL_CONFIRMATION_DIALOG -> {
        extras?.let {
          with(extras.getString(ARG_EVENT_UUID) ?: "") {
            // The uuid and check-in flag come from the Bundle built in
            // showCancelConfirmationDialog. A missing flag reads as false and cancels a
            // registration. The results arrive through observeCancelCheckIn or
            // observeCancelRegistration.
            val isCheckIn = extras.getBoolean(ARG_IS_CANCEL_CHECK_IN, false)

            if (isCheckIn) {
              eventsViewModel?.cancelCheckIn(this)
            } else {
              eventsViewModel?.cancelRegistration(this)
            }
          }
        }
      }
    }
  }

  override fun onDeny(tag: String?,
    extras: Bundle?) {
    // Only a denial in the settings dialog has an effect, switching to "View all". Declining a
    // cancellation leaves everything as it was.
    when (tag) {
      FRAG_TAG_PERMISSION_SETTINGS_DIALOG -> {
        selectViewAllFilter()
      }
    }
  }

  override fun onFiltersApplied(filters: Set<Event.EventCategory>) {
    // The EventsViewModel applies the set, and its activeFilters LiveData then updates the label
    // through updateFilterLabel.
    eventListViewModel?.setFilters(filters)
  }

  // endregion

  // region Private methods

  private fun setupViews(view: View) {
    // Without a context, the list, filters, header and spinner are not set up. The swipe container
    // and the filter label below are wired anyway.
    context?.let { ctx ->
      eventListView = view.findViewById<RecyclerView?>(R.id.rvEventList)?.also { listView ->
        with(listView) {
          adapter = this@EventsFragment.adapter

          layoutManager = LinearLayoutManager(ctx,
              RecyclerView.VERTICAL,
              false)

          // Clearing existing decorations first leaves exactly one spacing decoration, sized by
          // default_padding.
          clearItemDecorations()

          addItemDecoration(SpacingItemDecoration(spacing = R.dimen.default_padding.let { id ->
            resources.getDimensionPixelSize(id)
          }))
        }
      }

      // For "Near you", granted permission starts location updates. Otherwise a non-empty set of
      // ungranted permissions shows the rationale dialog, and only an empty one requests directly.
      // In every case the button styles are refreshed afterwards.
      filterGroup = view.findViewById<RadioGroup?>(R.id.rgEventFilters)?.also { radioGroup ->
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
          when (checkedId) {
            R.id.rbEventFilterNearYou -> {
              if (permissionsHelper.areAllGranted(locationPermissions)) {
                this@EventsFragment.requestLocationUpdates()
              } else {
                if (permissionsHelper.filterUngranted(locationPermissions).isNotEmpty()) {
                  this@EventsFragment.showLocationRationaleDialog()
                } else {
                  this@EventsFragment.requestPermissions(locationPermissions)
                }
              }
            }

            R.id.rbEventFilterViewAll -> {
              eventListViewModel?.setFilter(EventsViewModel.EventsFilter.AllEventsFilter)
            }
          }

          this@EventsFragment.updateFilterButtonStyles(radioGroup)
        }
      }

      // The listener above is already attached, so checking the initial button below fires it and
      // applies the starting filter, which for "Near you" can start the permission flow right
      // away.
      val defaultType = defaultFilterType

      // A null arguments Bundle or a missing key falls back to defaultFilterType. For example,
      // argument 0 checks "View all", while 1 or any other value checks "Near you".
      with(
        arguments?.getInt(ARG_EVENT_FILTER_TYPE, defaultType) ?: defaultType
      ) {
        when (this) {
          EVENT_FILTER_VIEW_ALL -> {
            view.findViewById<RadioButton?>(R.id.rbEventFilterViewAll)
          }

          else -> {
            view.findViewById<RadioButton?>(R.id.rbEventFilterNearYou)
          }
        }?.also { filterView ->
          filterView.isChecked = true
        }
      }

      viewAllRadioButton = view.findViewById<RadioButton?>(R.id.rbEventFilterViewAll)

      // Header actions: share opens ShareActivity, contribute opens the donate URL, tickets opens
      // EventTicketsActivity with no uuid, and points calls onMyRalliesClick.
      headerView = view.findViewById<HeaderView?>(R.id.header)?.also { header ->
        with(header) {
          setAttributes(buildHeaderConfig(ctx))

          setOnPrimaryActionItemClickListener {
            this@EventsFragment.context?.let { nonNullContext ->
              startActivity(
                  ShareActivity.createIntent(context = nonNullContext)
              )
            }
          }

          setOnSecondaryActionItemClickListener {
            header.context?.launchUrl(UrlProvider.getDonateUrl())
          }

          setOnTertiaryActionItemClickListener {
            header.context?.let { headerContext ->
              headerContext.startActivity(EventTicketsActivity.createIntent(eventUuid = null,
                  context = headerContext))
            }
          }

          // The ticket action stays hidden until an events Success reports that tickets are
          // available.
          setTertiaryActionItemVisible(false)

          setOnPointsActionItemClickListener {
            listener?.onMyRalliesClick()
          }
        }
      }

      // The spinner stays visible until the first list of items arrives.
      loadingLogoView = view.findViewById<LoadingLogoView?>(R.id.loading_spinner)?.also { spinner ->
        spinner.apply { visibility = View.VISIBLE }
      }
    }

    swipeRefreshLayout = view.findViewById<SwipeRefreshLayout?>(R.id.swipeContainer)?.also { container ->
      with(container) {
        setColorSchemeResources(R.color.colorPrimary,
            R.color.blue)

        // A pull refreshes the profile. A successful profile fetch refetches the events, and the
        // items observer then turns the refreshing indicator off.
        setOnRefreshListener {
          with(this) {
            isRefreshing = true

            refreshProfile()
          }
        }
      }
    }

    filterTypeView = view.findViewById<TextView?>(R.id.tv_event_type_filter)?.also { filterView ->
      filterView.setOnClickListener {
        // The dialog is seeded with the currently active filters, or with an empty set before any
        // have been emitted.
        eventListViewModel?.activeFilters?.value.let { filters ->
          EventTypeFilterDialog.newInstance(filters ?: emptySet()).also { dialog ->
            dialog.show(this@EventsFragment.childFragmentManager, null)
          }
        }
      }
    }
  }

  /**
   * Positional attributes for HeaderView. The points label starts formatted with "0" until the
   * pointsText observer calls setPoints.
   */
  private fun buildHeaderConfig(context: Context): HeaderView.Attributes {
    val red = ContextCompat.getColor(context,
        R.color.red)

    return HeaderView.Attributes(
        HeaderView.Icon(resId = R.drawable.logo_condensed,
            height = context.resources.getDimensionPixelSize(R.dimen.header_logo_height),
            clickable = false),
        context.getString(R.string.header_events),
        red,
        context.getString(R.string.header_points_label,
            "0"),
        red,
        HeaderView.ActionItem(HeaderView.Icon(resId = R.drawable.ic_share,
            tintColor = red)),
        HeaderView.ActionItem(HeaderView.Icon(resId = R.drawable.ic_contribute,
            tintColor = red)),
        HeaderView.ActionItem(HeaderView.Icon(resId = R.drawable.ic_ticket,
            tintColor = red)))
  }

  /**
   * Each RadioButton child gets the selected style when its id equals the group's checked id and
   * the unselected style otherwise. Other child types are skipped.
   */
  private fun updateFilterButtonStyles(radioGroup: RadioGroup) {
    (0 until radioGroup.childCount).map { index ->
      radioGroup.getChildAt(index)
    }.filterIsInstance<RadioButton>().forEach { radioButton ->
      with(radioButton) {
        val style = when (id) {
          radioGroup.checkedRadioButtonId -> {
            R.style.App_Events_Button_EventFilter_Selected
          }

          else -> {
            R.style.App_Events_Button_EventFilter_Unselected
          }
        }

        setTextAppearance(style)
      }
    }
  }

  /**
   * Maps each view-model item to one FlexItem, in order, and submits the list. scrollIndex starts
   * at 0, so the list returns to the top unless this pass matches initialEventUuid.
   */
  private fun renderEventItems(items: List<EventsViewModel.EventListItem>) {
    val viewItems = mutableListOf<FlexItem<*>>()

    var scrollIndex = 0

    items.forEachIndexed { index, viewItem ->
      with(viewItem) {
        when (this) {
          is EventsViewModel.EventListItem.Event -> {
            // Card callbacks route to EventViewModel, to launchers or to the parent. URL actions
            // with a blank URL are ignored.
            EventCardItem(item = this,
                onActionButtonClick = { action ->
                  when (action) {
                    is EventCardItem.EventCardAction.LaunchUrl -> {
                      action.url.also { url ->
                        if (url.isNotBlank()) {
                          context?.let { context ->
                            context.launchUrl(url)
                          }
                        }
                      }
                    }

                    is EventCardItem.EventCardAction.Register -> {
                      // The outcome comes back through observeRegistration, or observeCheckIn for
                      // check-in, and a Success carrying a uuid opens EventConfirmationActivity.
                      eventsViewModel?.register(action.eventUuid)
                    }

                    is EventCardItem.EventCardAction.CheckIn -> {
                      eventsViewModel?.checkIn(action.eventUuid)
                    }

                    is EventCardItem.EventCardAction.ViewTicket -> {
                      context?.let { nonNullContext ->
                        EventTicketsActivity.createIntent(eventUuid = event.uuid,
                            context = nonNullContext).also { intent ->
                          startActivity(intent)
                        }
                      }
                    }

                    is EventCardItem.EventCardAction.EnterEvent -> {
                      // When no video can be played, the uuid is parked, the spinner is shown and
                      // the profile is refreshed. The events fetch that follows lets the events
                      // observer try the video again.
                      tryOpenWebVideo(event).also { isOpen ->
                        if (!isOpen) {
                          pendingEventUuid = event.uuid

                          loadingLogoView?.isVisible = true

                          refreshProfile()
                        }
                      }
                    }
                    else -> Unit
                  }
                },
                onGetDirectionsClick = { address ->
                  address.also { locationAddress ->
                    context?.let { context ->
                      context.launchMap(locationAddress)
                    }
                  }
                },
                onCancelActionClick = { action ->
                  when (action) {
                    is EventCardItem.EventCardAction.CancelCheckIn -> {
                      // Cancelling goes through a confirmation dialog, and onConfirm performs the
                      // actual call.
                      showCancelConfirmationDialog(isCheckIn = true,
                          eventUuid = action.eventUuid)
                    }

                    is EventCardItem.EventCardAction.CancelRegistration -> {
                      showCancelConfirmationDialog(isCheckIn = false,
                          eventUuid = action.eventUuid)
                    }
                    else -> Unit
                  }
                },
                onRedeemReward = { event, option ->
                  recordEventAction(option.className, event?.uuid)
                },
                onEarnMorePoints = {
                  navigateToHome()
                },
                onShareEvent = { event ->
                  with(event) {
                    val eventText = if (locationName.isNotEmpty()) {
                      shareCheckinText + " " + locationName
                    } else {
                      shareCheckinText
                    }

                    getString(R.string.events_share_event_fmt,
                        eventText).also { message ->
                      activity?.shareText(message)
                    }
                  }
                },
                onShowFaq = {
                  (listener as? HomeActivity)?.onFaqClick()
                }).also { item ->
              viewItems += item
            }

            // Matches only once, because the uuid is cleared. If the event sits at index 4,
            // scrollIndex becomes 4 for this render and later renders go back to 0.
            if (!initialEventUuid.isNullOrBlank() && initialEventUuid == event.uuid) {
              scrollIndex = index

              initialEventUuid = null
            }
          }

          is EventsViewModel.EventListItem.BannerLink -> {
            // Banner buttons either open a non-blank URL or delegate to the parent listener. Other
            // actions are ignored.
            BannerLinkItem(item = this,
                onButtonClick = { link ->
                  link.also { eventLink ->
                    when (eventLink.action) {
                      EventsViewModel.EventAction.LAUNCH_URL -> {
                        eventLink.url.also { url ->
                          if (url.isNotBlank()) {
                            context?.let { context ->
                              context.launchUrl(url)
                            }
                          }
                        }
                      }

                      EventsViewModel.EventAction.VIEW_MY_RALLIES -> {
                        listener?.onMyRalliesClick()
                      }

                      EventsViewModel.EventAction.OPEN_VOLUNTEER_FORM -> {
                        listener?.onVolunteerFormClick()
                      }

                      else -> {}
                    }
                  }
                }).also { item ->
              viewItems += item
            }
          }

          is EventsViewModel.EventListItem.NoEventsMessage -> {
            NoEventsMessageItem(item = this).also { item ->
              viewItems += item
            }
          }

          is EventsViewModel.EventListItem.EventsHeader -> {
            FeaturedEventTextItem().also { item ->
              viewItems += item
            }
          }

          is EventsViewModel.EventListItem.SpacerItem -> {
            JoinTheMovementTextItem().also { item ->
              viewItems += item
            }
          }

          is EventsViewModel.EventListItem.DividerItem -> {
            HowToEarnRewardPointsLinkItem(onClick = {
              navigateToHome()
            }).also { item ->
              viewItems += item
            }
          }
          else -> Unit
        }
      }
    }

    // The scroll runs in the commit callback, after the diff has been applied, so the target
    // position exists in the adapter.
    adapter.submitList(viewItems, Runnable {
      (eventListView?.layoutManager as? LinearLayoutManager)?.also { layoutManager ->
        layoutManager.scrollToPositionWithOffset(scrollIndex, 0)
      }
    })
  }

  private fun isNearYouSelected(): Boolean {
    // Returns false when the radio group was not found, for example when setupViews had no
    // context.
    return filterGroup?.let { radioGroup ->
      radioGroup.checkedRadioButtonId == R.id.rbEventFilterNearYou
    } ?: false
  }

  private fun navigateToHome() {
    // Does nothing if no parent implements HomeScreen.
    getParentAs(HomeScreen::class.java)?.openHome()
  }

  private fun requestPermissions(permissions: List<String>) {
    // Always uses the location request code, which onRequestPermissionsResult hands to the helper.
    permissionsHelper.requestPermissions(permissions,
        REQUEST_CODE_LOCATION_PERMISSION)
  }

  private fun updateFilterLabel(filters: Set<Event.EventCategory>) {
    // An empty set shows the plain label. Otherwise the count is formatted in, for example 2
    // filters gives events_filter_fmt with 2.
    if (filters.isEmpty()) {
      filterTypeView?.setText(R.string.events_filter)
    } else {
      filterTypeView?.text = getString(R.string.events_filter_fmt,
          filters.size)
    }
  }

  /**
   * A successful fetch is observed in observeViewModels, which updates points and refetches the
   * events.
   */
  fun refreshProfile() {
    profileViewModel.fetchProfile()
  }

  private fun requestLocationUpdates() {
    // The observer is attached before refresh, so the next location value reaches an active
    // observer.
    checkLocationPermission()

    locationViewModel.refresh()
  }

  private fun checkLocationPermission() {
    permissionsHelper.also { helper ->
      if (helper.areAllGranted(locationPermissions) && isNearYouSelected()) {
        // hasObservers keeps a second observer from being added on repeated calls. Each location
        // is applied only while "Near you" is still checked, so a late fix cannot override "View
        // all".
        if (!locationViewModel.getLocationData().hasObservers()) {
          locationViewModel.getLocationData().observe(viewLifecycleOwner,
              Observer { location ->
                if (isNearYouSelected()) {
                  eventListViewModel?.setFilter(EventsViewModel.EventsFilter.Nearby(location))
                }
              })
        }
      }
    }
  }

  private fun showYouTubeUrlOrError() {
    // Uses the configured error text when it is non-empty and the generic error toast otherwise.
    ConfigReader.getErrorMessage("invalidYouTubeUrl").also { message ->
      if (message.isNotEmpty()) {
        showMessageDialog(message)
      } else {
        showDefaultDialog()
      }
    }
  }

  /**
   * Shown as an error toast, which is skipped when there is no context.
   */
  private fun showMessageDialog(message: String) {
    context?.let { context ->
      ErrorToast.createErrorToast(context,
          layoutInflater,
          message).show()
    }
  }

  private fun showDefaultDialog() {
    context?.let { context ->
      ErrorToast.createError404Toast(context, layoutInflater)
    }?.show()
  }

  private fun showLocationRationaleDialog() {
    // Tagged with FRAG_TAG_PERMISSION_RATIONALE_DIALOG. The answer comes back through the
    // PermissionRationaleDialog.Listener callbacks onAccepted and onRejected.
    activity?.runDialogShow {
      PermissionRationaleDialog.newInstance(
          title = getString(R.string.location_permission_rationale_dialog_title,
              getString(R.string.app_name)),
          message = getString(R.string.location_permission_rationale_dialog_message),
          positiveButton = getString(R.string.location_permission_rationale_dialog_positive_button),
          negativeButton = getString(R.string.location_permission_rationale_dialog_negative_button),
          permissions = locationPermissions).also { dialog ->
        dialog.show(this@EventsFragment.childFragmentManager,
            FRAG_TAG_PERMISSION_RATIONALE_DIALOG)
      }
    }
  }

  private fun showLocationSettingsDialog() {
    // Tagged so that onConfirm launches app settings with the location request code and onDeny
    // selects "View all".
    activity?.runDialogShow {
      AlertDialogFragment.Factory.newInstance(
          title = getString(R.string.location_permission_settings_dialog_title,
              getString(R.string.app_name)),
          message = getString(R.string.location_permission_settings_dialog_message),
          positiveButton = getString(R.string.location_permission_settings_dialog_positive_button),
          negativeButton = getString(R.string.location_permission_settings_dialog_negative_button))
          .show(this@EventsFragment.childFragmentManager,
              FRAG_TAG_PERMISSION_SETTINGS_DIALOG)
    }
  }

  private fun showCancelConfirmationDialog(isCheckIn: Boolean,
    eventUuid: String) {
    activity?.runDialogShow {
      // Inside with, this is the tag string, which becomes the dialog tag that onConfirm matches.
      with(FRAG_TAG_CANCEL_CONFIRMATION_DIALOG) {
        AlertDialogFragment.Factory.newInstance(
            title = getString(
                if (isCheckIn) {
                  R.string.event_cancel_confirmation_dialog_title_check_in
                } else {
                  R.string.event_cancel_confirmation_dialog_title_registration
                }
            ),
            message = getString(
                if (isCheckIn) {
                  R.string.event_cancel_confirmation_dialog_message_check_in
                } else {
                  R.string.event_cancel_confirmation_dialog_message_registration
                }
            ),
            positiveButton = getString(R.string.event_cancel_confirmation_dialog_positive_button),
            negativeButton = getString(R.string.event_cancel_confirmation_dialog_negative_button),
            data = Bundle().apply {
              putBoolean(ARG_IS_CANCEL_CHECK_IN,
                  isCheckIn)
              putString(ARG_EVENT_UUID,
                  eventUuid)
            }).show(this@EventsFragment.childFragmentManager,
            this)
      }
    }
  }

  private fun openEventConfirmation(
    eventUuid: String,
    isVolunteer: Boolean) {
    // The event may not be found, in which case isVirtualEvent is false.
    val event = eventsViewModel?.getEventByUuid(eventUuid)

    // isVolunteer is true for check-in responses and false for registrations. The result returns
    // to onActivityResult under REQUEST_EVENT_CONFIRMATION.
    context?.let { context ->
      EventConfirmationActivity.createIntent(context = context,
          eventUuid = eventUuid,
          isCheckIn = isVolunteer,
          isVirtualEvent = event?.isVirtual ?: false)
    }?.also { intent ->
      startActivityForResult(intent, REQUEST_EVENT_CONFIRMATION)
    }
  }

  private fun selectViewAllFilter() {
    // Checking the button fires the radio-group listener, which switches to AllEventsFilter.
    viewAllRadioButton?.also { radioButton ->
      radioButton.isChecked = true
    }
  }

  private fun tryOpenWebVideo(event: Event): Boolean {
    with(event) {
      // Returns true whenever isVideoPlayable is set, even when the activity could not be started
      // for lack of a context. A missing video URL is passed as an empty string.
      if (isVideoPlayable) {
        with(video?.url ?: "") {
          context?.let { context ->
            context.startActivity(EventWebVideoActivity.createIntent(context = context,
                embeddedVideoUrl = this))
          }
        }

        return true
      }
    }

    return false
  }

  private fun recordEventAction(eventClassName: String,
    eventUuid: String?) {
    // The reward is passed to a parent implementing ProfileFragment.ProfileListener, and dropped
    // when there is none.
    getParentAs(ProfileFragment.ProfileListener::class.java)?.also { listener ->
      listener.onRewardSelected(eventClassName,
          eventUuid)
    }
  }

  private fun handleResponse(result: Result<*>) {
    // Used for cancel results. Success refreshes the profile, which in turn refetches the events.
    if (result is Result.Error) {
      handleErrorResponse(result)
    } else {
      refreshProfile()
    }
  }

  private fun handleLinkResponse(result: Result<*>,
    isVolunteer: Boolean) {
    if (result is Result.Error) {
      handleErrorResponse(result)
    } else {
      // Success data must be a non-blank String uuid before confirmation opens. Other data is
      // ignored, and a result that is neither Success nor Error is only logged.
      if (result is Result.Success<*>) {
        (result.data as? String)?.also { eventUuid ->
          if (eventUuid.isNotBlank()) {
            openEventConfirmation(eventUuid, isVolunteer)
          }
        }
      } else {
        Timber.e("Unknown result!")
      }
    }
  }

  private fun handleErrorResponse(response: Result.Error<*>) {
    val statusCode = response.statusCode
    val detailMessage = response.detailMessage

    // A detail message is shown only with status 200 and non-empty text. For example, status 500,
    // or status 200 with no detail, gives the generic toast.
    if (statusCode == 200 && !detailMessage.isNullOrEmpty()) {
      showMessageDialog(detailMessage)
    } else {
      showDefaultDialog()
    }
  }

  private fun observeViewModels() {
    // Every observer here is bound to viewLifecycleOwner, so it is removed when the view is
    // destroyed and added again on the next onViewCreated.
    eventsViewModel?.also { viewModel ->
      viewModel.observeEvents().also { orders ->
        orders.observe(viewLifecycleOwner,
            Observer { result ->
              if (result is Result.Success<*>) {
                // On every Success, the ticket action's visibility is updated from
                // isTicketAvailable, which defaults to hidden when the view model is gone.
                headerView?.setTertiaryActionItemVisible(eventsViewModel?.isTicketAvailable() ?: false)

                pendingEventUuid?.also { uuid ->
                  pendingEventUuid = null

                  eventsViewModel?.getEventByUuid(uuid)?.also { event ->
                    if (!tryOpenWebVideo(event)) {
                      showYouTubeUrlOrError()
                    }
                  }
                }
              }

              if (result is Result.Error) {
                // A failed fetch while an "enter" action is parked shows the video error.
                // Otherwise the status-200 rule of handleErrorResponse is applied to
                // errorResponseCode and message.
                if (pendingEventUuid != null) {
                  showYouTubeUrlOrError()

                  pendingEventUuid = null
                } else {
                  val responseCode = result.errorResponseCode
                  val message = result.message

                  if (responseCode == 200 && !message.isNullOrEmpty()) {
                    showMessageDialog(message)
                  } else {
                    showDefaultDialog()
                  }
                }
              }
            })
      }
    }

    eventListViewModel?.also { viewModel ->
      viewModel.items.also { items ->
        items.observe(viewLifecycleOwner,
            Observer<List<EventsViewModel.EventListItem>> { eventItems ->
              renderEventItems(eventItems)

              loadingLogoView?.also { view ->
                view.hide()
              }

              swipeRefreshLayout?.isRefreshing = false

              eventListView?.also { view ->
                view.isVisible = true
              }
            })
      }

      viewModel.pointsText.also { points ->
        points.observe(viewLifecycleOwner,
            Observer<String> { pointsText ->
              headerView?.setPoints(pointsText)
            })
      }
    }

    permissionsViewModel.getResult().also { result ->
      result.observe(viewLifecycleOwner,
          Observer<PermissionResult> { permissionResult ->
            with(permissionResult) {
              // Granted starts location updates, never-ask-again offers app settings, and any
              // other outcome falls back to "View all".
              when (this) {
                is PermissionResult.Granted -> {
                  requestLocationUpdates()
                }

                is PermissionResult.NeverAskAgain -> {
                  showLocationSettingsDialog()
                }

                else -> {
                  selectViewAllFilter()
                }
              }
            }
          })
    }

    permissionsViewModel.getRationaleEvent().also { rationaleEvent ->
      rationaleEvent.observe(viewLifecycleOwner,
          EventObserver {
            // Fired after returning from app settings: permission granted now starts location
            // updates, otherwise "View all" is selected.
            if (permissionsHelper.areAllGranted(locationPermissions)) {
              requestLocationUpdates()
            } else {
              selectViewAllFilter()
            }
          })
    }

    // Both cancel streams are one-shot events and share handleResponse.
    eventsViewModel?.observeCancelCheckIn()?.also {
      it.observe(viewLifecycleOwner,
          EventObserver { result ->
            handleResponse(result)
          })
    }

    eventsViewModel?.observeCancelRegistration()?.also {
      it.observe(viewLifecycleOwner,
          EventObserver { result ->
            handleResponse(result)
          })
    }

    profileViewModel.getProfileFetchState().observe(viewLifecycleOwner,
        object : Observer<Result<*>?> {
          override fun onChanged(result: Result<*>?) {
            // A null result is ignored. On Success, the stored points balance, if any, goes to the
            // list view model before the events are refetched.
            if (result is Result.Error) {
              handleErrorResponse(result)
            } else {
              if (result is Result.Success<*>) {
                userSession?.pointsBalance?.also { points ->
                  eventListViewModel?.setPoints(points)
                }

                eventsViewModel?.fetchEvents()
              }
            }
          }

        })

    // The boolean tells handleLinkResponse whether to open confirmation in check-in mode: false
    // here, true for check-in below.
    eventsViewModel?.observeRegistration()?.also {
      it.observe(viewLifecycleOwner,
          EventObserver { result ->
            handleLinkResponse(result, false)
          })
    }

    eventsViewModel?.observeCheckIn()?.also {
      it.observe(viewLifecycleOwner,
          EventObserver { result ->
            handleLinkResponse(result, true)
          })
    }

    // Keeps the filter label in step with the active type filters, including changes made from the
    // filter dialog.
    eventListViewModel?.activeFilters?.also { filters ->
      filters.observe(viewLifecycleOwner,
          Observer<Set<Event.EventCategory>> { activeFilters ->
            updateFilterLabel(activeFilters)
          })
    }
  }

  // endregion
}
