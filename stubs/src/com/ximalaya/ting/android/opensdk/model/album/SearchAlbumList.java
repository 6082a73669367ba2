/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): one page of albums
 * found by a search, with the number found in all.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class SearchAlbumList {

    private final List<Album> albums;
    private final int totalCount;

    public SearchAlbumList(List<Album> albums, int totalCount) {
        this.albums = albums;
        this.totalCount = totalCount;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
