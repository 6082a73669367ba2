/*
 * Shows the tracks of one album in a list, loading 20-track pages on scroll and playing a tapped
 * track on the player shared through the application. onActivityCreated reads the album from the
 * bundle, sets the top bar, works out maxPage from the album's track count and asks for page 1.
 * Each page is turned into Music entries, appended to the adapter, and the currently playing track
 * is highlighted again. The player callback, registered in onCreate and removed in onDestroy,
 * refreshes the activity's animation on play and pause and the highlight on track change. A
 * network-mode broadcast starts up to five availability checks a second apart, and a check that
 * succeeds refreshes the header and retries an empty list.
 */
package com.jieli.smartbox.ui.entertainment.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.GenericActivity;
import com.jieli.smartbox.ui.adapter.MusicAdapter;
import com.jieli.smartbox.ui.base.BaseFragment;
import com.jieli.smartbox.ui.widget.CommonDecoration;
import com.jieli.smartbox.util.Constant;
import com.jieli.smartbox.util.Logcat;
import com.jieli.smartbox.util.NetWorkUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumTrackFragment extends BaseFragment {

    /**
     * Caps pages at five; with 20 tracks per page, at most 100 tracks load.
     */
    private static final int LIMIT_COUNT = 5;
    private static final int MSG_CHECK_NETWORK = 0x25D5;


    private int maxPage = LIMIT_COUNT;
    private int cPage;
    private int failedNum;

    /**
     * The player is taken from the application once in onCreate and shared with the rest of the
     * app, so the fragment only registers and removes its callback.
     */
    private JL_MediaPlayer jl_mediaPlayer;
    private Album mAlbum;
    private RecyclerView mRecyclerView;
    private MusicAdapter mMusicAdapter;
    private AlbumReceiver mReceiver;


    /**
     * Same polling as in the album grid: up to five checks, 1000 ms apart, while the network is
     * down.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_CHECK_NETWORK:
                        //检测网络是否可用
                        if (NetWorkUtil.checkNetworkIsAvailable()) {
                            failedNum = 0;
                            if (mAlbum != null) {
                                updateAlbumMsg(mAlbum);
                                // The top bar is refreshed, and the first page requested again
                                // when none is shown; a failed later page is asked again from the
                                // load-more row.
                                if (mMusicAdapter != null && mMusicAdapter.getData().isEmpty()) {
                                    updateTrackList(mAlbum.getId(), cPage);
                                }
                            }
                        } else {
                            if (mHandler != null) {
                                failedNum++;
                                if (failedNum < LIMIT_COUNT) {
                                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 1000l);
                                } else {
                                    failedNum = 0;
                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });

    private BaseQuickAdapter.RequestLoadMoreListener mOnLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // Without an album there is no id to request, so load-more does nothing and cPage is
            // left alone.
            if (mAlbum != null) {
                cPage++;
                updateTrackList(mAlbum.getId(), cPage);
            }
        }
    };

    /**
     * Keeps the screen in step with the shared player: play and pause refresh the activity's
     * center animation, and a track change moves the highlight.
     */
    private JL_MediaPlayerCallback mJl_mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicPlay() {
            super.onMusicPlay();
            ((GenericActivity) getActivity()).updateCenterTvAnim();
        }

        @Override
        public void onMusicPause() {
            super.onMusicPause();
            ((GenericActivity) getActivity()).updateCenterTvAnim();
        }

        @Override
        public void onMusicChanged(Music music) {
            super.onMusicChanged(music);
            Logcat.e(TAG, "onMusicChanged");
            if (mMusicAdapter != null) {
                reflesheSelectedMusic(mMusicAdapter.getData());
            }
        }
    };


    public static AlbumTrackFragment newInstance() {
        return new AlbumTrackFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the application has no player, no callback is registered and tapping a track does not
        // play anything.
        jl_mediaPlayer = mApplication.getJL_MusicPlayer();
        Logcat.e(TAG, String.valueOf(jl_mediaPlayer == null));
        if (jl_mediaPlayer != null) {
            jl_mediaPlayer.registerMusicPlayerCallback(mJl_mediaPlayerCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_album_track, container, false);
        mRecyclerView = root.findViewById(R.id.album_track_view);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getBundle();
        if (bundle != null) {
            // If the bundle holds no album, no page is requested and the list stays empty.
            mAlbum = bundle.getParcelable("album");
        }
        updateAlbumMsg(mAlbum);
        initRecycleView();
        if (mAlbum != null) {
            // maxPage is the track count divided by 20, rounded up. Example: 45 tracks gives 45 %
            // 20 = 5, so 2 + 1 = 3 pages; 40 tracks gives exactly 2.
            if ((mAlbum.getIncludeTrackCount() % 20) == 0) {
                maxPage = (int) (mAlbum.getIncludeTrackCount() / 20);
            } else {
                maxPage = (int) (mAlbum.getIncludeTrackCount() / 20) + 1;
            }
            // Example: 200 tracks gives 10 pages, cut to 5. An album with 0 tracks gives 0, so the
            // first request stops at the maxPage check and the list shows its end.
            if (maxPage > LIMIT_COUNT) {
                maxPage = LIMIT_COUNT;
            }
            cPage = 1;
            Logcat.e(TAG, "GET DATA ---");
            updateTrackList(mAlbum.getId(), cPage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Removing the callback stops the shared player from calling into a destroyed fragment,
        // and clearing the handler drops any pending check.
        if (jl_mediaPlayer != null) {
            jl_mediaPlayer.unregisterMusicPlayerCallback(mJl_mediaPlayerCallback);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The receiver registered in onStart is removed only here, so it stays active while the
        // fragment is stopped but still attached.
        unregisterReceiver();
        super.onDetach();
    }

    private void updateAlbumMsg(Album album) {
        // Does nothing without an album or a host activity; otherwise it shows the album title and
        // refreshes the center animation.
        if (album != null) {
            if (getActivity() != null) {
                ((GenericActivity) getActivity()).updateTopBar(mAlbum.getAlbumTitle());
                ((GenericActivity) getActivity()).updateCenterTvAnim();
            }
        }
    }

    private void initRecycleView() {
        // The adapter starts empty, and every page is appended to its list.
        mMusicAdapter = new MusicAdapter(getContext(), new ArrayList<Music>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.addItemDecoration(new CommonDecoration(getContext(), 0, Color.GRAY, 1));
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mMusicAdapter);
        mMusicAdapter.setLoadMoreView(new SimpleLoadMoreView());
        mMusicAdapter.setOnLoadMoreListener(mOnLoadMoreListener, mRecyclerView);
        mMusicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mMusicAdapter != null) {
                    //检测是否已取得网络
                    if (MainApplication.getApplication().getNetworkMode() == Constant.NONE_NETWORK_MODE ||
                            !NetWorkUtil.checkNetworkIsAvailable()) {
                        MainApplication.getApplication().showToastShort(R.string.network_error_tip);
                        return;
                    }
                    if (jl_mediaPlayer != null) {
                        // Lists are compared by reference, so the player is given the adapter's
                        // list only when it holds a different list object.
                        if (jl_mediaPlayer.getData() != mMusicAdapter.getData()) {
                            jl_mediaPlayer.setData(mMusicAdapter.getData());
                        }
                        // The adapter marks the same position the player starts, so the highlight
                        // matches without waiting for onMusicChanged.
                        jl_mediaPlayer.play(position);
                        mMusicAdapter.setSelectedMusic(position);
                    }
                }
            }
        });
    }

    /**
     * Guards a page request: it turns a page below 1 into 1, stops past maxPage, and stops once
     * every track of the album is already listed.
     */
    private void updateTrackList(long albumId, int page) {
        if (page < 1) {
            page = 1;
            cPage = page;
        } else {
            if (page > maxPage) {
                cPage = maxPage;
                if (mMusicAdapter != null) {
                    mMusicAdapter.loadMoreEnd();
                }
                return;
            }
        }
        // Example: a 45-track album that already shows 20 + 20 + 5 = 45 entries ends paging here
        // without a request.
        if (mMusicAdapter != null && mMusicAdapter.getData().size() >= mAlbum.getIncludeTrackCount()) {
            mMusicAdapter.loadMoreEnd();
            return;
        }
        // Pages are requested newest first.
        updateTrackList(albumId, page, "time_desc");
    }


    private void updateTrackList(long albumId, int page, String sort) {
        Map<String, String> map = new HashMap<>();
        map.put("album_id", String.valueOf(albumId));
        map.put("sort", sort);
        map.put("page", String.valueOf(page));
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(@Nullable TrackList trackList) {
                if (trackList != null) {
                    List<Track> list = trackList.getTracks();
                    if (list != null) {
                        List<Music> musicList = new ArrayList<>();
                        // Null tracks are skipped; each track becomes a Music entry built from its
                        // id, title, album title, duration, download size, announcer nickname, 64
                        // play URL and large cover.
                        for (int i = 0; i < list.size(); i++) {
                            Track track = list.get(i);
                            if (track != null) {
                                Music music = new Music(track.getDataId(), track.getTrackTitle(), track.getAlbum().getAlbumTitle(), track.getDuration(), track.getDownloadSize(), track.getAnnouncer().getNickname(), track.getPlayUrl64(), track.getCoverUrlLarge(), 1);
                                music.setCoverUrl(track.getCoverUrlLarge());
                                musicList.add(music);
                            }
                        }

                        if (mMusicAdapter != null) {
                            mMusicAdapter.addData(musicList);
                            mMusicAdapter.setEnableLoadMore(true);
                            mMusicAdapter.loadMoreComplete();
                            // New rows are created unmarked, so the current track is searched
                            // again after each append to keep its highlight.
                            reflesheSelectedMusic(mMusicAdapter.getData());
                            // cPage here is the value the load-more listener raised; when it
                            // reaches maxPage, the load row shows the end.
                            if (cPage == maxPage) {
                                mMusicAdapter.loadMoreEnd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // cPage goes back to the last page shown, and the load-more row offers to ask for
                // the failed page again.
                cPage--;
                if (mMusicAdapter != null) {
                    mMusicAdapter.loadMoreFail();
                }
                MainApplication.getApplication().showToastShort(R.string.network_error_tip);
                Logcat.e(TAG, "code : " + code + " ,msg : " + msg);
            }
        });
    }

    private int getRealPosition(int pos) {
        return (cPage - 1) * 20 + pos;
    }

    private void registerReceiver() {
        // A null mReceiver means it is not registered; a start while it is registered does nothing.
        if (getContext() != null && mReceiver == null) {
            mReceiver = new AlbumReceiver();
            IntentFilter filter = new IntentFilter("com.jieli.aimate.change_network_mode");
            getContext().registerReceiver(mReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (getContext() != null && mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }


    private class AlbumReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "com.jieli.aimate.change_network_mode":
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(MSG_CHECK_NETWORK);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Marks the first listed entry whose title and id both match the player's current track. It
     * returns without change when the player, list, adapter or current track is missing, or when
     * no entry matches.
     */
    public void reflesheSelectedMusic(List<Music> musicList) {
        if (jl_mediaPlayer == null || musicList == null || mMusicAdapter == null) {
            return;
        }
        Music music = jl_mediaPlayer.getCurrentPlayMusic();
        if (music == null) {
            return;
        }

        for (Music opMusic : musicList) {
            if (opMusic.getTitle().equals(music.getTitle())) {
                if (opMusic.getId() == music.getId()) {
                    mMusicAdapter.setSelectedMusic(opMusic);
                    return;
                }
            }
        }
    }
}
