/*
 * Stand-in for the Baidu speech SDK's recognition with online understanding (com.baidu.speech): no
 * speech engine is rebuilt. start() measures the 16 kHz 16-bit mono PCM file named by "infile" (a
 * volume report every 100 ms when "accept-audio-volume" is true), takes the words that were said from
 * the stand-in speech channel (an utterance that is only the wake word went to the wake-up, and is
 * skipped), reports them as partial and final results, then turns them into the understanding's JSON
 * (Nlu). Errors are numbered as android.speech.SpeechRecognizer's: all silence gives
 * ERROR_SPEECH_TIMEOUT (no sound), sound without words ERROR_NO_MATCH, an unreadable file ERROR_AUDIO,
 * no understanding service ERROR_NETWORK. Each start ends in onNlu or onError, then onFinish. Jobs run
 * one after another; callbacks come on the main thread.
 */
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.speech.SpeechChannel;

public class AsrEngine {

    public interface Listener {
        void onReady();

        /** {"volume-percent":p,"volume":dB} */
        void onVolume(String json);

        void onPartial(String[] results, String json);

        void onFinal(String[] results, String json);

        /** {"merged_res":{"semantic_form":{...}}} */
        void onNlu(String json);

        void onError(int errorType, int errorCode, String message, String desc);

        void onFinish();
    }

    /** 100 ms of 16 kHz 16-bit samples. */
    private static final int CHUNK = 3200;
    /** Below this RMS (about 36 dB over one step) a chunk counts as silence. */
    private static final double SILENCE_RMS = 64;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void start(final Map<String, Object> params, final Listener l) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        l.onReady();
                    }
                });
                recognise(params, l);
                post(new Runnable() {
                    @Override
                    public void run() {
                        l.onFinish();
                    }
                });
            }
        });
    }

    public void release() {
        worker.shutdownNow();
    }

    private void recognise(Map<String, Object> params, final Listener l) {
        byte[] pcm;
        try {
            File in = new File(String.valueOf(params.get("infile")));
            pcm = new byte[(int) in.length()];
            try (DataInputStream dis = new DataInputStream(new FileInputStream(in))) {
                dis.readFully(pcm);
            }
        } catch (IOException e) {
            error(l, SpeechRecognizer.ERROR_AUDIO, "audio error", "读取音频失败: " + e.getMessage());
            return;
        }
        boolean volume = Boolean.TRUE.equals(params.get("accept-audio-volume"));
        boolean sound = false;
        for (int off = 0; off + 1 < pcm.length; off += CHUNK) {
            double sum = 0;
            int n = 0;
            for (int i = off; i + 1 < Math.min(pcm.length, off + CHUNK); i += 2, n++) {
                int s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
                sum += (double) s * s;
            }
            double rms = Math.sqrt(sum / n);
            sound |= rms >= SILENCE_RMS;
            if (volume) {
                int db = rms < 1 ? 0 : (int) Math.round(20 * Math.log10(rms));
                final String json = "{\"volume-percent\":" + Math.min(100, db * 100 / 90) + ",\"volume\":" + db + "}";
                post(new Runnable() {
                    @Override
                    public void run() {
                        l.onVolume(json);
                    }
                });
            }
        }
        if (!sound) {
            error(l, SpeechRecognizer.ERROR_SPEECH_TIMEOUT, "no speech", "没有检测到声音");
            return;
        }
        String said = SpeechChannel.take();
        while (said != null && WakeUpEngine.WAKE_WORD.equals(Nlu.clean(said))) said = SpeechChannel.take();
        if (said == null || Nlu.clean(said).isEmpty()) {
            error(l, SpeechRecognizer.ERROR_NO_MATCH, "no match", "没有识别出文字");
            return;
        }
        final String words = Nlu.clean(said);
        final String partial = words.substring(0, (words.length() + 1) / 2);
        post(new Runnable() {
            @Override
            public void run() {
                l.onPartial(new String[]{partial}, result("partial_result", partial));
                l.onFinal(new String[]{words}, result("final_result", words));
            }
        });
        try {
            final String nlu = Nlu.understand(words);
            post(new Runnable() {
                @Override
                public void run() {
                    l.onNlu(nlu);
                }
            });
        } catch (IOException e) {
            error(l, SpeechRecognizer.ERROR_NETWORK, "network error", "语义理解服务不可用: " + e.getMessage());
        }
    }

    private static String result(String type, String words) {
        try {
            return new JSONObject().put("result_type", type)
                    .put("results_recognition", new JSONArray().put(words)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void error(final Listener l, final int type, final String message, final String desc) {
        post(new Runnable() {
            @Override
            public void run() {
                l.onError(type, type, message, desc);
            }
        });
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
