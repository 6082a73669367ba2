/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): a category's
 * recommendations, one group per tag.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class CategoryRecommendAlbumsList {

    private final List<CategoryRecommendAlbums> categoryRecommendAlbumses;

    public CategoryRecommendAlbumsList(List<CategoryRecommendAlbums> list) {
        this.categoryRecommendAlbumses = list;
    }

    public List<CategoryRecommendAlbums> getCategoryRecommendAlbumses() {
        return categoryRecommendAlbumses;
    }
}
