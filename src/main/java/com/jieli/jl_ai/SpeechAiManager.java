/*
 * Runs a voice assistant on top of the Baidu speech, synthesis and location libraries and forwards
 * their events to the single listener in mListener. For each startAsr call, the engine recognizes
 * a PCM file. Its semantic JSON goes to NluInputThread, which sends an MSG_NLU_RESULT message to
 * mHandler. There the result is paired with the oldest Reply in mNluWaiting, filtered by
 * SpeechAiFactory and passed to its skill handler. A Reply guarantees exactly one final answer or
 * error per request, including when the skill never answers. Wake-up and synthesis are set up in
 * the constructor, and release tears everything down.
 */
package com.jieli.jl_ai;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.SpeechRecognizer;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.speech.AsrEngine;
import com.baidu.speech.WakeUpEngine;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.jieli.jl_ai.baidu.bean.NluResult;
import com.jieli.jl_ai.baidu.bean.RecognizeResult;
import com.jieli.jl_ai.baidu.bean.ResultsBean;
import com.jieli.jl_ai.baidu.bean.VolumeParam;
import com.jieli.jl_ai.baidu.bean.WakeUpResult;
import com.jieli.jl_ai.baidu.util.IStatus;
import com.jieli.jl_ai.baidu.wakeup.IWakeupListener;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.interfaces.INluHandler;
import com.jieli.jl_ai.interfaces.SpeechAiListener;
import com.jieli.jl_ai.util.CommonUtil;
import com.jieli.jl_ai.util.Debug;
import com.jieli.jl_ai.util.IConstant;
import com.jieli.jl_ai.util.ResourceUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 语音助手管理类：语音识别、语义理解、技能处理、语音合成、语音唤醒与定位。
 * 所有回调都在主线程发给唯一的监听器；每次startAsr以一次onSpeechAiResult或onAsrFinishError结束。
 */
public class SpeechAiManager implements IStatus {
    private static final String TAG = "SpeechAiManager";
    /**
     * 技能在此时间内没有回复，则以识别错误结束
     */
    private static final long ANSWER_TIMEOUT = 20000;

