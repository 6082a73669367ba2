/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): a radio's schedule.
 */
package com.ximalaya.ting.android.opensdk.model.live.schedule;

import java.util.List;

public class ScheduleList {

    private final List<Schedule> mScheduleList;

    public ScheduleList(List<Schedule> list) {
        this.mScheduleList = list;
    }

    public List<Schedule> getmScheduleList() {
        return mScheduleList;
    }
}
