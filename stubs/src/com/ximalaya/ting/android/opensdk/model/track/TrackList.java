/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): one page of tracks.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class TrackList {

    private final List<Track> tracks;
    private final int totalCount;
    private final int totalPage;
    private final int currentPage;

    public TrackList(List<Track> tracks, int totalCount, int totalPage, int currentPage) {
        this.tracks = tracks;
        this.totalCount = totalCount;
        this.totalPage = totalPage;
        this.currentPage = currentPage;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
