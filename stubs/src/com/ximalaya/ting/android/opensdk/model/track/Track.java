/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): a track (one playable
 * sound of an album). CommonRequest fills it from the stand-in catalogue and links it to its album.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;

public class Track {

    private long dataId;
    private String trackTitle;
    private int duration; // 秒
    private long downloadSize;
    private String playUrl64;
    private String playUrl32;
    private String coverUrlLarge;
    private transient Album album;

    public long getDataId() {
        return dataId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public int getDuration() {
        return duration;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    /** The album's cover unless the track has its own. */
    public String getCoverUrlLarge() {
        return coverUrlLarge != null || album == null ? coverUrlLarge : album.getCoverUrlLarge();
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public Announcer getAnnouncer() {
        return album != null ? album.getAnnouncer() : null;
    }
}
