/*
 * Declares a presenter whose one extra job is loading recommended albums.
 */
package com.jieli.smartbox.contracts;

import com.jieli.smartbox.ui.base.BasePresenter;

public interface MusicContract {

    interface MusicRecommendPresenter extends BasePresenter{
        void loadRecommendAlbums();

    }

}
