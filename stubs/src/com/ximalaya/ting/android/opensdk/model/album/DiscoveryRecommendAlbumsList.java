/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): the discovery page's
 * recommendations, one group per category.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class DiscoveryRecommendAlbumsList {

    private final List<DiscoveryRecommendAlbums> discoveryRecommendAlbumses;

    public DiscoveryRecommendAlbumsList(List<DiscoveryRecommendAlbums> list) {
        this.discoveryRecommendAlbumses = list;
    }

    public List<DiscoveryRecommendAlbums> getDiscoveryRecommendAlbumses() {
        return discoveryRecommendAlbumses;
    }
}
