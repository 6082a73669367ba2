/*
 * Stand-in for the speex codec library's hex helper (com.jieli.jlspeex.utils): the hex text of bytes.
 */
package com.jieli.jlspeex.utils;

public class BufChangeHex {

    public static String encodeHexStr(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
