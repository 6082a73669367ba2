/*
 * Deserializes joke search parameters with Gson into three strings and a tag array, each taken
 * from the JSON key of the same name.
 */
package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jieli.jl_ai.baidu.util.JsonKey;
import com.jieli.jl_ai.util.Debug;

import java.util.Arrays;

public class joke implements JsonKey {

    private String type;
    private String sence;
    private String crowd;
    /**
     * Stays null when the JSON has no tag key; toString then prints null for it.
     */
    private String[] tag;

    /**
     * Null or empty input returns null straight away, and any exception during parsing is printed
     * and also ends in null. A parsed result is logged through toString, which renders tag with
     * Arrays.toString, so its elements show, e.g. [a, b], rather than an array reference.
     */
    public static joke parseJson(String string) {
        Debug.e("joke：", "---" + string);
        joke result = null;
        if (TextUtils.isEmpty(string)) {
            return null;
        } else {

            try {
                Gson gson = new GsonBuilder().create();
                result = gson.fromJson(string, joke.class);
            } catch (Exception e) {
                e.printStackTrace();

            }

            Debug.e("music：", result!=null?result.toString():"");
        }
        return result;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String[] getTag() {
        return tag;
    }

    public void setTag(String[] tag) {
        this.tag = tag;
    }

    public String getSence() {
        return sence;
    }

    public void setSence(String sence) {
        this.sence = sence;
    }

    public String getCrowd() {
        return crowd;
    }

    public void setCrowd(String crowd) {
        this.crowd = crowd;
    }

    @Override
    public String toString() {
        return "joke{" +
                "type='" + type + '\'' +
                ", tag=" + Arrays.toString(tag) +
                ", sence='" + sence + '\'' +
                ", crowd='" + crowd + '\'' +
                '}';
    }
}
