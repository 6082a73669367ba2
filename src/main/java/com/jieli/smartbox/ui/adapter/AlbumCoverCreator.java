/*
 * Builds the banner's page holders and keeps the most recently created one, so cancelLoadTask can
 * stop that holder's pending blur tasks. Holders created earlier are no longer reachable from
 * here.
 */
package com.jieli.smartbox.ui.adapter;

import com.zhouwei.mzbanner.holder.MZHolderCreator;

public class AlbumCoverCreator implements MZHolderCreator<AlbumCoverHolder> {

    private AlbumCoverHolder mAlbumCoverHolder;

    @Override
    public AlbumCoverHolder createViewHolder() {
        mAlbumCoverHolder = new AlbumCoverHolder();
        return mAlbumCoverHolder;
    }

    public void cancelLoadTask() {
        if (mAlbumCoverHolder != null) {
            mAlbumCoverHolder.cancelTaskSet();
            mAlbumCoverHolder = null;
        }
    }
}
