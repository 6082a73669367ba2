/*
 * Fills each album row with its title, its announcer's nickname and a Glide-loaded cover. One
 * placeholder image stands in while loading, for a null URL and on error, and covers are decoded
 * at a fixed 120dp square. Rows use the item_recommend_album layout, and the constructor passes
 * null as the initial data.
 */
package com.jieli.smartbox.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.smartbox.R;
import com.jieli.smartbox.util.AppUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;

public class AlbumListAdapter extends BaseQuickAdapter<Album, BaseViewHolder> {

    private Context mContext;

    public AlbumListAdapter(Context context) {
        super(R.layout.item_recommend_album, null);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Album item) {
        if (null != helper && null != item) {
            View ivCover = helper.getView(R.id.item_recommend_album_cover);
            helper.setText(R.id.item_recommend_album_title, item.getAlbumTitle());
            Announcer announcer = item.getAnnouncer();
            // This default is shown when the album has no announcer. A present announcer's
            // nickname is used as returned, even if it is null.
            String name = "未知作者";
            if (null != announcer) {
                name = announcer.getNickname();
            }
            helper.setText(R.id.item_recommend_album_author, name);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.bg_default_short)
                    .fallback(R.mipmap.bg_default_short)
                    .error(R.mipmap.bg_default_short)
                    .override(AppUtil.dp2px(mContext, 120), AppUtil.dp2px(mContext, 120));
            Glide.with(mContext).asBitmap().apply(options).
                    load(item.getCoverUrlLarge()).into((ImageView) ivCover);
        }
    }
}
