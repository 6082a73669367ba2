/*
 * Builds the parts of an access token: a random nonce, a UTC creation time, and a password digest
 * over the nonce, the time and the password.
 */
package com.jieli.smartbox.yiyu.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 访问令牌工具：随机串、创建时间和口令摘要 Base64(SHA-1(nonce + created + password))
 */
public class AccessTokenUtils {
    /**
     * Holds 62 letters and digits; SecureRandom draws each nonce character uniformly from them,
     * and a length of 0 gives an empty string.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateNonceStr(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * UTC时间，格式 yyyy-MM-dd'T'HH:mm:ss'Z'
     */
    public static String getCreated(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; for
        // example, new Date(0) formats as 1970-01-01T00:00:00Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String doPasswordDigest(String nonce, String created, String password) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // SHA-1 gives 20 bytes, which NO_WRAP encodes as 28 Base64 characters with no line
            // break; a null argument is joined in as the text "null".
            byte[] digest = sha1.digest((nonce + created + password).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
