/*
 * Stand-in for the speex codec library's state report (com.jieli.jlspeex.utils): state 2 = finished,
 * result 1 = ok (0 = failed), content = the output path (or the reason of a failure).
 */
package com.jieli.jlspeex.utils;

public class SpeexState {
    public static final int STATE_FINISHED = 2;
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAILED = 0;

    private final int state;
    private final int result;
    private final String content;

    public SpeexState(int state, int result, String content) {
        this.state = state;
        this.result = result;
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public int getResult() {
        return result;
    }

    public String getContent() {
        return content;
    }
}
