/*
 * Callback contract for wake-up: a matched word with its result, a stop, an error with code and
 * message, and raw audio chunks.
 */
package com.jieli.jl_ai.baidu.wakeup;

import com.jieli.jl_ai.baidu.bean.WakeUpResult;

/**
 * An interface to receive wake-up results
 */

public interface IWakeupListener {

    void onSuccess(String word, WakeUpResult wakeUpResult);

    void onStop();

    void onError(int errorCode, String errorMessage, WakeUpResult result);

    /**
     * The chunk is data[offset] up to offset + length, not the whole array.
     */
    void onASrAudio(byte[] data, int offset, int length);

}
