// Stand-in for com.github.scribejava.apis.TwitterApi (scribejava), written for this build: Twitter
// can't be reached here. This object plays Twitter's side of OAuth 1.0a for a local user, in
// memory: it issues request tokens, authorizes them at once by answering the app's own callback
// URL with oauth_token and oauth_verifier, trades verified request tokens for access tokens, and
// answers signed account/verify_credentials requests with the local user's fields.
package com.github.scribejava.apis;

import com.github.scribejava.core.exceptions.OAuthException;
import com.github.scribejava.core.model.OAuth1AccessToken;
import com.github.scribejava.core.model.OAuth1RequestToken;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.oauth.OAuth10aService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class TwitterApi {

    private static final String VERIFY_CREDENTIALS = "https://api.twitter.com/1.1/account/verify_credentials.json";
    private static final TwitterApi INSTANCE = new TwitterApi();

    /** What is known of an issued token: its secret, the app it went to and, once authorized, its verifier. */
    private static final class Grant {
        final String secret;
        final String consumerKey;
        final String callback;
        String verifier;

        Grant(String secret, String consumerKey, String callback) {
            this.secret = secret;
            this.consumerKey = consumerKey;
            this.callback = callback;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> consumerSecrets = new HashMap<>();
    private final Map<String, Grant> requestTokens = new HashMap<>();
    private final Map<String, Grant> accessTokens = new HashMap<>();
    /** The local user's id, made when this process first signs in. */
    private long userId;

    protected TwitterApi() {
    }

    public static TwitterApi instance() {
        return INSTANCE;
    }

    /** The first secret seen with a consumer key is the app's; another secret is refused. */
    public synchronized OAuth1RequestToken issueRequestToken(String consumerKey, String consumerSecret, String callback) {
        String known = consumerSecrets.get(consumerKey);
        if (known == null) {
            consumerSecrets.put(consumerKey, consumerSecret);
        } else if (!known.equals(consumerSecret)) {
            throw new OAuthException("Could not authenticate you.");
        }
        String token = randomToken();
        String secret = randomToken();
        requestTokens.put(token, new Grant(secret, consumerKey, callback));
        return new OAuth1RequestToken(token, secret);
    }

    /** The local user authorizes the token at once, and is sent back to the app's callback URL. */
    public synchronized String authorizationUrl(OAuth1RequestToken requestToken) {
        Grant grant = requestTokens.get(requestToken.getToken());
        if (grant == null) {
            throw new OAuthException("Invalid request token.");
        }
        if (grant.callback == null || grant.callback.equals("oob")) {
            throw new OAuthException("No callback URL to send the user back to.");
        }
        grant.verifier = randomToken();
        return grant.callback + (grant.callback.contains("?") ? "&" : "?")
                + "oauth_token=" + OAuth10aService.encode(requestToken.getToken())
                + "&oauth_verifier=" + OAuth10aService.encode(grant.verifier);
    }

    /** A request token is traded once, by the app it went to, with its secret and verifier. */
    public synchronized OAuth1AccessToken issueAccessToken(String consumerKey, OAuth1RequestToken requestToken, String verifier) {
        Grant grant = requestTokens.get(requestToken.getToken());
        if (grant == null || !grant.consumerKey.equals(consumerKey) || !grant.secret.equals(requestToken.getTokenSecret())) {
            throw new OAuthException("Invalid request token.");
        }
        if (grant.verifier == null || !grant.verifier.equals(verifier)) {
            throw new OAuthException("Invalid oauth_verifier parameter");
        }
        requestTokens.remove(requestToken.getToken());
        if (userId == 0) {
            userId = 1 + (random.nextLong() & 0x1fffffffffffffL);
        }
        String token = userId + "-" + randomToken();
        String secret = randomToken();
        accessTokens.put(token, new Grant(secret, consumerKey, null));
        return new OAuth1AccessToken(token, secret);
    }

    /** Checks the request's OAuth signature, then answers it as the Twitter API would. */
    public synchronized Response answer(OAuthRequest request) {
        Map<String, String> oauth = request.getOauthParameters();
        Grant grant = oauth.get("oauth_token") == null ? null : accessTokens.get(oauth.get("oauth_token"));
        if (grant == null || !grant.consumerKey.equals(oauth.get("oauth_consumer_key"))) {
            return error(401, 89, "Invalid or expired token.");
        }
        String expected = OAuth10aService.signature(request, consumerSecrets.get(grant.consumerKey), grant.secret);
        if (!expected.equals(oauth.get("oauth_signature"))) {
            return error(401, 32, "Could not authenticate you.");
        }
        String url = request.getUrl();
        int query = url.indexOf('?');
        if (!(query < 0 ? url : url.substring(0, query)).equals(VERIFY_CREDENTIALS)) {
            return error(404, 34, "Sorry, that page does not exist.");
        }
        try {
            JSONObject user = new JSONObject()
                    .put("id", userId)
                    .put("id_str", String.valueOf(userId))
                    .put("name", "Local User")
                    .put("screen_name", "local_user");
            return new Response(200, user.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response error(int code, int errorCode, String errorMessage) {
        String body = "{\"errors\":[{\"code\":" + errorCode + ",\"message\":\"" + errorMessage + "\"}]}";
        return new Response(code, body);
    }

    private String randomToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }
}
