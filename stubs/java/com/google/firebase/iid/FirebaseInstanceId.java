// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId. Push is not rebuilt here and
// no Firebase artifact is on the class path: the token is generated once per install and kept in
// the app's private SharedPreferences until deleteInstanceId().
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Firebase finds the app through its own start-up provider; the stand-in asks the running
     * application. The state is in the preferences, so a new object per call is the same instance id.
     */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(ActivityThread.currentApplication());
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token;
        synchronized (FirebaseInstanceId.class) {
            if (!prefs.contains(KEY_TOKEN)) {
                prefs.edit().putString(KEY_TOKEN, UUID.randomUUID() + ":" + UUID.randomUUID()).commit();
            }
            token = prefs.getString(KEY_TOKEN, null);
        }
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    /** Drops the token; the next getInstanceId() generates a new one. */
    public void deleteInstanceId() throws IOException {
        synchronized (FirebaseInstanceId.class) {
            prefs.edit().remove(KEY_TOKEN).commit();
        }
    }
}
