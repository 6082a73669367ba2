/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): the recommended albums
 * of one tag of a category.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class CategoryRecommendAlbums {

    private final List<Album> albumList;

    public CategoryRecommendAlbums(List<Album> albumList) {
        this.albumList = albumList;
    }

    public List<Album> getAlbumList() {
        return albumList;
    }
}
