/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): one page of albums of a
 * category and tag.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class AlbumList {

    private final List<Album> albums;
    private final int totalCount;
    private final int totalPage;
    private final int currentPage;

    public AlbumList(List<Album> albums, int totalCount, int totalPage, int currentPage) {
        this.albums = albums;
        this.totalCount = totalCount;
        this.totalPage = totalPage;
        this.currentPage = currentPage;
    }

    public List<Album> getAlbums() {
        return albums;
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
