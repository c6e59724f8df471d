/*
 * Holds four shared SimpleDateFormat patterns: a space-separated date-time, a short month-day-year
 * display form, an ISO-style form with a literal T and no zone, and a display form with a 12-hour
 * time and AM/PM marker. Each getter returns the same static instance on every call, so any
 * setting a caller changes, such as the time zone, applies to every other user.
 */
package com.alsania.android.data;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public final class DateFormats {
    @SuppressLint({"SimpleDateFormat"})
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @SuppressLint({"SimpleDateFormat"})
    private static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM d, yyyy");
    @SuppressLint({"SimpleDateFormat"})
    private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Date and time of day, for posts that are shown with their time.
     */
    @SuppressLint({"SimpleDateFormat"})
    private static final SimpleDateFormat displayDateTimeFormat = new SimpleDateFormat("MMM d, yyyy h:mm a");

    public static final SimpleDateFormat getDisplayDateFormat() {
        return displayDateFormat;
    }

    public static final SimpleDateFormat getDisplayDateTimeFormat() {
        return displayDateTimeFormat;
    }

    public static final SimpleDateFormat getIsoDateFormat() {
        return isoDateFormat;
    }

    public static final SimpleDateFormat getDateTimeFormat() {
        return dateTimeFormat;
    }
}
