/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): one slot of a radio's
 * schedule, with its programme and the listen-back URL. CommonRequest fills it from the catalogue.
 */
package com.ximalaya.ting.android.opensdk.model.live.schedule;

import com.ximalaya.ting.android.opensdk.model.live.program.Program;

public class Schedule {

    private String startTime;
    private String endTime;
    private String listenBackUrl;
    private Program relatedProgram;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getListenBackUrl() {
        return listenBackUrl;
    }

    public Program getRelatedProgram() {
        return relatedProgram;
    }
}
