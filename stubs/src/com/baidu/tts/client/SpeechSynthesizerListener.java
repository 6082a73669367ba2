/*
 * Stand-in for Baidu TTS's synthesizer listener (com.baidu.tts.client): the events of each utterance,
 * in order: synthesis start, data, finish; speech start, progress, finish; or an error.
 */
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    /** progress: the characters synthesised so far */
    void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    /** progress: the characters spoken so far */
    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
