package com.jieli.jl_ai.baidu.bean;

/**
 * The bitrate section of a Baidu song.play reply: the playable link with its size and duration.
 */
public class BitrateBean {

    private int file_size;
    private int file_duration;
    private String file_link;

    public int getFile_size() {
        return file_size;
    }

    public int getFile_duration() {
        return file_duration;
    }

    public String getFile_link() {
        return file_link;
    }
}
