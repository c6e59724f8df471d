// Stand-in for com.github.scribejava.core.oauth.OAuth10aService (scribejava), written for this
// build: the Twitter sign-in can't be had here. The client side of OAuth 1.0a is done for real
// (HMAC-SHA1 signing); the other side is the local stand-in in com.github.scribejava.apis.TwitterApi.
package com.github.scribejava.core.oauth;

import com.github.scribejava.apis.TwitterApi;
import com.github.scribejava.core.model.OAuth1AccessToken;
import com.github.scribejava.core.model.OAuth1RequestToken;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The three-step OAuth 1.0a sign-in and request signing for one app (consumer). */
public class OAuth10aService {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final TwitterApi api;
    private final String apiKey;
    private final String apiSecret;
    private final String callback;

    public OAuth10aService(TwitterApi api, String apiKey, String apiSecret, String callback) {
        this.api = api;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.callback = callback;
    }

    /** Step 1: a temporary token for the user to authorize. */
    public OAuth1RequestToken getRequestToken() throws IOException, InterruptedException, ExecutionException {
        return api.issueRequestToken(apiKey, apiSecret, callback);
    }

    /** Step 2: where to send the user to authorize the request token. */
    public String getAuthorizationUrl(OAuth1RequestToken requestToken) {
        return api.authorizationUrl(requestToken);
    }

    /** Step 3: trades the authorized request token and its verifier for an access token. */
    public OAuth1AccessToken getAccessToken(OAuth1RequestToken requestToken, String oauthVerifier)
            throws IOException, InterruptedException, ExecutionException {
        return api.issueAccessToken(apiKey, requestToken, oauthVerifier);
    }

    /** Adds the OAuth parameters, signature included, for a request made for the token's user. */
    public void signRequest(OAuth1AccessToken accessToken, OAuthRequest request) {
        request.addOAuthParameter("oauth_consumer_key", apiKey);
        request.addOAuthParameter("oauth_token", accessToken.getToken());
        request.addOAuthParameter("oauth_signature_method", "HMAC-SHA1");
        request.addOAuthParameter("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        request.addOAuthParameter("oauth_nonce", String.valueOf(Math.abs(RANDOM.nextLong())));
        request.addOAuthParameter("oauth_version", "1.0");
        request.addOAuthParameter("oauth_signature", signature(request, apiSecret, accessToken.getTokenSecret()));
    }

    public Response execute(OAuthRequest request) throws InterruptedException, ExecutionException, IOException {
        return api.answer(request);
    }

    /**
     * The HMAC-SHA1 signature of RFC 5849: over the verb, the URL without its query and the sorted
     * query and OAuth parameters (the signature itself left out), keyed by both secrets.
     */
    public static String signature(OAuthRequest request, String consumerSecret, String tokenSecret) {
        String url = request.getUrl();
        int query = url.indexOf('?');
        List<String> parameters = new ArrayList<>();
        if (query >= 0) {
            for (String pair : url.substring(query + 1).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                parameters.add(encode(decode(name)) + "=" + encode(decode(value)));
            }
        }
        for (Map.Entry<String, String> parameter : request.getOauthParameters().entrySet()) {
            if (!parameter.getKey().equals("oauth_signature")) {
                parameters.add(encode(parameter.getKey()) + "=" + encode(parameter.getValue()));
            }
        }
        parameters.sort(null);
        String base = request.getVerb().name() + "&" + encode(query < 0 ? url : url.substring(0, query))
                + "&" + encode(String.join("&", parameters));
        String key = encode(consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Percent-encoding of RFC 3986, as OAuth asks. */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
