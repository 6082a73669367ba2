/*
 * Shows the phone's music list from the shared player in a RecyclerView, plays the tapped track
 * and passes favourite toggles to the player's collection. onCreateView builds the list, registers
 * a player callback and wires the click and favourite listeners; onDestroy unregisters that
 * callback. When the player reports a track change, reflesheSelectedMusic looks up the matching
 * row and highlights it. A tapped position indexes the adapter's list, so the player is switched
 * back to the phone list first whenever it holds another one.
 */
package com.jieli.smartbox.ui.entertainment.music;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.GenericActivity;
import com.jieli.smartbox.ui.adapter.MusicAdapter;
import com.jieli.smartbox.ui.base.BaseFragment;
import com.jieli.smartbox.ui.widget.CommonDecoration;

/**
 * 播放本地音乐的页面
 */

public class LocalMusicFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private MusicAdapter mMusicAdapter;
    private JL_MediaPlayer mJL_MediaPlayer;


    public static LocalMusicFragment newInstance() {
        return new LocalMusicFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_music, container, false);
        mJL_MediaPlayer = mApplication.getJL_MusicPlayer();
        mJL_MediaPlayer.registerMusicPlayerCallback(jl_mediaPlayerCallback);
        mMusicAdapter = new MusicAdapter(getContext(), mJL_MediaPlayer.getPhoneMusicList());
        // Highlights the track that is already playing before the list is shown; it must follow
        // the adapter's creation, since reflesheSelectedMusic does nothing while mMusicAdapter is
        // null.
        reflesheSelectedMusic();
        mRecyclerView = view.findViewById(R.id.local_music_rc);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        int backColor = getResources().getColor(R.color.rc_decoration);
        int height = (int) getResources().getDimension(R.dimen.rc_decoration);
        mRecyclerView.addItemDecoration(new CommonDecoration(getContext(), 0, backColor, height));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mMusicAdapter);
        mMusicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mMusicAdapter != null) {
                    // Compares list references, not contents: if the player was loaded with any
                    // other list object, it is reset to the phone list so that position means the
                    // same track the user tapped.
                    if (mJL_MediaPlayer.getData() != mJL_MediaPlayer.getPhoneMusicList()) {
                        mJL_MediaPlayer.setData(mJL_MediaPlayer.getPhoneMusicList());
                    }
                    mJL_MediaPlayer.play(position);
                    // Highlights the row at once rather than waiting for onMusicChanged to come
                    // back from the player.
                    mMusicAdapter.setSelectedMusic(position);
                }
            }
        });
        // The heart toggle goes straight to the player: selecting inserts the track into the
        // collected list, unselecting deletes it.
        mMusicAdapter.setOnLoveSelectListener(new MusicAdapter.OnLoveSelectListener() {
            @Override
            public void onSelected(Music music) {
                mJL_MediaPlayer.insertCollectMusic(music);
            }

            @Override
            public void onUnelected(Music music) {
                mJL_MediaPlayer.deleteCollectedMusic(music);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((GenericActivity) getActivity()).updateTopBar(getString(R.string.local_music));
            ((GenericActivity) getActivity()).updateCenterTvAnim();
        }

    }

    @Override
    public void onDestroy() {
        mJL_MediaPlayer.unregisterMusicPlayerCallback(jl_mediaPlayerCallback);
        super.onDestroy();
    }

    /**
     * Created with the fragment, but the adapter only exists after onCreateView, so the guard
     * skips the refresh for a change reported before that.
     */
    private JL_MediaPlayerCallback jl_mediaPlayerCallback = new JL_MediaPlayerCallback() {

        @Override
        public void onMusicChanged(Music music) {
            super.onMusicChanged(music);
            if (mMusicAdapter != null) {
                reflesheSelectedMusic();
            }

        }

    };

    /**
     * Matches on both title and id rather than object identity, because the player's current Music
     * need not be the same instance as the adapter's row. The first row matching both wins; for
     * example, two rows titled alike but with ids 3 and 5 only select the id-5 row when the
     * current id is 5. Does nothing when the player, adapter, current music or data is null, and
     * leaves the selection as it was when no row matches.
     */
    public void reflesheSelectedMusic() {
        if (mJL_MediaPlayer != null) {
            if (mMusicAdapter != null) {
                Music music = mJL_MediaPlayer.getCurrentPlayMusic();
                if (music != null) {
                    if (mMusicAdapter.getData() != null) {
                        for (Music m : mMusicAdapter.getData()) {
                            if (m.getTitle().equals(music.getTitle()) && m.getId() == music.getId()) {
                                mMusicAdapter.setSelectedMusic(m);
                                break;
                            }
                        }

                    }
                }
            }

        }
    }
}
