/*
 * Carries one scheduled event between components as a Parcelable. writeToParcel writes id, time
 * and text in that order, and the Parcel constructor reads them back in the same order, so the two
 * must change together. setId and setDate return this so calls can chain, but setEvent does not.
 */
package com.jieli.jl_ai.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 日程（闹钟）事件：数据库行 id，提醒时间（毫秒），事件内容
 */
public class AlarmEvent implements Parcelable {

    private int id;
    private long date;
    private String event;

    public AlarmEvent() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; any mismatch would shift
     * every later value.
     */
    protected AlarmEvent(Parcel in) {
        id = in.readInt();
        date = in.readLong();
        event = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild AlarmEvent objects, and arrays of
     * them, on the receiving side.
     */
    public static final Creator<AlarmEvent> CREATOR = new Creator<AlarmEvent>() {
        @Override
        public AlarmEvent createFromParcel(Parcel in) {
            return new AlarmEvent(in);
        }

        @Override
        public AlarmEvent[] newArray(int size) {
            return new AlarmEvent[size];
        }
    };

    public int getId() {
        return id;
    }

    public AlarmEvent setId(int id) {
        this.id = id;
        return this;
    }

    public long getDate() {
        return date;
    }

    public AlarmEvent setDate(long date) {
        this.date = date;
        return this;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(date);
        dest.writeString(event);
    }

    @Override
    public String toString() {
        return "AlarmEvent{" +
                "id=" + id +
                ", date=" + date +
                ", event='" + event + '\'' +
                '}';
    }
}
