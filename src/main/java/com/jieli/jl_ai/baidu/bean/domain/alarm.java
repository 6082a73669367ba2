/*
 * Maps an alarm or reminder command from JSON onto fields with Gson, which matches JSON keys to
 * the field names exactly as written, including the nested begin and end pairs of date and time.
 * parseJson is the only entry point, and it returns null both for null or empty input and for any
 * exception Gson throws, so callers must null-check. Every value except interval stays a string,
 * and no date or time format is checked.
 */
package com.jieli.jl_ai.baidu.bean.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class alarm {
    private String type;//repet/wake
    private String time;
    private String date;
    private String settingtype;//modify/create/delete
    private String event;
    private int interval;//日程周期信息，单位：天
    private Range range;//起始和结束时间的信息；

    /**
     * A new Gson is built on each call. A key absent from the input leaves its field null, or 0
     * for interval, and unknown keys are ignored, so {} gives a non-null alarm with nothing set.
     */
    public static alarm parseJson(String string) {
        alarm result = null;
        if (!TextUtils.isEmpty(string)) {
            try {
                Gson gson = new GsonBuilder().create();
                result = gson.fromJson(string, alarm.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSettingtype() {
        return settingtype;
    }

    public void setSettingtype(String settingtype) {
        this.settingtype = settingtype;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * Each end of the range keeps its date and its time as two separate strings rather than one
     * timestamp.
     */
    public class Range {
        private RangeDate begin;
        private RangeDate end;

        public RangeDate getBegin() {
            return begin;
        }

        public void setBegin(RangeDate begin) {
            this.begin = begin;
        }

        public RangeDate getEnd() {
            return end;
        }

        public void setEnd(RangeDate end) {
            this.end = end;
        }

        public class RangeDate {
            private String date;
            private String time;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }
}
