/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): the recommended albums
 * of one tag of a category.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class CategoryRecommendAlbums {

    private final String tagName;
    private final List<Album> albumList;

    public CategoryRecommendAlbums(String tagName, List<Album> albumList) {
        this.tagName = tagName;
        this.albumList = albumList;
    }

    public String getTagName() {
        return tagName;
    }

    public List<Album> getAlbumList() {
        return albumList;
    }
}
