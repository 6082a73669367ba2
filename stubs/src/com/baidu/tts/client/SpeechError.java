/*
 * Stand-in for Baidu TTS's SpeechError (com.baidu.tts.client): the error a synthesis or playback
 * reports, an error code and its description.
 */
package com.baidu.tts.client;

public class SpeechError {

    public int code;
    public String description;

    @Override
    public String toString() {
        return "SpeechError{code=" + code + ", description='" + description + "'}";
    }
}
