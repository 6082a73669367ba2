/*
 * Stand-in for the speex codec library's listener (com.jieli.jlspeex.interfaces): the app implements
 * all four callbacks; the stand-in SpeexManager calls onDecodeFileStateChange.
 */
package com.jieli.jlspeex.interfaces;

import com.jieli.jlspeex.utils.SpeexState;

public interface OnSpeexListener {
    void onStream(int type, byte[] data);

    void onEncodeFileStateChange(SpeexState state);

    void onDecodeFileStateChange(SpeexState state);

    void onDecodeStreamStateChange(SpeexState state);
}
