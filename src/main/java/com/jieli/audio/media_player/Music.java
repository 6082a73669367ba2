/*
 * A plain data holder for one track. The nine-argument constructor fills the descriptive fields,
 * the setters change them later, and toString renders the state for logs.
 */
package com.jieli.audio.media_player;

/**
 * One track of the player: a file on the phone (local 0) or an online stream (local 1; 2 does not
 * advance by itself at completion). Lists find a Music by identity or by id, so there is no equals.
 */
public class Music {
    private long id;
    private String title;
    private String album;
    private int duration; // ms
    /**
     * There is no setter, so size is set only by the nine-argument constructor; a Music built with
     * the empty constructor keeps size 0.
     */
    private long size;
    private String artist;
    private String url;
    private String coverUrl;
    private int local;
    /**
     * download, collect and selected are not constructor arguments. They start at 0 and false and
     * change only through their setters.
     */
    private int download;
    private boolean collect;
    private boolean selected;

    public Music() {
    }

    /**
     * Sets every field except download, collect and selected, which keep the defaults 0, false and
     * false.
     */
    public Music(long id, String title, String album, int duration, long size, String artist,
                 String url, String coverUrl, int local) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.duration = duration;
        this.size = size;
        this.artist = artist;
        this.url = url;
        this.coverUrl = coverUrl;
        this.local = local;
    }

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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // coverUrl and download are left out. String fields are quoted, so a null title prints as
        // 'null'.
        return "Music{id=" + id + ", title='" + title + "', artist='" + artist + "', album='" + album
                + "', duration=" + duration + ", size=" + size + ", url='" + url + "', local=" + local
                + ", collect=" + collect + ", selected=" + selected + "}";
    }
}
