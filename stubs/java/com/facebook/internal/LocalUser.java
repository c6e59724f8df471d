// Part of the stand-in for the Facebook Android SDK (not a class of the SDK itself), written for
// this build: the sign-in service can't be had here, so login signs in this install's local user.
package com.facebook.internal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The local user. Its id is made once per install and kept in private preferences, with any
 * profile fields stored there (first_name, last_name, name, middle_name, email, link). Every
 * sign-in issues a new token, valid for this process.
 */
public final class LocalUser {

    private static final String PREFERENCES = "com.facebook.stand_in.local_user";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, LocalUser> BY_TOKEN = new HashMap<>();

    public final String id;
    public final String token;
    private final Map<String, String> profile;

    private LocalUser(String id, String token, Map<String, String> profile) {
        this.id = id;
        this.token = token;
        this.profile = profile;
    }

    public static synchronized LocalUser signIn(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = randomDigits(15);
            preferences.edit().putString("id", id).commit();
        }
        Map<String, String> profile = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                profile.put(entry.getKey(), (String) entry.getValue());
            }
        }
        if (!profile.containsKey("first_name")) profile.put("first_name", "Local");
        if (!profile.containsKey("last_name")) profile.put("last_name", "User");
        if (!profile.containsKey("name")) profile.put("name", profile.get("first_name") + " " + profile.get("last_name"));

        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        LocalUser user = new LocalUser(id, token.toString(), profile);
        BY_TOKEN.put(user.token, user);
        return user;
    }

    /** The user a token was issued to, or null for a token this process never issued. */
    public static synchronized LocalUser forToken(String token) {
        return BY_TOKEN.get(token);
    }

    /** The asked-for fields (comma-separated); fields the user has no value for are left out. */
    public JSONObject fields(String fieldList) {
        JSONObject object = new JSONObject();
        try {
            for (String field : fieldList.split(",")) {
                String value = profile.get(field.trim());
                if (value != null) {
                    object.put(field.trim(), value);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    /** Digits with a nonzero first digit, like the numeric user ids. */
    private static String randomDigits(int count) {
        StringBuilder digits = new StringBuilder().append(1 + RANDOM.nextInt(9));
        while (digits.length() < count) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }
}
