package com.jieli.jl_ai.baidu.bean;

/**
 * One song of a Baidu music search; its id asks song.play for the playable link.
 */
public class SongBean {

    private String songid;

    public String getSongid() {
        return songid;
    }
}
