/*
 * Callbacks that report when audio playback starts, finishes, or fails with a code and text.
 */
package com.jieli.smartbox.task;

public interface PlayAudioListener {
    /**
     * 播放完毕
     */
    void playAudioComplete();

    /**
     * 播放异常
     */
    void playAudioError(int what, String extra);

    /**
     * 开始播放
     */
    void playAudioStart();

}
