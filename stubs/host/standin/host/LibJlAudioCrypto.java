/*
 * Stand-in for the native library libjlaudio's part of com.jieli.audio.base.JL_Crypto: a
 * Robolectric shadow (listed under shadows= in robolectric.properties) giving its natives Java
 * bodies. getCrc16 is CRC-16/XMODEM (polynomial 0x1021, MSB first, no reflection, no final XOR;
 * "123456789" gives 0x31C3): with no final XOR the result is the register itself, so a CRC passed
 * back in as the seed continues over the next block, and JL_Crypto.CRC16(data) starts at 0.
 * Initialize and finalize have nothing to do.
 */
package standin.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.jieli.audio.base.JL_Crypto")
public class LibJlAudioCrypto {

    @Implementation
    protected static int getCrc16(byte[] data, int crc16) {
        int crc = crc16 & 0xffff;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xffff;
        }
        return crc;
    }

    @Implementation
    protected int jniModuleInitialize() {
        return 0;
    }

    @Implementation
    protected void jniModuleFinalize() {
    }
}
