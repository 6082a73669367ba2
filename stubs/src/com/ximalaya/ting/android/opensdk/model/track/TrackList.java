/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): one page of tracks.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class TrackList {

    private final List<Track> tracks;
    private final int totalCount;

    public TrackList(List<Track> tracks, int totalCount) {
        this.tracks = tracks;
        this.totalCount = totalCount;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
