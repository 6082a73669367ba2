/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): the recommended albums
 * of one category on the discovery page.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class DiscoveryRecommendAlbums {

    private final String categoryId;
    private final List<Album> albumList;

    public DiscoveryRecommendAlbums(String categoryId, List<Album> albumList) {
        this.categoryId = categoryId;
        this.albumList = albumList;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public List<Album> getAlbumList() {
        return albumList;
    }
}
