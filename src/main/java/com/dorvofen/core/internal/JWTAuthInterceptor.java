/*
 * Attaches a bearer token, kept in the private "jwt" preferences, to outgoing OkHttp requests.
 * When the cached token is absent, unparseable or past its exp claim, it first posts the access
 * key to the authApp endpoint. It then saves the returned token and sends the original request
 * with it. A failed token call aborts the request with an IOException.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.dorvofen.core.PwLog;
import com.dorvofen.core.SharedModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a JWT bearer token to each request, fetching a new token when the cached one is missing or expired.
 */
public class JWTAuthInterceptor implements Interceptor {
    private final SharedPreferences prefs;

    private final static String logTag = JWTAuthInterceptor.class.getSimpleName();
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    public JWTAuthInterceptor(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("jwt", 0);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String token = prefs.getString("token", "");
        JwtToken jwtToken = new JwtToken(token);
        // An empty stored token also counts as expired, so the first request with nothing cached
        // always fetches one.
        if (jwtToken.isExpired()) {
            PwLog.verbose(logTag, "getting new JWT token...");

            JSONObject params = new JSONObject();
            try {
                params.put("access_key", SharedModule.getSharedInstance().getCredentials().getAccessKey());
            } catch (JSONException ex) {
                params = null;
            }
            Request.Builder jwtRequestBuilder = new Request.Builder();
            jwtRequestBuilder.url(SharedModule.getSharedInstance().getLaasUrl() + "/authApp");
            jwtRequestBuilder.post(RequestBody.create(jsonMediaType, params != null? params.toString() : ""));

            Request jwtRequest = jwtRequestBuilder.build();
            // Uses a new client that lacks this interceptor, so the token request is sent directly
            // and does not set off another token fetch.
            Response jwtResponse = new OkHttpClient.Builder().build().newCall(jwtRequest).execute();
            if (!jwtResponse.isSuccessful()) {
                PwLog.warnDebug(logTag, "Failure to get JWT token!");
                jwtResponse.close();
                throw new IOException("Failure to get JWT token");
            }

            String responseString = jwtResponse.isSuccessful() ? jwtResponse.body().string() : "";
            try {
                JSONObject responseJson = new JSONObject(responseString);
                // If the response lacks a parseable token field, token keeps the previously cached
                // value and the request still proceeds with it.
                token = responseJson.getString("token");

                prefs.edit().putString("token", token).apply();
            } catch (JSONException e) {
                PwLog.warnDebug(logTag, "Error parsing JWT token : " + e.getMessage());
            }
        } else {
            PwLog.verbose(logTag, "Using cached JWT token");
        }

        // Here we need to take the old request and add the auth header.
        Request.Builder newRequestBuilder = request.newBuilder();
        // header() replaces any Authorization header already on the request rather than adding a
        // second one.
        newRequestBuilder.header("Authorization", "Bearer " + token);

        Request newRequest = newRequestBuilder.build();

        return chain.proceed(newRequest);
    }
}