    private final SpeechAiFactory mFactory;
    /**
     * Volatile because engine, synthesizer and location callbacks read it while
     * setSpeechAiListener or release may change it. Callbacks check it for null before use, so
     * events that arrive with no listener are dropped.
     */
    private volatile SpeechAiListener mListener;
    private final AsrEngine mAsrEngine = new AsrEngine();
    private final WakeUpEngine mWakeUpEngine = new WakeUpEngine();
    private final SpeechSynthesizer mSynthesizer = SpeechSynthesizer.getInstance();
    private final LocationClient mLocationClient;
    /**
     * Receives semantic JSON through addData and reports each parsed result to mHandler as
     * MSG_NLU_RESULT.
     */
    private final NluInputThread mNluInputThread;
    /**
     * 已交给语义解析、等待结果的请求，按顺序
     */
    private final LinkedList<Reply> mNluWaiting = new LinkedList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IConstant.MSG_NLU_RESULT) {
                // Results are paired with requests by arrival order only: poll takes the oldest
                // waiting Reply. If the queue is empty, poll gives null and onNluResult ignores
                // the result.
                onNluResult((NluResult) msg.obj, mNluWaiting.poll());
            }
        }
    };

    public SpeechAiManager(Context context, SpeechAiFactory factory) {
        mFactory = factory;
        mNluInputThread = new NluInputThread(mHandler);
        // Started here so it already runs before the first startAsr; release stops it.
        mNluInputThread.startNlu();
        // mTtsListener and mWakeupListener are field initializers, so they are set before this
        // constructor body runs, even though they are declared further down.
        mSynthesizer.setSpeechSynthesizerListener(mTtsListener);
        mSynthesizer.setAppId(ResourceUtil.getMetaMsg(context, ResourceUtil.BD_APP_ID));
        mSynthesizer.setApiKey(ResourceUtil.getMetaMsg(context, ResourceUtil.BD_API_KEY),
                ResourceUtil.getMetaMsg(context, ResourceUtil.BD_SECRET_KEY));
        // A failed init is only logged; the object is still built and later speak calls go to the
        // synthesizer unchanged.
        if (mSynthesizer.initTts() != 0) {
            Debug.e(TAG, "tts init failed");
        }
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The location is stored in CommonUtil before the listener hears of it.
                CommonUtil.setLocation(location);
                if (mListener != null) mListener.onLocationResult(location);
            }
        });
        // Wake-up runs from construction on. Its events are routed through mWakeupListener so they
        // take the same listener checks as the other callbacks.
        mWakeUpEngine.start(mFactory.getWakeUpParams().fetch(), new WakeUpEngine.Listener() {
            @Override
            public void onWakeUp(String word, String json) {
                WakeUpResult result = new WakeUpResult();
                result.setOriginalJson(json);
                mWakeupListener.onSuccess(word, result);
            }

            @Override
            public void onStopped() {
                mWakeupListener.onStop();
            }
        });
    }

    public void setSpeechAiListener(SpeechAiListener listener) {
        mListener = listener;
    }

    /**
     * 识别PCM文件（16k 16bit 单声道）中的语音，理解后交给技能处理
     */
    public void startAsr(String pcmPath) {
        // This one object both guards the request's single outcome and serves as its timeout
        // Runnable.
        final Reply reply = new Reply();
        Map<String, Object> params = mFactory.getNluRecognParams().fetch();
        params.put("infile", pcmPath);
        // The start status goes through the main looper instead of being called directly here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.changeAsrStatus(STATUS_ASR_START);
            }
        });
        mAsrEngine.start(params, new AsrEngine.Listener() {
            @Override
            public void onReady() {
                if (mListener != null) mListener.changeAsrStatus(STATUS_ASR_READY);
            }

            @Override
            public void onVolume(String json) {
                VolumeParam vp = VolumeParam.parseJson(json);
                if (vp != null && mListener != null) mListener.onAsrVolume(vp.getVolume(), vp.getVolumePercent());
            }

            @Override
            public void onPartial(String[] results, String json) {
                if (mListener != null) mListener.onAsrPartialResult(results, recognizeResult(json));
            }

            @Override
            public void onFinal(String[] results, String json) {
                if (mListener != null) mListener.onAsrFinalResult(results, recognizeResult(json));
            }

            @Override
            public void onNlu(String json) {
                if (mListener != null) mListener.onAsrOnlineNluResult(json);
                // The Reply is queued and its timeout armed before the JSON reaches the thread, so
                // a result message can never be handled before its Reply is waiting. The 20000 ms
                // timeout counts from this point, not from the start of recognition.
                mNluWaiting.add(reply);
                mHandler.postDelayed(reply, ANSWER_TIMEOUT);
                mNluInputThread.addData(json);
            }

            @Override
            public void onError(int errorType, int errorCode, String message, String desc) {
                // Errors go through the Reply, so an error that comes after an answer or a timeout
                // is dropped, and an answer after an error is dropped too.
                reply.fail(errorType, errorCode, message, desc);
            }

            @Override
            public void onFinish() {
                if (mListener != null) mListener.changeAsrStatus(STATUS_ASR_FINISHED);
            }
        });
    }

    private static RecognizeResult recognizeResult(String json) {
        RecognizeResult result = new RecognizeResult();
        result.setOriginalJson(json);
        return result;
    }

    private void onNluResult(NluResult result, final Reply reply) {
        // A Reply that already failed or timed out has still been taken from the queue by poll, so
        // later results stay paired with the right requests. Its result is simply thrown away.
        if (reply == null || reply.done) return;
        if (mListener != null) mListener.handlerNluResult(result);
        ResultsBean bean = null;
        // If any link of this chain is null, or filterResult returns null, the request ends with
        // ERROR_NO_MATCH.
        if (result != null && result.getMerged_res() != null && result.getMerged_res().getSemantic_form() != null) {
            bean = mFactory.filterResult(result.getMerged_res().getSemantic_form().getResults());
        }
        if (bean == null) {
            reply.fail(SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_NO_MATCH, "no match", "没有理解这句话");
            return;
        }
        mFactory.onHandler(bean, new INluHandler.HandlerResultListener() {
            @Override
            public void onResult(final SpeechAiResult aiResult) {
                // The skill may answer on any thread; posting delivers onSpeechAiResult on the
                // main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reply.answer(aiResult);
                    }
                });
            }
        });
    }

    /**
     * 一次识别请求的结局：只回复一次；技能超时未回复则以错误结束
     */
    private class Reply implements Runnable {
        private boolean done;

        /**
         * Only the first call wins. It sets done, cancels the pending timeout, and reports whether
         * a listener is there to tell. For example, if an answer comes after 5 s, the timeout is
         * removed before it can fire, and any later fail returns at once.
         */
        private boolean end() {
            if (done) return false;
            done = true;
            mHandler.removeCallbacks(this);
            return mListener != null;
        }

        void answer(SpeechAiResult result) {
            if (end()) mListener.onSpeechAiResult(result);
        }

        void fail(int errorType, int errorCode, String message, String desc) {
            if (end()) mListener.onAsrFinishError(errorType, errorCode, message, desc);
        }

        @Override
        public void run() {
            // Both the type and the code are ERROR_NETWORK_TIMEOUT.
            fail(SpeechRecognizer.ERROR_NETWORK_TIMEOUT, SpeechRecognizer.ERROR_NETWORK_TIMEOUT, "timeout", "技能没有回复");
        }
    }

    ///////////////////////////////////// tts ///////////////////////////////////////////

    public void speak(String text) {
        // Uses "0" as the utterance id.
        speak(text, "0");
    }

    public void speak(String text, String utteranceId) {
        mSynthesizer.speak(text, utteranceId);
    }

    public void batchSpeak(List<SpeechSynthesizeBag> bags) {
        mSynthesizer.batchSpeak(bags);
    }

    public void stopTts() {
        mSynthesizer.stop();
    }

    private final SpeechSynthesizerListener mTtsListener = new SpeechSynthesizerListener() {
        @Override
        public void onSynthesizeStart(String utteranceId) {
            if (mListener != null) mListener.onSynthesizeStatus(STATUS_SYN_START, utteranceId);
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {
            if (mListener != null) mListener.onSynthesizeProgress(utteranceId, data, progress);
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
            if (mListener != null) mListener.onSynthesizeStatus(STATUS_SYN_FINISHED, utteranceId);
        }

        @Override
        public void onSpeechStart(String utteranceId) {
            if (mListener != null) mListener.onSpeechStatus(STATUS_SPEAK_START, utteranceId);
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
            if (mListener != null) mListener.onSpeechProgress(utteranceId, progress);
        }

        @Override
        public void onSpeechFinish(String utteranceId) {
            if (mListener != null) mListener.onSpeechStatus(STATUS_SPEAK_END, utteranceId);
        }

        @Override
        public void onError(String utteranceId, SpeechError error) {
            if (mListener != null) mListener.onSpeechError(utteranceId, error);
        }
    };

    ///////////////////////////////////// wakeUp ///////////////////////////////////////////

    private final IWakeupListener mWakeupListener = new IWakeupListener() {
        @Override
        public void onSuccess(String word, WakeUpResult wakeUpResult) {
            // These are the calls the WakeUpEngine.Listener in the constructor makes: onWakeUp
            // arrives here with the word and the raw JSON wrapped in a WakeUpResult.
            if (mListener != null) mListener.onWakeUpSuccess(word, wakeUpResult);
        }

        @Override
        public void onStop() {
            if (mListener != null) mListener.onWakeUpStop();
        }

        @Override
        public void onError(int errorCode, String errorMessage, WakeUpResult result) {
            if (mListener != null) mListener.onWakeUpError(errorCode, errorMessage, result);
        }

        @Override
        public void onASrAudio(byte[] data, int offset, int length) {
            if (mListener != null) mListener.onWakeUpAudio(data, offset, length);
        }
    };

    ///////////////////////////////////// location ///////////////////////////////////////////

    public void startLocation() {
        mLocationClient.start();
    }

    public void stopLocation() {
        mLocationClient.stop();
    }

    /**
     * 停止唤醒、合成、定位与语义线程
     */
    public void release() {
        // The engines and the NLU thread are stopped first. Pending Reply timeouts and queued NLU
        // messages are then removed from mHandler, so no onAsrFinishError fires after release. The
        // listener is cleared last, so any callback that arrives late is dropped.
        mWakeUpEngine.stop();
        mSynthesizer.stop();
        // Detaching the synthesizer listener keeps events of a stopped utterance from reaching
        // this object.
        mSynthesizer.setSpeechSynthesizerListener(null);
        mLocationClient.stop();
        mAsrEngine.release();
        mNluInputThread.stopNlu();
        mNluInputThread.interrupt();
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }
}
