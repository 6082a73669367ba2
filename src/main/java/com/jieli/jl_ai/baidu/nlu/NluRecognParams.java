/*
 * Builds the recognition and semantic-parsing parameters as a new HashMap on each call: a fixed
 * pid plus the volume-callback flag.
 */
package com.jieli.jl_ai.baidu.nlu;

import java.util.HashMap;
import java.util.Map;

/**
 * 识别与语义理解设置
 */
public class NluRecognParams {

    private int pid = 15361; // 普通话，开启在线语义

    /**
     * 转换为Map
     */
    public Map<String, Object> fetch() {
        Map<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        params.put("accept-audio-volume", true); // 传回录音音量回调
        return params;
    }
}
