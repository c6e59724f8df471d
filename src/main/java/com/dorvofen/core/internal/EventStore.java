/*
 * Defines persistence for queued events: read all, count, insert returning the new row id, and
 * delete by id.
 */
package com.dorvofen.core.internal;

import android.content.Context;

import java.util.ArrayList;

public interface EventStore {
    ArrayList<Event> getAllEvents(Context context);

    long countEvents(Context context);

    long insertEvent(Context context, Event event);

    int deleteEvents(Context context, Long[] eventIds);
}
