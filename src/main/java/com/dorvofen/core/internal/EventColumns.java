/*
 * Lists the event table's columns in the order that Event's cursor constructor reads by index.
 */
package com.dorvofen.core.internal;

import android.provider.BaseColumns;

public abstract class EventColumns implements BaseColumns {
    static final String[] PROJECTION = new String[] {_ID, "endpoint", "body", "event_type", "session_id", "eventname", "parameters"};
}
