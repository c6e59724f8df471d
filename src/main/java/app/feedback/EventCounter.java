/*
 * Keeps one integer per name in its own private SharedPreferences file, so counts survive process
 * restarts. The preferences are opened on first use and cached. add reads the saved value, adds to
 * it and writes it back with apply, which returns before the disk write completes.
 */
package app.feedback;

import android.content.Context;
import android.content.SharedPreferences;

public class EventCounter {
    private String name = null;
    private Context context = null;
    private SharedPreferences prefs = null;

    public EventCounter(String name, Context aContext) {
        this.name = name;
        this.context = aContext;
    }

    private SharedPreferences getPreferences() {
        if (prefs == null) {
            prefs = this.context.getSharedPreferences("_pwFeedbackEvent_" + getName(), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Returns 0 when nothing has been saved yet for this name.
     */
    public int getSavedCount() {
        return getPreferences().getInt("savedCount", 0);
    }

    public EventCounter add(int numberToAdd) {
        setSavedCount(getSavedCount() + numberToAdd);
        return this;
    }

    public String getName() {
        return name;
    }

    public void setSavedCount(int savedCount) {
        getPreferences().edit().putInt("savedCount", savedCount).apply();
    }

    public EventCounter increment() {
        add(1);
        return this;
    }
}
