package com.jieli.bluetooth;

/**
 * 十六进制转换
 */
public class CHexConver {

    /**
     * @return two upper-case hex digits, e.g. 0xA5 gives "A5"
     */
    public static String byteToHexString(byte b) {
        return String.format("%02X", b & 0xFF);
    }
}
