/*
 * Deserializes radio requests with Gson into three string fields, channel, station and mode, each
 * taken from a JSON key of the same name.
 */
package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jieli.jl_ai.util.Debug;

public class radio {

    private String channel;
    private String station;
    private String mode;

    /**
     * Null or empty input returns null without parsing, and malformed JSON is printed and also
     * yields null. Keys missing from the input leave their fields null, so {} gives a non-null
     * radio whose three fields are null. Unknown keys are ignored, and a non-null result is logged
     * through toString.
     */
    public static radio parseJson(String string) {
        Debug.e("radio：", "---" + string);
        radio result = null;
        if (TextUtils.isEmpty(string)) {
            return null;
        } else {
            try {
                Gson gson = new GsonBuilder().create();
                result = gson.fromJson(string, radio.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Debug.e("radio：", result!=null?result.toString():"");
        }
        return result;
    }


    @Override
    public String toString() {
        return "radio{" +
                "channel='" + channel + '\'' +
                ", station='" + station + '\'' +
                ", mode='" + mode + '\'' +
                '}';
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
