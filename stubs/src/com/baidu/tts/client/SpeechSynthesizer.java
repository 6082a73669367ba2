/*
 * Stand-in for Baidu TTS's SpeechSynthesizer (com.baidu.tts.client): no voice is synthesised. Each
 * utterance is "synthesised" at once as silent 16 kHz 16-bit PCM of its length, then "spoken" for
 * MS_PER_CHAR ms a character with progress every quarter; the listener hears, in order, synthesis
 * start, data, finish, speech start, progress, finish, on the main thread. Utterances are spoken one
 * after another; empty text, or speaking before initTts succeeded (app id and keys set), gives onError.
 * stop() drops the queued utterances and the one being spoken, with no further event for them.
 */
package com.baidu.tts.client;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spk";
    public static final int ERROR_NOT_INITIALISED = -1;
    public static final int ERROR_TEXT_EMPTY = -2;
    static final int MS_PER_CHAR = 5;

    private static SpeechSynthesizer instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile SpeechSynthesizerListener listener;
    private String appId, apiKey, secretKey;
    private volatile boolean initialised;
    private volatile int generation;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    /** No voice is synthesised, so the parameters (the speaker's voice) change nothing. */
    public int setParam(String key, String value) {
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener l) {
        listener = l;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public int initTts() {
        initialised = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(secretKey);
        return initialised ? 0 : ERROR_NOT_INITIALISED;
    }

    public int speak(final String text, final String utteranceId) {
        final int gen = generation;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) return;
                if (!initialised || TextUtils.isEmpty(text)) {
                    SpeechError e = new SpeechError();
                    e.code = initialised ? ERROR_TEXT_EMPTY : ERROR_NOT_INITIALISED;
                    e.description = initialised ? "text is empty" : "tts not initialised";
                    post(gen, Event.ERROR, utteranceId, e, null, 0);
                    return;
                }
                int length = text.length();
                post(gen, Event.SYNTHESIZE_START, utteranceId, null, null, 0);
                post(gen, Event.SYNTHESIZE_DATA, utteranceId, null, new byte[length * MS_PER_CHAR * 32], length);
                post(gen, Event.SYNTHESIZE_FINISH, utteranceId, null, null, 0);
                post(gen, Event.SPEECH_START, utteranceId, null, null, 0);
                int step = (length + 3) / 4;
                for (int spoken = 0; spoken < length; ) {
                    int next = Math.min(length, spoken + step);
                    try {
                        Thread.sleep((long) (next - spoken) * MS_PER_CHAR);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (gen != generation) return;
                    spoken = next;
                    post(gen, Event.SPEECH_PROGRESS, utteranceId, null, null, spoken);
                }
                post(gen, Event.SPEECH_FINISH, utteranceId, null, null, 0);
            }
        });
        return 0;
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        for (SpeechSynthesizeBag bag : bags) {
            speak(bag.getText(), bag.getUtteranceId());
        }
        return 0;
    }

    public int stop() {
        generation++;
        return 0;
    }

    private enum Event {SYNTHESIZE_START, SYNTHESIZE_DATA, SYNTHESIZE_FINISH, SPEECH_START, SPEECH_PROGRESS, SPEECH_FINISH, ERROR}

    /** Delivers an event on the main thread unless stop() came first. */
    private void post(final int gen, final Event event, final String id, final SpeechError error, final byte[] data, final int progress) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SpeechSynthesizerListener l = listener;
                if (gen != generation || l == null) return;
                switch (event) {
                    case SYNTHESIZE_START: l.onSynthesizeStart(id); break;
                    case SYNTHESIZE_DATA: l.onSynthesizeDataArrived(id, data, progress); break;
                    case SYNTHESIZE_FINISH: l.onSynthesizeFinish(id); break;
                    case SPEECH_START: l.onSpeechStart(id); break;
                    case SPEECH_PROGRESS: l.onSpeechProgressChanged(id, progress); break;
                    case SPEECH_FINISH: l.onSpeechFinish(id); break;
                    default: l.onError(id, error);
                }
            }
        });
    }
}
