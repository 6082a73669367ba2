/*
 * Copies route and place-search values from a JSON object into string fields with org.json, and
 * reads each key only when it is present, so missing ones stay null. The answer field accepts two
 * spellings of its key. Nothing is validated or combined; callers read the fields through the
 * getters.
 */
package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.jieli.jl_ai.baidu.util.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

public class map implements JsonKey {

    private String start;
    private String arrival;
    /**
     * Set from either the ANSWER or the answer key; parseJson decides which one wins.
     */
    private String answer;
    private String route_sort;
    private String drive_sort;
    private String route_type;
    private String centre;
    private String keywords;
    private String lbs_tag;

    /**
     * An instance method that builds and returns a new map and leaves the receiver untouched. Null
     * or empty input gives null, and so does any JSONException, which drops whatever was already
     * copied.
     */
    public map parseJson(String string) {
        map result = null;
        if (!TextUtils.isEmpty(string)) {
            result = new map();
            try {
                JSONObject jsonObject = new JSONObject(string);
                if(jsonObject.has("start")){result.setStart(jsonObject.getString("start"));}
                if(jsonObject.has("arrival")){result.setArrival(jsonObject.getString("arrival"));}
                if(jsonObject.has("route_sort")){result.setRoute_sort(jsonObject.getString("route_sort"));}
                if(jsonObject.has("drive_sort")){result.setDrive_sort(jsonObject.getString("drive_sort"));}
                if(jsonObject.has("route_type")){result.setRoute_type(jsonObject.getString("route_type"));}
                if(jsonObject.has("centre")){result.setCentre(jsonObject.getString("centre"));}
                if(jsonObject.has("keywords")){result.setKeywords(jsonObject.getString("keywords"));}
                if(jsonObject.has("lbs_tag")){result.setLbs_tag(jsonObject.getString("lbs_tag"));}
                // ANSWER is read first and answer second, so when both exist the lower-case value
                // overwrites it: {"ANSWER":"a","answer":"b"} leaves answer as "b". With only
                // ANSWER present, its value is kept.
                if(jsonObject.has("ANSWER")){result.setAnswer(jsonObject.getString("ANSWER"));}
                if(jsonObject.has("answer")){result.setAnswer(jsonObject.getString("answer"));}
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public String getRoute_sort() {
        return route_sort;
    }

    public void setRoute_sort(String route_sort) {
        this.route_sort = route_sort;
    }

    public String getDrive_sort() {
        return drive_sort;
    }

    public void setDrive_sort(String drive_sort) {
        this.drive_sort = drive_sort;
    }

    public String getRoute_type() {
        return route_type;
    }

    public void setRoute_type(String route_type) {
        this.route_type = route_type;
    }

    public String getCentre() {
        return centre;
    }

    public void setCentre(String centre) {
        this.centre = centre;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getLbs_tag() {
        return lbs_tag;
    }

    public void setLbs_tag(String lbs_tag) {
        this.lbs_tag = lbs_tag;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
