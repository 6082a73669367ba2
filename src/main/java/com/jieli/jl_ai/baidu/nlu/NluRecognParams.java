package com.jieli.jl_ai.baidu.nlu;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 识别与语义理解设置
 */
public class NluRecognParams {

    private int pid = 15361; // 普通话，开启在线语义
    private boolean isAcceptAudioVol = true; // 传回录音音量回调
    private String inFilePath = ""; // 输入文件路径（PCM）

    /**
     * 转换为Map
     */
    public Map<String, Object> fetch() {
        Map<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        if (isAcceptAudioVol) {
            params.put("accept-audio-volume", true);
        }
        if (!TextUtils.isEmpty(inFilePath)) {
            params.put("infile", inFilePath);
        }
        return params;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public boolean isAcceptAudioVol() {
        return isAcceptAudioVol;
    }

    public void setAcceptAudioVol(boolean acceptAudioVol) {
        isAcceptAudioVol = acceptAudioVol;
    }

    public String getInFilePath() {
        return inFilePath;
    }

    public void setInFilePath(String inFilePath) {
        this.inFilePath = inFilePath;
    }
}
