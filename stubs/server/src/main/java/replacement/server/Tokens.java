// Part of the replacement server, a stand-in for the servers the app calls: the signed tokens it
// hands out (JWTs signed with HMAC-SHA256, carrying "exp" in seconds as the app's JwtToken reads
// it) and the HMAC-SHA256 hex signatures of the engagement server's X-Auth check.
package replacement.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

final class Tokens {
    private final byte[] signingKey;

    Tokens(String signingSecret) {
        this.signingKey = signingSecret.getBytes(StandardCharsets.UTF_8);
    }

    /** A JWT whose payload is the given claims plus iat and exp (now + lifetime seconds). */
    String issue(JsonObject claims, long lifetimeSeconds) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject payload = claims.deepCopy();
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + lifetimeSeconds);
        String head = b64(Http.obj("alg", "HS256", "typ", "JWT").toString());
        String body = b64(payload.toString());
        return head + "." + body + "." + sign(head + "." + body);
    }

    /** The payload of a token this server signed and that has not expired, or null. */
    JsonObject verify(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        byte[] expected = sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII);
        if (!MessageDigest.isEqual(expected, parts[2].getBytes(StandardCharsets.US_ASCII))) return null;
        try {
            JsonObject payload = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            long exp = payload.get("exp").getAsLong();
            return exp * 1000 < System.currentTimeMillis() ? null : payload;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String sign(String data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(signingKey, data));
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex HMAC-SHA256, as the app's HmacSigner makes it. */
    static String hmacHex(String key, String data) {
        return hex(hmac(key.getBytes(StandardCharsets.UTF_8), data));
    }

    static String sha1Hex(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
