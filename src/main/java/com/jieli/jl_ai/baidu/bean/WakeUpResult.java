/*
 * Holds the raw JSON text of one wake-up result as a single string that is set and read back
 * unchanged.
 */
package com.jieli.jl_ai.baidu.bean;

/**
 * 语音唤醒的原始结果（Json）
 */
public class WakeUpResult {

    private String originalJson;

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }
}
