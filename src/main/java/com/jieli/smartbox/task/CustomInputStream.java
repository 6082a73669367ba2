/*
 * Buffers PCM bytes in one process-wide 25 MiB array that producers fill through addPcmData and
 * that readers take back one byte at a time. The fill length and read position are static, so
 * every instance shares them, and clear resets both along with the array.
 */
package com.jieli.smartbox.task;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class CustomInputStream extends InputStream {
    public static final int MAX_FILE_SIZE = 25 * 1024 * 1024;
    private static byte[] dataBuf = new byte[MAX_FILE_SIZE];
    private static int cBufLen = 0;// length of buffered data

    protected static int off = 0;// current read position

    @Override
    public int read() throws IOException {
        // The mask maps each signed byte to 0..255, so a stored 0xFF is never confused with -1; -1
        // comes back whenever the read position has caught up with the fill length.
        return off < cBufLen ? dataBuf[off++] & 0xFF : -1;
    }

    @Override
    public int read(@NonNull byte[] b) throws IOException {
        return super.read(b);
    }

    @Override
    public int read(@NonNull byte[] b, int off, int len) throws IOException {
        return super.read(b, off, len);
    }

    public static synchronized boolean addPcmData(int len, byte[] data) {
        boolean ret = false;
        // Strict less-than means a chunk must leave at least one byte free; with 100 bytes left, a
        // 100-byte chunk is refused and nothing is copied.
        if (cBufLen + len < MAX_FILE_SIZE) {
            System.arraycopy(data, 0, dataBuf, cBufLen, len);
            cBufLen += len;
            ret = true;
        }
        return ret;
    }

    public static void clear() {
        dataBuf = new byte[MAX_FILE_SIZE];
        off = 0;
        cBufLen = 0;
    }
}
