package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.jieli.jl_ai.util.Debug;

/**
 * Vehicle instruction slots. VehicleInstructionImpl reads only the intent and attaches this bean
 * to its result, so the slots are kept as a Gson tree.
 */
public class vehicle_instruction {

    private JsonObject slots;

    /**
     * Null or empty text returns null, and so does text that is not a JSON object (printed, not
     * rethrown).
     */
    public static vehicle_instruction parseJson(String string) {
        Debug.e("vehicle_instruction：", "---" + string);
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        vehicle_instruction result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = new vehicle_instruction();
            result.slots = gson.fromJson(string, JsonObject.class);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public String toString() {
        return "vehicle_instruction{" + slots + '}';
    }
}
