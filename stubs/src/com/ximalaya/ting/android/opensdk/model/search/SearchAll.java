/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): what a search over
 * albums and tracks found.
 */
package com.ximalaya.ting.android.opensdk.model.search;

import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

public class SearchAll {

    private final SearchAlbumList albumList;
    private final TrackList trackList;

    public SearchAll(SearchAlbumList albumList, TrackList trackList) {
        this.albumList = albumList;
        this.trackList = trackList;
    }

    public SearchAlbumList getAlbumList() {
        return albumList;
    }

    public TrackList getTrackList() {
        return trackList;
    }
}
