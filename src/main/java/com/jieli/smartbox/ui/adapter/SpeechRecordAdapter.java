/*
 * Shows a speech conversation as rows of three kinds, chosen by each record's item type. Types 0
 * and 1 show the record's text in their own layouts, and type 2 shows a list of songs. The song
 * list is rebuilt on every bind, highlights the song the shared player is playing, plays a song
 * when tapped, and shows six songs until expanded. The player is taken from the application once,
 * at construction.
 */
package com.jieli.smartbox.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.Music;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;
import com.jieli.smartbox.bean.SpeechRecord;
import com.jieli.smartbox.util.AppUtil;

import java.util.List;

public class SpeechRecordAdapter extends BaseMultiItemQuickAdapter<SpeechRecord, BaseViewHolder> {

    private JL_MediaPlayer mediaPlayer;

    public SpeechRecordAdapter(Context context, List<SpeechRecord> dataList) {
        super(dataList);
        mContext = context;
        // These type numbers must match the values the records report, since the library picks
        // each row's layout by that value.
        addItemType(0, R.layout.item_record_one);
        addItemType(1, R.layout.item_record_two);
        addItemType(2, R.layout.item_record_three);
        mediaPlayer = MainApplication.getApplication().getJL_MusicPlayer();
    }

    @Override
    protected void convert(BaseViewHolder helper, final SpeechRecord item) {
        switch (helper.getItemViewType()) {
            case 1:
                if (item != null) {
                    helper.setText(R.id.item_record_tv, item.getText());
                }
                break;
            case 2:
                LinearLayout llContainer = helper.getView(R.id.rc_msg_track_info);
                Button btnExpan = helper.getView(R.id.btn_expan_track);
                btnExpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The expansion state lives on the record, so it survives rebinding; after
                        // a full refresh the list scrolls to its last row.
                        item.setExpand(!item.isExpand());
                        notifyDataSetChanged();
                        getRecyclerView().smoothScrollToPosition(getItemCount() - 1);
                    }
                });

                // Clearing first is needed because a recycled row still holds the TextViews of the
                // record it showed before.
                llContainer.removeAllViews();

                for (int i = 0; i < item.getMusicList().size(); i++) {
                    final TextView textView = new TextView(mContext);
                    final Music music = item.getMusicList().get(i);
                    textView.setText(music.getTitle());
                    llContainer.addView(textView);
                    int padding = AppUtil.dp2px(mContext, 10);
                    textView.setPadding(0, padding, padding, padding);
                    // Indices 0 to 5 stay visible when collapsed, so with ten songs six show and
                    // four are hidden.
                    if (i > 5 && !item.isExpand()) {
                        textView.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                    }
                    Music playMusic = null;
                    if(mediaPlayer != null) {
                        playMusic = mediaPlayer.getCurrentPlayMusic();
                    }
                    // A song is red when its id equals the id of the player's current song, and
                    // black otherwise.
                    if (mediaPlayer != null && playMusic != null
                            && playMusic.getId() == music.getId()) {
                        textView.setTextColor(Color.RED);
                    } else {
                        textView.setTextColor(Color.BLACK);
                    }
                    final int index = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The list is handed to the player only when the player does not
                            // already hold this same list object. Then the tapped index plays and
                            // all rows refresh to move the red highlight.
                            if (mediaPlayer.getData() != item.getMusicList()) {
                                mediaPlayer.setData(item.getMusicList());
                            }
                            mediaPlayer.play(index);
                            notifyDataSetChanged();
                        }
                    });
                }
                // The button label follows the record's expand state, using one of two fixed
                // labels.
                btnExpan.setText(item.isExpand() ? "收起" : "展开");
                // The expand button appears only when there are more than six songs.
                btnExpan.setVisibility(item.getMusicList().size() > 6 ? View.VISIBLE : View.GONE);
                break;
            default:
                if (item != null) {
                    helper.setText(R.id.item_record_tv, item.getText());
                }
                break;
        }
    }
}
