/*
 * Shows Album items in a NoScrollGridView as cells with a cover image, the album title and the
 * announcer's nickname. getView inflates item_recommend_album only for a fresh cell; otherwise it
 * reuses the ViewHolder stored in the view's tag. Data is bound only while the grid's isMeasure()
 * returns false; otherwise the cell is returned as inflated or as last bound.
 */
package com.jieli.smartbox.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.widget.NoScrollGridView;
import com.jieli.smartbox.util.AppUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;

public class RecommendAlbumAdapter extends ArrayAdapter<Album> {
    private NoScrollGridView gridView;

    public RecommendAlbumAdapter(@NonNull Context context, NoScrollGridView grid) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default.
        super(context, 0);
        this.gridView = grid;
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_recommend_album, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        if (!gridView.isMeasure()) {
            Album album = getItem(position);
            if (album != null) {
                viewHolder.tvAlbumTitle.setText(album.getAlbumTitle());
                Announcer announcer = album.getAnnouncer();
                if (announcer != null) {
                    viewHolder.tvAlbumAuthor.setText(announcer.getNickname());
                } else {
                    // An album without an announcer shows a fixed placeholder author text.
                    viewHolder.tvAlbumAuthor.setText("未知作者");
                }
                String url = album.getCoverUrlLarge();

                // Placeholder, error and fallback all use one default image, which covers a load
                // in progress, a failed load and a null URL; the override requests a 110dp square
                // bitmap.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.bg_default_short)
                        .error(R.mipmap.bg_default_short)
                        .fallback(R.mipmap.bg_default_short)
                        .override(AppUtil.dp2px(getContext(), 110), AppUtil.dp2px(getContext(), 110));
                Glide.with(getContext()).asBitmap().apply(options).load(url).into(viewHolder.ivAlbumCover);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private RoundedImageView ivAlbumCover;
        private TextView tvAlbumTitle;
        private TextView tvAlbumAuthor;

        private ViewHolder(View view) {
            ivAlbumCover = view.findViewById(R.id.item_recommend_album_cover);
            tvAlbumTitle = view.findViewById(R.id.item_recommend_album_title);
            tvAlbumAuthor = view.findViewById(R.id.item_recommend_album_author);
            // Storing itself as the tag is what lets getView cast convertView.getTag() back to a
            // ViewHolder.
            view.setTag(this);
        }
    }
}
