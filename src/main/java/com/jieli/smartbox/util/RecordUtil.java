/*
 * Keeps one static, process-wide list of speech records that callers read, replace, append to or
 * clear; the list is created lazily on the first add.
 */
package com.jieli.smartbox.util;

import com.jieli.smartbox.bean.SpeechRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录工具类.
 */
public class RecordUtil {

    private static List<SpeechRecord> recordList;

    /**
     * Returns the live list, not a copy, so it may be null before any add or set.
     */
    public static List<SpeechRecord> getRecordList() {
        return recordList;
    }

    public static void setRecordList(List<SpeechRecord> list) {
        recordList = list;
    }

    public static void addRecord(int type, String userName, String text, long time) {
        SpeechRecord speechRecord = new SpeechRecord();
        speechRecord.setType(type);
        speechRecord.setUserName(userName);
        speechRecord.setText(text);
        speechRecord.setTime(time);
        addRecord(speechRecord);
    }

    public static void addRecord(SpeechRecord record) {
        if (recordList == null) {
            recordList = new ArrayList<>();
        }
        recordList.add(record);
    }

    /**
     * Empties the list in place, so references taken from getRecordList see it empty.
     */
    public static void clearRecord() {
        if (recordList != null) {
            recordList.clear();
        }
    }
}
