/*
 * Turns a JSON string into a volume setting that holds both a percentage and an absolute level,
 * keeping the source text alongside.
 */
package com.jieli.jl_ai.baidu.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VolumeParam {
    private static final String KEY_VOLUME_PERCENT = "volume-percent";
    private static final String KEY_VOLUME = "volume";
    private String originalJson;
    /**
     * -1 marks a value not yet read; a successful parseJson overwrites both.
     */
    private int volumePercent = -1;
    private int volume = -1;

    /**
     * Both keys are required: getInt throws when either is missing or not numeric, and the
     * half-filled object is then dropped and null returned. Null or empty input also gives null.
     * Example: {"volume-percent":50,"volume":8} gives percent 50 and volume 8.
     */
    public static VolumeParam parseJson(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            VolumeParam vp = new VolumeParam();
            vp.setOriginalJson(jsonStr);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                vp.setVolumePercent(jsonObject.getInt(KEY_VOLUME_PERCENT));
                vp.setVolume(jsonObject.getInt(KEY_VOLUME));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return vp;
        }
        return null;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public int getVolumePercent() {
        return volumePercent;
    }

    public void setVolumePercent(int volumePercent) {
        this.volumePercent = volumePercent;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
