package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.jieli.jl_ai.baidu.util.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean for weather answers: date is "start,end" in the yyyy-MM-dd layout, region the city asked
 * about. Missing keys leave their fields null.
 */
public class weather implements JsonKey {

    private String date;
    private String region;

    /**
     * An instance method like calendar's: returns a new weather, or null for null, empty or
     * malformed text.
     */
    public weather parseJson(String string) {
        weather result = null;
        if (!TextUtils.isEmpty(string)) {
            result = new weather();
            try {
                JSONObject jsonObject = new JSONObject(string);
                if (jsonObject.has(KEY_DATE)) {
                    result.date = jsonObject.getString(KEY_DATE);
                }
                if (jsonObject.has(KEY_REGIN)) {
                    result.region = jsonObject.getString(KEY_REGIN);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }

    public String getDate() {
        return date;
    }

    public String getRegion() {
        return region;
    }
}
