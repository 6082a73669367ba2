package com.jieli.jl_ai.interfaces;

import com.baidu.location.BDLocation;
import com.baidu.tts.client.SpeechError;
import com.jieli.jl_ai.baidu.bean.NluResult;
import com.jieli.jl_ai.baidu.bean.RecognizeResult;
import com.jieli.jl_ai.baidu.bean.WakeUpResult;
import com.jieli.jl_ai.bean.SpeechAiResult;

/**
 * Speech ai 语音助手的监听器
 */
public interface SpeechAiListener {
    ///////////////////////////////////// ai ///////////////////////////////////////////

    /**
     * 转换语音助手工作状态
     *
     * @param status 状态值
     */
    void changeAsrStatus(int status);

    /**
     * 转换后的数据回调
     *
     * @param aiResult 结果
     */
    void onSpeechAiResult(SpeechAiResult aiResult);

    /**
     * 处理Nlu意图结果并执行后的结果回调
     *
     * @param result nlu json结果
     */
    void handlerNluResult(NluResult result);
    ///////////////////////////////////// asr ///////////////////////////////////////////

    /**
     * ASR 语音识别数据回调
     *
     * @param audioData 数据
     * @param offset    偏移
     * @param length    长度
     */
    void onAsrAudio(byte[] audioData, int offset, int length);

    /**
     * ASR 语音识别结果音量回调
     *
     * @param rms  音量(db)
     * @param rmsP 音量(百分比)
     */
    void onAsrVolume(int rms, int rmsP);

    /**
     * ASR 语音识别最终结果
     *
     * @param results 结果
     * @param recognizeResult 原始结果Json
     */
    void onAsrFinalResult(String[] results, RecognizeResult recognizeResult);

    /**
     * ASR 语音识别临时结果回调
     *
     * @param results 返回结果
     * @param recognizeResult 原始结果Json
     */
    void onAsrPartialResult(String[] results, RecognizeResult recognizeResult);

    /**
     * ASR 语音识别长按说话结束回调
     */
    void onAsrLongFinish();

    /**
     * ASR 在线语音识别结果nlu意图结果
     *
     * @param nluResult  nlu结果
     */
    void onAsrOnlineNluResult(String nluResult);

    /**
     * ASR 语音识别结束错误回调
     *
     * @param errorType 区分语音唤醒错误，语音识别错误和语义解析错误
     * @param errorCode 错误码
     * @param errorMessge 错误信息
     * @param descMesasge 描述
     */
    void onAsrFinishError(int errorType, int errorCode, String errorMessge,
                          String descMesasge);

    ///////////////////////////////////// tts ///////////////////////////////////////////

    /**
     * 播放进度回调
     * @param utteranceId
     */
    void onSpeechProgress(String utteranceId, int progress);

    /**
     * 播放状态
     * @param statusId    合成状态id
     * @param description  合成状态描述
     */
    void onSpeechStatus(int statusId, String description);

    /**
     * 播放错误回调
     * @param utteranceId
     */
    void onSpeechError(String utteranceId, SpeechError error);

    /**
     * 合成进度回调
     *
     * @param utteranceId
     * @param progress 进度
     */
    void onSynthesizeProgress(String utteranceId, byte[] speech, int progress);

    /**
     * 合成状态
     * @param statusId    合成状态id
     * @param description  合成状态描述
     */
    void onSynthesizeStatus(int statusId, String description);
    ///////////////////////////////////// wakeUp ///////////////////////////////////////////

    /**
     * 唤醒音频数据回调
     */
    void onWakeUpAudio(byte[] audioData, int offset, int length);

    /**
     * 识别工作状态回调
     */
    void onWakeUpStop();

    /**
     * 识别错误回调
     * @param errorCode
     * @param errorMessge
     * @param result
     */
    void onWakeUpError(int errorCode, String errorMessge, final WakeUpResult result);

    /**
     * 唤醒成功回调
     * @param word
     * @param result
     */
    void onWakeUpSuccess(String word, final WakeUpResult result);

    ///////////////////////////////////// location ///////////////////////////////////////////

    /**
     * 一次定位的结果返回
     * @param location
     */
    void onLocationResult(BDLocation location);

    /**
     * 诊断信息 包含所有定位诊断信息
     * @param errorCode
     * @param locType
     * @param diagnosticMessage
     */
    void onLocationDiagnosticMessage(int errorCode, int locType, String diagnosticMessage);

    /**
     * 定位的附加信息 例如热点 周边poi信息
     * @param hotSpotInfo
     * @param locType
     */
    void onLocationHotSpotMessage(String hotSpotInfo, int locType);
}
