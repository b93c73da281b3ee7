/*
 * Hashes UTF-8 text. MD5 returns the 16-byte digest as 32 lowercase hex characters.
 * HmacSHA1Encrypt returns the 20-byte HMAC-SHA1 of text under key as Base64 with no line breaks.
 */
package com.yj.livestream.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    public static String MD5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        // b & 0xff turns the signed byte into 0 to 255, so -1 prints as ff, and %02x pads 10 to
        // 0a.
        for (byte b : digest)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    public static String HmacSHA1Encrypt(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] result = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }
}
