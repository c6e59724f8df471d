/*
 * Implements Cache as string key-value pairs in one SharedPreferences file opened with mode 0,
 * which is MODE_PRIVATE.
 */
package com.dorvofen.mapping.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceCache implements Cache {

    private final static String CACHE_FILE = "offlineCache";

    private final SharedPreferences prefs;

    public SharedPreferenceCache(Context context) {
        prefs = context.getSharedPreferences(CACHE_FILE, 0);
    }

    @Override
    public String read(String k) {
        // A missing key yields the empty-string default given here rather than null.
        return prefs.getString(k, "");
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void write(String k, String v) {
        SharedPreferences.Editor editor = prefs.edit();
        // Each write commits before returning, so a read right after sees the new value.
        editor.putString(k, v);
        // commit() writes the change synchronously
        editor.commit();
    }
}
