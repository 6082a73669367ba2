/*
 * Read-only holder for the songinfo part of a song.play reply. The fields have no setters, so
 * values can only arrive by reflection, which is how a JSON mapper fills fields by name.
 */
package com.jieli.jl_ai.baidu.bean;

/**
 * The songinfo section of a Baidu song.play reply.
 */
public class SonginfoBean {

    /**
     * song_id is kept as text, but MusicBean.setId takes a long, so copying it across needs a
     * parse.
     */
    private String song_id;
    private String title;
    private String author;
    private String album_title;
    private String pic_radio;
    private String pic_big;

    public String getSong_id() {
        return song_id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public String getPic_radio() {
        return pic_radio;
    }

    public String getPic_big() {
        return pic_big;
    }
}
