package com.dorvofen.core.internal;

import android.util.Base64;

import com.dorvofen.core.PwLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides utilities for interacting with JWT Tokens.
 */
class JwtToken {
    private static final String logTag = "j";

    private String token;

    public JwtToken(String token) {
        this.token = token;
    }

    /**
     * Base64 URL safe decoding on a string.
     *
     * @param data the string to decode
     *
     * @return the decoded string
     * @throws UnsupportedEncodingException if the data could not be decoded
     */
    private String decodeSegment(String data) throws UnsupportedEncodingException {
        // JWT segments use the URL-safe alphabet ('-' and '_'), which plain Base64 decoding would
        // not accept.
        byte[] decodedOuterSegment;
        try {
            decodedOuterSegment = Base64.decode(data, Base64.URL_SAFE);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException("invalid jwt");
        }
        if (decodedOuterSegment == null) {
            throw new UnsupportedEncodingException("invalid jwt");
        }
        return new String(decodedOuterSegment, "UTF-8");
    }

    /**
     * Parses the JWT token pulling out just the decoded payload.
     *
     * @return the JSON object of the payload, or null if the payload could not be parsed.
     */
    private JSONObject parsePayload() {
        if (token != null && !token.isEmpty()) {
            try {
                // cut up the JWT
                String[] jwtSegments = this.token.split("\\.");
                // A JWT is header.payload.signature; any other count is unparseable and so counts
                // as expired. Split drops a trailing empty part, so "a.b." has two parts.
                if (jwtSegments.length != 3) {
                    return null;
                }
                // we want the center claims segment (claims, metadata)
                String claims = decodeSegment(jwtSegments[1]);
                try {
                    // convert them to a JSONObject
                    return new JSONObject(claims);
                } catch (JSONException e) {
                    PwLog.warn(logTag, "error parsing JWT payload", e);
                }
            } catch (UnsupportedEncodingException e) {
                PwLog.warn(logTag, "error decoding JWT", e);
            }
        }
        return null;
    }

    /**
     * Gets the client ID from the JWT payload.
     *
     * @return the client id, or null if there was a problem getting it.
     */
    public String getClientId() {
        JSONObject payload = parsePayload();
        if (payload != null) {
            try {
                return payload.getString("client_id");
            } catch (JSONException e) {
                PwLog.warnDebug(logTag, "Error retreiving client_id from JWT payload : " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Determines if the token is expired
     * @return true if expired, false otherwise
     */
    public boolean isExpired() {
        // A token that cannot be parsed counts as expired, so callers fetch a new one.
        JSONObject payload = parsePayload();
        if (payload == null) {
            return true;
        }

        try {
            // Formatting serves only the verbose log lines; the check compares raw milliseconds.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            // exp is in seconds, e.g. 1700000000 becomes 1700000000000 ms.
            long exp = payload.getLong("exp") * 1000;
            long now = System.currentTimeMillis();

            String formattedNow = format.format(new Date(now));
            String formattedExp = format.format(new Date(exp));

            PwLog.verbose(logTag, "exp = " + formattedExp);
            PwLog.verbose(logTag, "now = " + formattedNow);

            // A token whose exp equals now to the millisecond still counts as valid.
            return exp < now;
        } catch (JSONException e) {
            PwLog.warnDebug(logTag, "JWT payload does not contain 'exp' claim");
            return true;
        }
    }
}
