/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): a radio programme with
 * its live stream URLs. CommonRequest fills it from the stand-in catalogue.
 */
package com.ximalaya.ting.android.opensdk.model.live.program;

public class Program {

    private String programName;
    private String rate64TsUrl;
    private String rate64AacUrl;
    private String rate24TsUrl;
    private String rate24AacUrl;

    public String getProgramName() {
        return programName;
    }

    public String getRate64TsUrl() {
        return rate64TsUrl;
    }

    public String getRate64AacUrl() {
        return rate64AacUrl;
    }

    public String getRate24TsUrl() {
        return rate24TsUrl;
    }

    public String getRate24AacUrl() {
        return rate24AacUrl;
    }
}
