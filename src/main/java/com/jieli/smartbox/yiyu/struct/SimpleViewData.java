/*
 * Bean holding a tts string, empty by default.
 */
package com.jieli.smartbox.yiyu.struct;

public class SimpleViewData {

    private String tts = "";

    public String getTts() {
        return tts;
    }
    public void setTts(String tts) {
        this.tts = tts;
    }


}
