package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.jieli.jl_ai.baidu.util.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean for train ticket answers. No handler is registered for this domain, so filterResult
 * drops it; the bean only keeps the slots.
 */
public class train implements JsonKey {

    private String start_station;
    private String arrival_station;
    private String date;
    private String start_time;
    private String train_type;
    private String ticket_type;

    /**
     * Returns a new train, or null for null, empty or malformed text.
     */
    public train parseJson(String string) {
        train result = null;
        if (!TextUtils.isEmpty(string)) {
            result = new train();
            try {
                JSONObject o = new JSONObject(string);
                result.start_station = o.optString(KEY_START_STATION, null);
                result.arrival_station = o.optString(KEY_ARRIVAL_STATION, null);
                result.date = o.optString(KEY_DATE, null);
                result.start_time = o.optString(KEY_START_TIME, null);
                result.train_type = o.optString(KEY_TRAIN_TYPE, null);
                result.ticket_type = o.optString(KEY_TICKET_TYPE, null);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "train{" + start_station + " -> " + arrival_station + ", " + date + " " + start_time
                + ", " + train_type + ", " + ticket_type + '}';
    }
}
