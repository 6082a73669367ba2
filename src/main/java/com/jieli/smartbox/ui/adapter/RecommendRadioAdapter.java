/*
 * Shows Radio items in a NoScrollGridView using the same item_recommend_album cell as the album
 * grid. Each cell shows the cover, the radio name, and the radio description in the author slot.
 * Cells are recycled through a ViewHolder kept in the view's tag, and binding is skipped while the
 * grid's isMeasure() returns true.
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
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

public class RecommendRadioAdapter extends ArrayAdapter<Radio> {
    private NoScrollGridView gridView;

    public RecommendRadioAdapter(@NonNull Context context, NoScrollGridView grid) {
        // No layout resource is given to ArrayAdapter; getView inflates the cell itself.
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
            Radio radio = getItem(position);
            if (radio != null) {
                viewHolder.tvAlbumTitle.setText(radio.getRadioName());
                String des = radio.getRadioDesc();

                // A null description is set as empty text so a recycled cell does not keep the
                // previous radio's description.
                if (des != null) {
                    viewHolder.tvAlbumAuthor.setText(des);
                } else {
                    viewHolder.tvAlbumAuthor.setText("");
                }

                String url = radio.getCoverUrlLarge();
                // The same default image serves while loading, on failure and for a null URL, and
                // the bitmap is requested at 110dp square. The options are applied before into()
                // starts the load, so their position after load() makes no difference.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.bg_default_short)
                        .error(R.mipmap.bg_default_short)
                        .fallback(R.mipmap.bg_default_short)
                        .override(AppUtil.dp2px(getContext(), 110), AppUtil.dp2px(getContext(), 110));
                Glide.with(getContext()).asBitmap().load(url).apply(options).into(viewHolder.ivAlbumCover);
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
            // Setting the tag here is what allows the cast in getView for recycled cells.
            view.setTag(this);
        }
    }
}
