/*
 * Computes an HMAC-SHA256 signature of a string, using the UTF-8 bytes of the key as the secret.
 * It returns the 32-byte digest as 64 lowercase hex characters. A null key yields null instead of
 * a signature, and a missing algorithm or a rejected key is reported as SignatureException.
 */
package com.dorvofen.core.internal;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        Formatter formatter = new Formatter(sb);
        for (byte b : bytes) {
            // %02x prints a byte as two unsigned hex digits, so -1 becomes "ff" and 10 becomes
            // "0a", keeping each byte exactly two characters.
            formatter.format("%02x", b);
        }
        String result = sb.toString();
        formatter.close();
        return result;
    }

    public String sign(String contentToSign, String signingKey) throws SignatureException {
        if (signingKey == null) {
            return null;
        }
        try {
            byte[] secretBytes = signingKey.getBytes("UTF-8");
            Key signingKeySpec = new SecretKeySpec(secretBytes, "HmacSHA256");
            Mac mac = Mac.getInstance(signingKeySpec.getAlgorithm());
            mac.init(signingKeySpec);
            byte[] digest = mac.doFinal(contentToSign.getBytes("UTF-8"));
            return toHex(digest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException failedToSign) {
            throw new SignatureException("error building signature, no such algorithm in device " + "HmacSHA256");
        } catch (InvalidKeyException otherFailedToSign) {
            throw new SignatureException("error building signature, invalid key " + "HmacSHA256");
        }

        return null;
    }

}
