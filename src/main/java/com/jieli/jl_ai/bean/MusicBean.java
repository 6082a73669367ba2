/*
 * Plain holder for one playable track. Every field has a setter and all but size have a getter, so
 * size can be stored but not read back through this class. toString prints only id, title, artist
 * and url.
 */
package com.jieli.jl_ai.bean;

/**
 * 技能找到的一首可播放的曲目
 */
public class MusicBean {

    private long id;
    private String title;
    private String album;
    private String artist;
    private String coverUrl;
    private String url;
    /**
     * Stored as an int in milliseconds, so the largest duration it can hold is 2^31−1 ms, about
     * 24.8 days.
     */
    private int duration; // 毫秒
    private long size;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "MusicBean{" + id + ", " + title + ", " + artist + ", " + url + '}';
    }
}
