/*
 * Bridges to the native jlaudio library: loading the class loads the library, each instance
 * initializes a native module and releases it in finalize, and the static CRC16 helpers forward to
 * the native getCrc16.
 */
package com.jieli.audio.base;

public class JL_Crypto {
    static
    {
        System.loadLibrary("jlaudio");
    }
    public JL_Crypto()
    {
        jniModuleInitialize();
    }
    protected void finalize() throws Throwable {
        super.finalize();
        jniModuleFinalize();
    }

    native int jniModuleInitialize();
    native void jniModuleFinalize();

    static native int getCrc16(byte[] data, int crc16);

    public static int CRC16(byte[] data,  int crc16)
    {
        return getCrc16(data, crc16);
    }

    /**
     * Same as the two-argument form with a starting value of 0.
     */
    public static int CRC16(byte[] data)
    {
        return getCrc16(data, 0);
    }
}
