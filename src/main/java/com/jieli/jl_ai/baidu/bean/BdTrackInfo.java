/*
 * Holds one track lookup response: a song-info object, a bitrate object and three error fields
 * (two integer codes and a message), each read and written through a plain getter and setter, with
 * no parsing or checking of its own.
 */
package com.jieli.jl_ai.baidu.bean;

public class BdTrackInfo {

    private SonginfoBean songinfo;
    /**
     * Both integer error fields stay 0 until set, and nothing here links error_code to errno.
     */
    private int error_code;
    private int errno;
    private String error_message;

    private BitrateBean bitrate;



    public SonginfoBean getSonginfo() {
        return songinfo;
    }

    public void setSonginfo(SonginfoBean songinfo) {
        this.songinfo = songinfo;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public BitrateBean getBitrate() {
        return bitrate;
    }

    public void setBitrate(BitrateBean bitrate) {
        this.bitrate = bitrate;
    }


}
