package com.jieli.jl_ai.baidu.wakeup;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 唤醒设置
 */
public class WakeUpParams {


    // 此处2个参数为调试使用
    private boolean isAcceptAudioData = false; // 打开SDK 传回录音数据回调
    private boolean isAcceptAudioVol = false; // 打开SDK 传回录音音量回调
    private String wordsFile = "assets:///JL_WakeUp.bin"; // 唤醒资源路径
    private String inFilePath = "";  // 输入文件路径
    private String outFilePath = ""; // 输出文件路径

    /**
     * 转换为Map
     */
    public Map<String, Object> fetch() {
        // A new map on each call, so changing the result leaves these settings alone and later
        // setter calls do not reach a map already returned.
        Map<String, Object> params = new HashMap<>();
        params.put("kws-file", wordsFile);
        if (isAcceptAudioData) {
            params.put("accept-audio-data", true);
        }
        if (isAcceptAudioVol) {
            params.put("accept-audio-volume", true);
        }
        // TextUtils.isEmpty is true for both null and "", so either value leaves the key out of
        // the map.
        if (!TextUtils.isEmpty(inFilePath)) {
            params.put("infile", inFilePath);
        }
        if (!TextUtils.isEmpty(outFilePath)) {
            params.put("outfile", outFilePath);
        }
        return params;
    }

    public boolean isAcceptAudioData() {
        return isAcceptAudioData;
    }

    public void setAcceptAudioData(boolean acceptAudioData) {
        isAcceptAudioData = acceptAudioData;
    }

    public boolean isAcceptAudioVol() {
        return isAcceptAudioVol;
    }

    public void setAcceptAudioVol(boolean acceptAudioVol) {
        isAcceptAudioVol = acceptAudioVol;
    }

    public String getWordsFile() {
        return wordsFile;
    }

    public void setWordsFile(String wordsFile) {
        this.wordsFile = wordsFile;
    }

    public String getInFilePath() {
        return inFilePath;
    }

    public void setInFilePath(String inFilePath) {
        this.inFilePath = inFilePath;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    public void setOutFilePath(String outFilePath) {
        this.outFilePath = outFilePath;
    }
}
