/*
 * Deserializes story search parameters with Gson into four strings and a tag array, each matched
 * to the JSON key of the same name.
 */
package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jieli.jl_ai.baidu.util.JsonKey;
import com.jieli.jl_ai.util.Debug;

import java.util.Arrays;

public class story implements JsonKey {

    private String type;
    private String sence;
    private String crowd;
    private String title;
    /**
     * Gson fills a new array from a JSON array here; when the key is absent it stays null and
     * toString shows null.
     */
    private String[] tag;

    /**
     * Null or empty input returns null without parsing. A Gson exception is printed and leaves
     * result null; only a non-null result is logged, so a failed parse writes just the raw-input
     * line. Example: {"title":"t","tag":["a","b"]} gives title "t" and a two-element tag, logged
     * as [a, b].
     */
    public static story parseJson(String string) {

        Debug.e("story：", "---" + string);
        story result = null;
        if (TextUtils.isEmpty(string)) {
            return null;
        } else {
            try {
                Gson gson = new GsonBuilder().create();
                result = gson.fromJson(string, story.class);
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (result != null) {
                Debug.e("story：", result.toString());
            }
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "story{" +
                "type='" + type + '\'' +
                ", tag=" + Arrays.toString(tag) +
                ", sence='" + sence + '\'' +
                ", crowd='" + crowd + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
