package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.jieli.jl_ai.baidu.util.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean for flight answers. No handler is registered for this domain, so filterResult drops it;
 * the bean only keeps the slots.
 */
public class flight implements JsonKey {

    private String start_city;
    private String arrival_city;
    private String date;
    private String start_time;
    private String airline;
    private String flight_type;

    /**
     * Returns a new flight, or null for null, empty or malformed text.
     */
    public flight parseJson(String string) {
        flight result = null;
        if (!TextUtils.isEmpty(string)) {
            result = new flight();
            try {
                JSONObject o = new JSONObject(string);
                result.start_city = o.optString(KEY_START_CITY, null);
                result.arrival_city = o.optString(KEY_ARRIVAL_CITY, null);
                result.date = o.optString(KEY_DATE, null);
                result.start_time = o.optString(KEY_START_TIME, null);
                result.airline = o.optString(KEY_AIRLINE, null);
                result.flight_type = o.optString(KEY_FLIGHT_TYPE, null);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "flight{" + start_city + " -> " + arrival_city + ", " + date + " " + start_time
                + ", " + airline + ", " + flight_type + '}';
    }
}
