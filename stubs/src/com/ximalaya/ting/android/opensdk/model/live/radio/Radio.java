/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): a live radio. CommonRequest
 * fills it from the stand-in catalogue (stubs/data/catalogue.json, field = key). Parcelable, since
 * the screens pass it in Bundles; its schedule is not parcelled.
 */
package com.ximalaya.ting.android.opensdk.model.live.radio;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;

import java.util.ArrayList;
import java.util.List;

public class Radio implements Parcelable {

    private long dataId;
    private String radioName;
    private String radioDesc;
    private String programName;
    private String coverUrlLarge;
    /**
     * Of the stream URLs, only the 64 kbps TS one exists here and survives parcelling; the SDK's
     * radio also has getters for the AAC and 24 kbps streams, as the stub Program does.
     */
    private String rate64TsUrl;
    private List<Schedule> schedules = new ArrayList<>();

    public Radio() {
    }

    protected Radio(Parcel in) {
        dataId = in.readLong();
        radioName = in.readString();
        radioDesc = in.readString();
        programName = in.readString();
        coverUrlLarge = in.readString();
        rate64TsUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dataId);
        dest.writeString(radioName);
        dest.writeString(radioDesc);
        dest.writeString(programName);
        dest.writeString(coverUrlLarge);
        dest.writeString(rate64TsUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Radio> CREATOR = new Creator<Radio>() {
        @Override
        public Radio createFromParcel(Parcel in) {
            return new Radio(in);
        }

        @Override
        public Radio[] newArray(int size) {
            return new Radio[size];
        }
    };

    public long getDataId() {
        return dataId;
    }

    public String getRadioName() {
        return radioName;
    }

    /** The area and frequency, e.g. "广东珠海 87.5FM". */
    public String getRadioDesc() {
        return radioDesc;
    }

    public String getProgramName() {
        return programName;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getRate64TsUrl() {
        return rate64TsUrl;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }
}
