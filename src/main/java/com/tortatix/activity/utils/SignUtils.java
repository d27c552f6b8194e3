/*
 * Computes an HMAC-SHA256 signature over a parameter map in a fixed name order and returns it as
 * lowercase hex text.
 */
package com.tortatix.activity.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignUtils {
    private SignUtils() {
    }

    /**
     * @return HMAC-SHA256 under key of the params sorted by name, written name=value joined
     * with &amp;, as lowercase hex
     */
    public static String sign(Map<String, String> params, String key) {
        StringBuilder text = new StringBuilder();
        // TreeMap orders names by String comparison, so {b=x y, t=5, a=1, appId=app-1} becomes
        // "a=1&appId=app-1&b=x y&t=5". Values are joined as they are, without URL encoding.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x prints two hex digits for every byte, negative ones included, so the
                // 32-byte MAC gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
