/*
 * Deserializes playback-control commands with Gson: the JSON key action_type goes into actionType,
 * while mimute and second come from keys with exactly those names and stay strings.
 */
package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.jieli.jl_ai.util.Debug;

public class player {

    /**
     * Filled only from a JSON key spelled mimute exactly; any other spelling leaves it null.
     */
    private String mimute;

    /**
     * action_type : pause/stop/resume
     */
    @SerializedName("action_type")
    private String actionType;
    private String second;

    /**
     * Null or empty input returns null. A Gson exception is caught and printed, which leaves null.
     * A parsed object is logged through toString. Example: {"action_type":"pause"} gives
     * actionType "pause" with mimute and second null.
     */
    public static player parseJson(String string) {
        Debug.e("player：", "---" + string);
        player result = null;
        if (TextUtils.isEmpty(string)) {
            return null;
        } else {
            try {
                Gson gson = new GsonBuilder().create();
                result = gson.fromJson(string, player.class);
            } catch (Exception e) {
                e.printStackTrace();

            }
            Debug.e("player：", result!=null?result.toString():"");
        }
        return result;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getMimute() {
        return mimute;
    }

    public void setMimute(String mimute) {
        this.mimute = mimute;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    @Override
    public String toString() {
        return "player{" +
                "actionType='" + actionType + '\'' +
                ", mimute='" + mimute + '\'' +
                ", second='" + second + '\'' +
                '}';
    }
}
