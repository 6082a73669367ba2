/*
 * Reads the answer and focus strings from a JSON object with org.json, copying each one only when
 * its key is present.
 */
package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.jieli.jl_ai.baidu.util.JsonKey;

import org.json.JSONException;
import org.json.JSONObject;

public class calculator implements  JsonKey{

    private String answer;
    private String focus;


    /**
     * An instance method that returns a new calculator and leaves the receiver unchanged. Null or
     * empty input gives null, and so does malformed JSON; a missing key just leaves that field
     * null, so {"answer":"4"} gives answer "4" and focus null.
     */
    public  calculator parseJson(String string) {

        calculator result = null;
        if (!TextUtils.isEmpty(string)) {
            result = new calculator();
            try {
                JSONObject jsonObject = new JSONObject(string);
                if(jsonObject.has("answer")){result.setAnswer(jsonObject.getString("answer"));}
                if(jsonObject.has("focus")){result.setFocus(jsonObject.getString("focus"));}
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return result;
    }


    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }
}
