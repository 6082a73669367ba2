/*
 * Binds a list of Music items into item_music rows. Each row shows a 1-based number, the title,
 * the artist and a collect icon, and the title of the one row whose id matches a stored selected
 * id is coloured. Callers set the selection by Music or by position; either way the id is stored
 * and every row is rebound, so the old highlight clears. Tapping the icon flips the item's collect
 * flag in place, redraws that row and then reports the new state to the optional
 * OnLoveSelectListener.
 */
package com.jieli.smartbox.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.audio.media_player.Music;
import com.jieli.smartbox.R;

import java.util.List;

public class MusicAdapter extends BaseQuickAdapter<Music, BaseViewHolder> {
    /**
     * -1 marks no selection; it matches a row only if a Music itself has id -1.
     */
    private long selectMusicId = -1;
    private OnLoveSelectListener onLoveSelectListener;

    public long getSelectMusicId() {
        return selectMusicId;
    }

    /**
     * Called after the flag has already been flipped: onSelected when the item is now collected,
     * onUnelected when it no longer is.
     */
    public interface OnLoveSelectListener {
        void onSelected(Music music);

        void onUnelected(Music music);
    }

    public MusicAdapter(Context mContext, List<Music> musicInfoList) {
        super(R.layout.item_music, musicInfoList);
        this.mContext = mContext;
        setNewData(musicInfoList);
    }

    public void setOnLoveSelectListener(OnLoveSelectListener onLoveSelectListener) {
        this.onLoveSelectListener = onLoveSelectListener;
    }

    public void setSelectedMusic(Music selectedMusic) {
        // Requires a non-null music, since getId is called on it directly.
        this.selectMusicId = selectedMusic.getId();
        notifyDataSetChanged();
    }

    public void setSelectedMusic(int position) {
        // Positions at or past the data size are ignored rather than passed to getItem.
        if (position < getData().size()) {
            setSelectedMusic(getItem(position));
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Music music) {
        if (holder == null || music == null) return;
        final int position = holder.getLayoutPosition();
        ImageView ivImage = holder.getView(R.id.music_state_iv);
        TextView tvTitle = holder.getView(R.id.tv_music_name);
        TextView tvArtist = holder.getView(R.id.tv_music_artist);
        TextView tvNum = holder.getView(R.id.tv_music_num);

        // The bind-time position is kept on the icon so the click handler can look the item up
        // again when tapped.
        ivImage.setTag(position);
        if (music.isCollect()) {
            ivImage.setImageResource(R.mipmap.ic_collected);
            tvTitle.setSelected(true);
        } else {
            ivImage.setImageResource(R.mipmap.ic_uncollected);
            tvTitle.setSelected(false);
        }
        if (music.getId() == (selectMusicId)) {
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_black));
        }
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                Music music = getItem(position);
                if (music != null) {
                    music.setCollect(!music.isCollect());
                    notifyItemChanged(position);
                    if (onLoveSelectListener != null) {
                        if (music.isCollect()) {
                            onLoveSelectListener.onSelected(music);
                        } else {
                            onLoveSelectListener.onUnelected(music);
                        }
                    }
                }
            }
        });
        tvTitle.setText(music.getTitle());
        tvArtist.setText(music.getArtist());
        // Numbering is 1-based, so position 0 shows 1.
        tvNum.setText(String.valueOf(position + 1));
    }
}
