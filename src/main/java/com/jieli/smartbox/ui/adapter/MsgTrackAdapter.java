/*
 * Lists message tracks by title and paints red the row whose title equals the name the shared
 * JL_MediaPlayer reports as current. All other rows are black. The player is taken once from the
 * application when the adapter is built.
 */
package com.jieli.smartbox.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.Music;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;

import java.util.List;

public class MsgTrackAdapter extends BaseQuickAdapter<Music, BaseViewHolder> {

    private JL_MediaPlayer mediaPlayer;

    public MsgTrackAdapter(Context context, @Nullable List<Music> data) {
        super(R.layout.item_msg_track, data);
        mediaPlayer = MainApplication.getApplication().getJL_MusicPlayer();
    }

    @Override
    protected void convert(BaseViewHolder helper, Music item) {
        if (item != null) {
            helper.setText(R.id.tv_track_name, item.getTitle());
            int color = 0xFF000000;
            // Rows are matched by title, so every track sharing the current title is coloured red.
            // Without a player, all rows stay black.
            if (mediaPlayer != null
                    && mediaPlayer.getCurrentMusicName().equals(item.getTitle())) {
                color = 0xFFFF0000;
            }
            helper.setTextColor(R.id.tv_track_name, color);
        }
    }
}
