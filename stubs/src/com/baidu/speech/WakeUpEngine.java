/*
 * Stand-in for the Baidu speech SDK's wake-up (com.baidu.speech): no audio is analysed and the wake-up
 * parameters (resource file, audio options) are not read. While started it listens to the stand-in
 * speech channel and wakes when an utterance is the wake word WAKE_WORD (the assistant calls itself
 * 小杰). Callbacks come on the main thread.
 */
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import standin.speech.SpeechChannel;

public class WakeUpEngine {
    public static final String WAKE_WORD = "小杰小杰";

    public interface Listener {
        /** json: {"errorCode":0,"word":...} */
        void onWakeUp(String word, String json);

        void onStopped();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private SpeechChannel.Listener ear;
    private Listener listener;

    public synchronized void start(Map<String, Object> params, final Listener l) {
        stop();
        listener = l;
        ear = new SpeechChannel.Listener() {
            @Override
            public void onSaid(String words) {
                if (!WAKE_WORD.equals(Nlu.clean(words))) return;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onWakeUp(WAKE_WORD, "{\"errorCode\":0,\"word\":\"" + WAKE_WORD + "\"}");
                    }
                });
            }
        };
        SpeechChannel.addListener(ear);
    }

    public synchronized void stop() {
        if (ear == null) return;
        SpeechChannel.removeListener(ear);
        ear = null;
        final Listener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onStopped();
            }
        });
    }
}
