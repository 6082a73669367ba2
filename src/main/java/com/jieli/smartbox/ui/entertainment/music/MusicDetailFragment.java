/*
 * Full-screen now-playing page for the shared player: title, artist, cover, a position bar, a
 * volume bar and buttons for previous, play/pause, next, play mode and back. onCreate reads the
 * local flag and gets the player; onCreateView binds the views, restores the saved play mode and
 * registers the player callback and a volume broadcast receiver; onResume shows the current track
 * and starts polling the position. Player callbacks then drive the UI: play starts a one-second
 * position poll on the Handler, pause stops it, a track change refreshes the info. The volume bar
 * and the system music-stream volume follow each other both ways.
 */
package com.jieli.smartbox.ui.entertainment.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.audio.media_player.Music;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.base.BaseFragment;
import com.jieli.smartbox.ui.widget.MusicSeekBar;
import com.jieli.smartbox.util.AppUtil;
import com.jieli.smartbox.util.PreferencesHelper;

import java.io.IOException;

/**
 * 播放音乐的详情页面
 */

public class MusicDetailFragment extends BaseFragment {

    /**
     * Action of the platform broadcast sent when a stream volume changes; VolumeRecriver is
     * registered for it so the volume bar follows hardware keys and other apps.
     */
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    private TextView tvArtist, tvTrackTitle, mTimeMaxTv, mTimeStartTv;
    private ImageView mPlayPreIv, mPlayModeIv,
            mPlayOrPauseIv, mCollectIv, mPlayNextIv, mBackIv, mAblumBackground;
    private SeekBar mVoiceBar;
    private MediaMetadataRetriever mMediaMetadataRetriever;
    private MusicSeekBar mMusicBar;
    private JL_MediaPlayer mJL_MediaPlayer;
    private AudioManager audioManager;
    private VolumeRecriver mVolumeRecriver;
    private boolean local = true;  //true为本地音乐，false为网络音乐

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getBundle();
        if (bundle != null) {
            // Android's getBoolean returns false for a missing key, so a bundle without this key
            // sets local to false instead of keeping its default of true.
            local = bundle.getBoolean("bundle_data");
        }
        mJL_MediaPlayer = mApplication.getJL_MusicPlayer();
        // One retriever is reused for every local cover lookup and released in onDestroy.
        mMediaMetadataRetriever = new MediaMetadataRetriever();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mJL_MediaPlayer != null) {
            Music music = mJL_MediaPlayer.getCurrentPlayMusic();
            // With nothing current, the phone list is loaded into the player and its first track
            // is shown without starting playback; with an empty list a toast is shown and
            // refreshMusicInfo(null) only touches the position fields.
            if (music == null) {
                mJL_MediaPlayer.setData(mJL_MediaPlayer.getPhoneMusicList());
                if (mJL_MediaPlayer.getData() != null && mJL_MediaPlayer.getData().size() > 0) {
                    music = mJL_MediaPlayer.getData().get(0);
                } else {
                    MainApplication.getApplication().showToastShort("没有可以播放的资源");
                }
            }
            refreshMusicInfo(music);
            if (mJL_MediaPlayer.isPlaying()) {
                // Removing before posting keeps a single poll loop; repeated resumes would
                // otherwise queue a second loop that updates twice a second.
                handler.removeCallbacks(requestMusicPositon);
                handler.post(requestMusicPositon);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_detail, container, false);
        LinearLayout rootLayout = getActivity().findViewById(R.id.generic_root);
        // Lets the cover run under the status bar and hides the host activity's top bar so this
        // page fills the screen.
        rootLayout.setFitsSystemWindows(false);
        getActivity().findViewById(R.id.top_bar_generic).setVisibility(View.GONE);
        mAblumBackground = view.findViewById(R.id.iv_ablum_cover);
        mBackIv = view.findViewById(R.id.circle_iv_back);
        mPlayModeIv = view.findViewById(R.id.iv_play_mode);

        mPlayPreIv = view.findViewById(R.id.iv_music_play_prev);
        mPlayNextIv = view.findViewById(R.id.iv_music_play_next);
        mPlayOrPauseIv = view.findViewById(R.id.iv_music_play_Pause);
        mCollectIv = view.findViewById(R.id.iv_music_collect);
        mMusicBar = view.findViewById(R.id.music_seek_bar);
        mVoiceBar = view.findViewById(R.id.voice_seek_bar);
        mTimeMaxTv = view.findViewById(R.id.tv_music_end_position);
        mTimeStartTv = view.findViewById(R.id.tv_music_start_position);
        tvTrackTitle = view.findViewById(R.id.tv_music_title);
        tvArtist = view.findViewById(R.id.tv_music_artist);

        audioManager = (AudioManager) MainApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Runs before the volume listener is attached, so this initial setProgress does not
        // write the volume back. Later calls from the receiver do pass through the listener and
        // write back the same value.
        updateVolume();//更新音量
        // Dragging only updates the elapsed-time label; the player is sought once, on release, to
        // the final progress.
        mMusicBar.setOnProgressChange(new MusicSeekBar.OnProgressChange() {
            @Override
            public void onChange(int progress) {
                mTimeStartTv.setText(AppUtil.formatTime(progress));
            }

            @Override
            public void onStartMove(int progress) {
            }

            @Override
            public void onStopMove(int progress) {
                mTimeStartTv.setText(AppUtil.formatTime(progress));
                if (mJL_MediaPlayer != null) {
                    mJL_MediaPlayer.setCurrentPosition(progress);
                }
            }
        });
        mVoiceBar.setOnSeekBarChangeListener(mVoiceBarChangeListener);
        mBackIv.setOnClickListener(mOnClickListener);
        mPlayModeIv.setOnClickListener(mOnClickListener);
        mPlayPreIv.setOnClickListener(mOnClickListener);
        mPlayNextIv.setOnClickListener(mOnClickListener);
        mPlayOrPauseIv.setOnClickListener(mOnClickListener);
        mCollectIv.setOnClickListener(mOnClickListener);
        if (mJL_MediaPlayer != null) {
            // A stored 0 is the default, so the icon simply follows the player's current mode; any
            // other stored value is converted with JL_PlayMode.getPlayMode and applied to the
            // player, and the icon is not set here.
            int playMode = PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getInt("media_play_mode", 0);
            if (playMode == 0) {
                switchPlayMode(mJL_MediaPlayer.getCurrentPlayMode());
            } else {
                mJL_MediaPlayer.setPlayMode(JL_PlayMode.getPlayMode(playMode));
            }

            mJL_MediaPlayer.registerMusicPlayerCallback(mJl_mediaPlayerCallback);
        }
        // Unregistered in onDestroy, not in the view teardown, so a new view registers none.
        if (mVolumeRecriver == null) {
            mVolumeRecriver = new VolumeRecriver();
            getActivity().registerReceiver(mVolumeRecriver, new IntentFilter(VOLUME_CHANGED_ACTION));
        }
        return view;
    }

    /**
     * 更新音量
     */
    private void updateVolume() {
        if (mVoiceBar != null) {
            if (audioManager != null) {
                // The bar's range is the stream's own index range, so progress is the volume index
                // directly: with max 15 and volume 7 the bar sits at 7 of 15. Without an
                // AudioManager only a max of 100 is set.
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mVoiceBar.setMax(max);
                mVoiceBar.setProgress(current);
            } else {
                mVoiceBar.setMax(100);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.unregisterMusicPlayerCallback(mJl_mediaPlayerCallback);
        }
        mAblumBackground = null;
        handler.removeCallbacks(requestMusicPositon);
        // The receiver was registered once in onCreateView against the activity, so it is released
        // here along with the player callback and the pending poll.
        getActivity().unregisterReceiver(mVolumeRecriver);
        try {
            mMediaMetadataRetriever.release();
        } catch (IOException ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public static MusicDetailFragment newInstance() {
        return new MusicDetailFragment();
    }


    /**
     * 获取本地专辑封面
     */
    private Bitmap getLocalMusicCover(Music item) {
        try {
            mMediaMetadataRetriever.setDataSource(item.getUrl());
        } catch (RuntimeException e) {
            // A file missing, moved or unreadable has no cover: updateCover shows the default.
            return null;
        }
        // Null when the file has no embedded artwork; updateCover then shows the default picture.
        byte[] artwork = mMediaMetadataRetriever.getEmbeddedPicture();
        if (artwork != null) {
            return BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
        } else {
            return null;
        }
    }


    /**
     * 获取网络专辑封面
     */
    private void getNetMusicCover(Music item) {
        if (item != null && item.getCoverUrl() != null) {
            // Glide loads asynchronously and is tied to this fragment's lifecycle; with no cover
            // URL nothing is loaded, so the previous cover stays on screen.
            Glide.with(this).asBitmap().load(item.getCoverUrl()).into(mAblumBackground);
        }
    }

    /**
     * 监听点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_music_play_prev:
                    onPlayPre();
                    break;
                case R.id.iv_music_play_Pause:
                    onPlayOrPause();
                    break;
                case R.id.iv_music_play_next:
                    onPlayNext();
                    break;
                case R.id.circle_iv_back:
                    getActivity().onBackPressed();
                    break;
                case R.id.iv_play_mode:
                    if (mJL_MediaPlayer != null) {
                        // Only asks the player to cycle its mode; the icon and the stored
                        // preference change in onMusicPlayMode.
                        mJL_MediaPlayer.setNextPlayMode();
                    }
                    break;
            }
        }
    };


    private SeekBar.OnSeekBarChangeListener mVoiceBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (audioManager != null) {
                // Flags 0 changes the volume without showing the system volume panel or playing a
                // sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private void onPlayPre() {
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.playPrev();
        }
    }

    private void onPlayNext() {

        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.playNext();
        }
    }

    private void onPlayOrPause() {
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.playOrPause();
        }
    }

    /**
     * 更新专辑封面和歌曲信息
     */
    private void refreshMusicInfo(Music item) {//刷新所有信息
        if (item != null) {
            tvTrackTitle.setText(item.getTitle());
            tvArtist.setText(item.getArtist());
            if (item.getLocal() == 0) {
                Bitmap bitmap = getLocalMusicCover(item);
                updateCover(bitmap);
            } else {
                getNetMusicCover(item);
            }
        }
        // When position and duration differ, the bar and both labels come from the player. When
        // they are equal, for example both 0 before anything has started, only the end label is
        // set, from the track's own duration, and only for getLocal() of 0.
        if (mJL_MediaPlayer != null && mJL_MediaPlayer.getCurrentPosition() != mJL_MediaPlayer.getDuration()) {
            mMusicBar.setMax(mJL_MediaPlayer.getDuration());
            mMusicBar.setProgress(mJL_MediaPlayer.getCurrentPosition());
            mTimeMaxTv.setText(AppUtil.formatTime(mJL_MediaPlayer.getDuration()));
            mTimeStartTv.setText(AppUtil.formatTime(mJL_MediaPlayer.getCurrentPosition()));
        } else {
            if (item != null) {
                if (item.getLocal() == 0) {
                    mTimeMaxTv.setText(AppUtil.formatTime(item.getDuration()));
                }
            }
        }

    }


    /**
     * 更新歌曲的专辑封面
     *
     * @param bitmap 歌曲封面
     */
    private void updateCover(Bitmap bitmap) {
        Bitmap b = bitmap;
        if (b == null) {
            //没有专辑封面
            b = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_default_short);
        }
        mAblumBackground.setImageBitmap(b);
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so the poll runs
     * on that thread and can update views directly.
     */
    private Handler handler = new Handler();
    private Runnable requestMusicPositon = new Runnable() {
        @Override
        public void run() {
            if (mJL_MediaPlayer != null) {
                mMusicBar.setMax(mJL_MediaPlayer.getDuration());
                mMusicBar.setProgress(mJL_MediaPlayer.getCurrentPosition());
                mTimeStartTv.setText(AppUtil.formatTime(mJL_MediaPlayer.getCurrentPosition()));
                // The end label is set when the duration lies strictly between 0 and 8640, or once
                // the position has left 0. With duration 5000 and position 0 it is set; with
                // duration 0 and position 0 it is not; with duration 9000 it waits until the
                // position advances.
                if ((mJL_MediaPlayer.getDuration() > 0 && mJL_MediaPlayer.getDuration() < 8640) || mJL_MediaPlayer.getCurrentPosition() != 0) {
                    mTimeMaxTv.setText(AppUtil.formatTime(mJL_MediaPlayer.getDuration()));
                }
                // The loop reschedules itself only while playing, so it ends on its own after the
                // next tick once playback stops.
                if (mJL_MediaPlayer.isPlaying()) {
                    handler.postDelayed(requestMusicPositon, 1000);
                }
            }
        }

    };

    private JL_MediaPlayerCallback mJl_mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicPlay() {//音乐开始播放
            mPlayOrPauseIv.setImageResource(R.mipmap.ic_music_pause);
            handler.removeCallbacks(requestMusicPositon);
            handler.post(requestMusicPositon);
        }

        @Override
        public void onMusicPause() {//音乐暂停播放
            mPlayOrPauseIv.setImageResource(R.mipmap.ic_music_play);
            handler.removeCallbacks(requestMusicPositon);
        }

        @Override
        public void onMusicCompletion() {//歌曲播放完成
            // The poll is not removed here; it stops on its next run because isPlaying is then
            // false.
            mPlayOrPauseIv.setImageResource(R.mipmap.ic_music_play);
        }

        @Override
        public void onMusicChanged(Music music) {//音乐发生变化
            refreshMusicInfo(music);
        }

        @Override
        public void onMusicPlayMode(JL_PlayMode playMode) {
            super.onMusicPlayMode(playMode);
            // Stores the mode's value so the next time this page's view is built the same mode is
            // restored from the preference read in onCreateView.
            PreferencesHelper.putIntValue(MainApplication.getApplication(), "media_play_mode", playMode.getValue());
            switchPlayMode(playMode);
        }
    };

    private void switchPlayMode(JL_PlayMode playMode) {
        switch (playMode) {
            case SEQUENCE:
                mPlayModeIv.setImageResource(R.mipmap.ic_play_mode_sequence);
                break;
            case ONE_LOOP:
                mPlayModeIv.setImageResource(R.mipmap.ic_play_mode_single);
                break;
            case ALL_LOOP:
                mPlayModeIv.setImageResource(R.mipmap.ic_play_mode_looper);
                break;
            case ALL_RANDOM:
                mPlayModeIv.setImageResource(R.mipmap.ic_play_mode_random);
                break;
            case NONE:
                // NONE has no icon of its own: the icon is left as it was and the player is
                // switched to ALL_LOOP instead.
                if (mJL_MediaPlayer != null) {
                    mJL_MediaPlayer.setPlayMode(JL_PlayMode.ALL_LOOP);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 播放页面中音量变化的广播接收器
     */
    private class VolumeRecriver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast re-reads the music stream, whichever stream changed;
            // setting the bar then runs the seek listener, which writes the same volume back.
            updateVolume();
        }
    }
}
