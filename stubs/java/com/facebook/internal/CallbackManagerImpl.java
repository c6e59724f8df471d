// Stand-in for com.facebook.internal.CallbackManagerImpl (Facebook Android SDK), written for this
// build: the sign-in service can't be had here. Login and share finish at once for the local user,
// and their result reaches the host's onActivityResult as a finished login or share screen's would.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xface + 1;

    /** Handles the result for one request code. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public void unregisterCallback(int requestCode) {
        callbacks.remove(requestCode);
    }

    @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /**
     * Hands a result to the onActivityResult of the fragment or activity that started the login
     * or share, on the main thread, after the current turn of the main loop. A fragment that is no
     * longer added gets nothing.
     */
    public static void deliverResult(final Object host, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (host instanceof androidx.fragment.app.Fragment) {
                    androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) host;
                    if (fragment.isAdded()) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                } else if (host instanceof android.app.Fragment) {
                    android.app.Fragment fragment = (android.app.Fragment) host;
                    if (fragment.isAdded()) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                } else {
                    try {
                        // Activity.onActivityResult is protected; the system calls it the same way.
                        Method method = Activity.class.getDeclaredMethod(
                                "onActivityResult", int.class, int.class, Intent.class);
                        method.setAccessible(true);
                        method.invoke(host, requestCode, resultCode, data);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }
}
