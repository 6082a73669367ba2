/*
 * Hands out the single shared CustomInputStream and, under a class lock, closes it and empties its
 * shared buffer.
 */
package com.jieli.smartbox.task;

import java.io.IOException;
import java.io.InputStream;

public class InFileStream {

    private static CustomInputStream mCustomInputStream = new CustomInputStream();

    public static InputStream create16kStream() {
        return mCustomInputStream;
    }

    public static synchronized void stopInput() throws IOException {
        mCustomInputStream.close();
        CustomInputStream.clear();
    }
}
