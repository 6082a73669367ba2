/*
 * Copies up to nine named string values from a JSON object into matching fields using org.json,
 * and skips any key that is absent so its field stays null. Keys are matched exactly as spelled,
 * case included, so "ANSWER" is read here but "answer" is not. No value is checked or converted
 * beyond getString, and callers read the fields back through the getters.
 */
package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.jieli.jl_ai.baidu.util.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

public class calendar implements JsonKey {

    private String date;
    private String lunarday;
    private String date_begin;
    private String date_end;
    private String zodiac;
    private String constellation;
    private String featival;
    /**
     * Filled only from the upper-case key "ANSWER"; map in this package accepts both spellings,
     * but this class does not.
     */
    private String ANSWER;
    private String focus;

    /**
     * An instance method: it ignores the receiver's fields and builds a new calendar. Null or
     * empty input returns null. Otherwise a calendar comes back even when no key matched, so
     * {"zodiac":"x"} yields zodiac "x" with the other eight fields null.
     */
    public calendar parseJson(String string) {

        calendar result = null;
        if (!TextUtils.isEmpty(string)) {
            result = new calendar();
            try {
                JSONObject jsonObject = new JSONObject(string);
                if (jsonObject.has("date")) {
                    result.setDate(jsonObject.getString("date"));
                }
                if (jsonObject.has("lunarday")) {
                    result.setLunarday(jsonObject.getString("lunarday"));
                }
                if (jsonObject.has("date_begin")) {
                    result.setDate_begin(jsonObject.getString("date_begin"));
                }
                if (jsonObject.has("date_end")) {
                    result.setDate_end(jsonObject.getString("date_end"));
                }
                if (jsonObject.has("zodiac")) {
                    result.setZodiac(jsonObject.getString("zodiac"));
                }
                if (jsonObject.has("constellation")) {
                    result.setConstellation(jsonObject.getString("constellation"));
                }
                if (jsonObject.has("featival")) {
                    result.setFeatival(jsonObject.getString("featival"));
                }
                if (jsonObject.has("ANSWER")) {
                    result.setANSWER(jsonObject.getString("ANSWER"));
                }
                if (jsonObject.has("focus")) {
                    result.setFocus(jsonObject.getString("focus"));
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

    public void setDate(String date) {
        this.date = date;
    }

    public String getLunarday() {
        return lunarday;
    }

    public void setLunarday(String lunarday) {
        this.lunarday = lunarday;
    }

    public String getDate_begin() {
        return date_begin;
    }

    public void setDate_begin(String date_begin) {
        this.date_begin = date_begin;
    }

    public String getDate_end() {
        return date_end;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getZodiac() {
        return zodiac;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getFeatival() {
        return featival;
    }

    public void setFeatival(String featival) {
        this.featival = featival;
    }

    public String getANSWER() {
        return ANSWER;
    }

    public void setANSWER(String ANSWER) {
        this.ANSWER = ANSWER;
    }

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }
}
