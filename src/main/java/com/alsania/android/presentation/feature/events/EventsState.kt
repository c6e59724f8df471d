package com.alsania.android.presentation.feature.events

/**
 * What the events list shows in place of events when there are none to show.
 */
abstract class EventsState
