package com.dorvofen.core.internal;

import java.io.IOException;
import java.security.SignatureException;

import com.dorvofen.core.PwCoreModule;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * An Interceptor designed to generate an authentication value and add it to the request headers.
 */
public class HmacAuthInterceptor implements Interceptor {

    /**
     * A null app id becomes the empty string, so the header and the signed data then start with an
     * empty id field.
     */
    private static String getAppId() {
        String appId = PwCoreModule.getInstance().getConfiguration().getAppInfo().getId();
        if (appId == null) appId = "";
        return appId;
    }

    /**
     * Creates an authentication string from the Core configuration.
     *
     * @param method HTTP method
     * @param payload Request query string or body
     *
     * @return Authentication string
     */
    public static String createAuthHeader(String method, String payload) {
        // The timestamp is taken once, so the header and the signed data carry the same second.
        long timestamp = HmacAuthInterceptor.currentTimeSeconds();

        try {
            String calculatedSignature = signPayload(method, String.valueOf(timestamp), payload);
            // Header format is appId:timestamp:signature. For example, app id "7" at second 42
            // gives "7:42:" followed by the signature.
            return getAppId() + ":" + timestamp + ":" + calculatedSignature;
        } catch (SignatureException e) {
            e.printStackTrace();
        }

        // If signing throws, the empty string is sent as the X-Auth value.
        return "";
    }

    public static String signPayload(String method, String timestamp, String payload)
            throws SignatureException {
        String data = buildPayload(method, timestamp, payload);
        HmacSigner signer = new HmacSigner();
        // A null secret is replaced by the empty string before signing.
        String signature = signer.sign(data, getSecret());
        return signature;
    }

    private static String getSecret() {
        String appSecret = PwCoreModule.getInstance().getConfiguration().getAppSecret();
        if (appSecret == null) appSecret = "";
        return appSecret;
    }

    /**
     * The parts are joined with '&' in a fixed order. For example, POST, app id "7", time "42" and
     * body "{}" give "POST&7&42&{}".
     */
    private static String buildPayload(String method, String timestamp, String payload) {
        return method + "&" + getAppId() + "&" + timestamp + "&" + payload;
    }

    // Current time in seconds, rounded to the nearest second.
    public static long currentTimeSeconds() {
        long timeMillis = System.currentTimeMillis();
        // Adding 500 before the integer division rounds half up. For example, 1499 ms gives 1 and
        // 1500 ms gives 2.
        return ((timeMillis + 500) / 1000);
    }

    /**
     * Intercept the request and add authentication data.
     *
     * @param chain {@link Interceptor.Chain} where this interceptor resides.
     * @return {@link Response} to the request carrying the authentication header.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String method = request.method();
        String payload = "";

        // GET requests sign the URL-derived value, and every other method signs the body text. A
        // missing body signs as the empty string.
        if (method.equals("GET")) {
            payload = request.url().query();
            if (payload == null) payload = "";
        } else {
            if (request.body() != null) {
                try {
                    // The body is written out through a copy of the request, and the copy is then
                    // discarded.
                    Request copy = request.newBuilder().build();
                    Buffer buffer = new Buffer();
                    copy.body().writeTo(buffer);
                    payload = buffer.readUtf8();
                } catch (IOException ignored) {}
            }
        }

        String auth = createAuthHeader(method, payload);

        Request.Builder builder = request.newBuilder();
        // The auth value is computed from the untouched request before these headers are added.
        builder.header("X-Auth", auth);
        // Set the accept-encoding header as something empty.
        builder.header("Accept-Encoding", "");
        return chain.proceed(builder.build());
    }
}
