/*
 * Holds the arguments of a send call until LocationFetcher delivers a location, then forwards them
 * to EventPreparer.sendEvent.
 */
package com.dorvofen.core.analytics;

import android.content.Context;
import android.location.Location;

import com.dorvofen.core.internal.LocationFetcher;

import java.util.Map;

class LocationResultHandler implements LocationFetcher.LocationCallback
{
    final EventPreparer eventPreparer;
    final Context context;
    final String eventName;
    final Map<String, Object> parameters;

    /**
     * All fields are set once here and only read in onLocation, so the context stays referenced
     * until then.
     */
    LocationResultHandler(EventPreparer eventPreparer, Context context, String eventName, Map<String, Object> parameters)
    {
        this.eventPreparer = eventPreparer;
        this.context = context;
        this.eventName = eventName;
        this.parameters = parameters;
    }

    @Override
    public void onLocation(Location location)
    {
        // The namespace is passed as null. The location may also be null, and sendEvent accepts
        // that.
        this.eventPreparer.sendEvent(this.context, this.eventName, this.parameters, null, location);
    }
}
