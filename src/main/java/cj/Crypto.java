/*
 * Computes a keyed HMAC-SHA256 digest of a string with a built-in key; callers get the raw bytes,
 * not text.
 */
package cj;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One-way, keyed digest (HMAC-SHA256) of the UTF-8 text: the same input always gives the same
 * 32 bytes, never an empty array.
 */
public class Crypto {
    private static final byte[] KEY = "cydador.go.baodian".getBytes(StandardCharsets.UTF_8);

    public static byte[] encrypt(String text) {
        try {
            // A new Mac on every call, so calls from several threads share no state.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // Failures surface as an unchecked exception, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
