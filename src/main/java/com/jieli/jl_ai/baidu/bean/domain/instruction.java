/*
 * Deserializes a command with Gson: the JSON key action_type is read into the field item, and
 * opting is read from a key of its own name.
 */
package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.jieli.jl_ai.util.Debug;

public class instruction {

    /**
     * action_type : open/close/say
     */

    @SerializedName("action_type")
    private String item;
    /**
     * Has no name mapping, so Gson fills it from the key opting; when that key is absent it stays
     * 0.
     */
    private int opting;

    /**
     * Logs the raw input and then the parsed result through Debug. Null or empty input returns
     * null at once; a Gson failure is only printed, which leaves result null. Example:
     * {"action_type":"open","opting":1} yields item "open", opting 1.
     */
    public static instruction parseJson(String string) {
        Debug.e("instruction：", "---" + string);
        instruction result = null;
        if (TextUtils.isEmpty(string)) {
            return null;
        } else {
            try {
                Gson gson = new GsonBuilder().create();
                result = gson.fromJson(string, instruction.class);
            } catch (Exception e) {
                e.printStackTrace();

            }
            Debug.e("instruction：", result!=null?result.toString():"");
        }
        return result;
    }

    @Override
    public String toString() {
        return "instruction{" +
                "item='" + item + '\'' +
                ", opting=" + opting +
                '}';
    }

    public int getOpting() {
        return opting;
    }

    public void setOpting(int opting) {
        this.opting = opting;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }


}
