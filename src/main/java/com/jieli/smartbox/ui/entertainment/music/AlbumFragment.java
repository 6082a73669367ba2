/*
 * Shows one album, passed in the arguments bundle under "album", as a header with cover, title,
 * announcer and intro above a paged list of its tracks from CommonRequest.getTracks, 20 per page,
 * newest first. onActivityCreated asks for the first page, and each pull-up of the list asks for
 * the next one through updateTrackList, which stops at maxPage or once the list holds every track.
 * Tapping a track hands the adapter's list to the shared JL_MediaPlayer and plays it, while player
 * callbacks keep the highlighted row in step. A network-mode broadcast starts a short, repeated
 * check that reloads the album once the network is up.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.jieli.smartbox.util.AppUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 专辑详情
 */
public class AlbumFragment extends BaseFragment {
    /**
     * Page count for the album, set in onActivityCreated; this default holds only until then.
     */
    private int maxPage = Constant.MAX_PAGE_COUNT;//最大页数
    /**
     * 1-based page last asked for; raised by load-more and lowered again when a request fails.
     */
    private int cPage;//当前页
    /**
     * Caps both the pages loaded (at 20 tracks each, as counted in onActivityCreated) and the
     * number of network checks in one retry run.
     */
    private static final int LIMIT_COUNT = 5;

    private ImageView ivAlbumCover;
    private TextView tvAlbumTitle;
    private TextView tvAlbumAuther;
    private TextView tvAlbumIntro;
    private ImageView mCollectAlbum;
    private RecyclerView mRecyclerView;

    private MusicAdapter mMusicAdapter;
    private Album mAlbum;
    private AlbumReceiver mReceiver;
    private JL_MediaPlayer jl_mediaPlayer;

    /**
     * Only message the handler acts on; sent by the receiver and re-sent by the handler itself
     * while the network stays down.
     */
    private final static int MSG_CHECK_NETWORK = 9685;
    /**
     * Failed checks in the current retry run; reset to 0 when the network is found or the run
     * gives up.
     */
    private int failedNum;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_CHECK_NETWORK:
                        if (NetWorkUtil.checkNetworkIsAvailable()) {
                            failedNum = 0;
                            if (mAlbum != null) {
                                updateAlbumMsg(mAlbum);
                                // Reloads the album header once the network is back, and the
                                // first page when none is shown; a failed later page is asked
                                // again from the load-more row.
                                if (mMusicAdapter != null && mMusicAdapter.getData().isEmpty()) {
                                    updateTrackList(mAlbum.getId(), cPage);
                                }
                            }
                        } else {
                            if (mHandler != null) {
                                failedNum++;
                                // With LIMIT_COUNT 5 the check runs at most five times, one second
                                // apart: failures 1 to 4 schedule another, and the fifth resets
                                // the count and stops.
                                if (failedNum < LIMIT_COUNT) {
                                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 1000);
                                } else {
                                    failedNum = 0;
                                }
                            }
                        }
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage run too, which on a plain
            // Handler does nothing.
            return false;
        }
    });
    /**
     * 上拉加载更多
     */
    private BaseQuickAdapter.RequestLoadMoreListener mOnLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            if (mAlbum != null) {
                // Raised before the request; onError lowers it again if the page can't be fetched.
                cPage++;
                updateTrackList(mAlbum.getId(), cPage);
            }
        }
    };

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregisterReceiver in onDetach, so the receiver stays registered while the
        // fragment is stopped but still attached.
        registerReceiver();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is shared through the application; the callback added here is removed in
        // onDestroy.
        jl_mediaPlayer = mApplication.getJL_MusicPlayer();
        Logcat.e(TAG, String.valueOf(jl_mediaPlayer == null));
        if (jl_mediaPlayer != null) {
            jl_mediaPlayer.registerMusicPlayerCallback(mJl_mediaPlayerCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_album, container, false);

        ivAlbumCover = root.findViewById(R.id.album_cover);
        tvAlbumTitle = root.findViewById(R.id.album_title);
        tvAlbumAuther = root.findViewById(R.id.album_author);
        tvAlbumIntro = root.findViewById(R.id.album_intro);
        mCollectAlbum = root.findViewById(R.id.collect_icon);

        mRecyclerView = root.findViewById(R.id.album_view);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an "album" entry the header stays empty and no tracks are fetched.
        Bundle bundle = getBundle();
        if (bundle != null) {
            mAlbum = bundle.getParcelable("album");
        }

        updateAlbumMsg(mAlbum);
        initRecycleView();
        if (mAlbum != null) {
            // maxPage is the track count divided by 20, rounded up: 45 tracks give 2 + 1 = 3
            // pages, 40 give 2, and 0 give 0, in which case the first request below ends loading
            // at once.
            if (mAlbum.getIncludeTrackCount() % 20 == 0) {
                maxPage = (int) (mAlbum.getIncludeTrackCount() / 20);
            } else {
                maxPage = (int) (mAlbum.getIncludeTrackCount() / 20) + 1;
            }
            // Capped at LIMIT_COUNT: 200 tracks would make 10 pages, but only 5 are loaded.
            if (maxPage > LIMIT_COUNT) {
                maxPage = LIMIT_COUNT;
            }

            cPage = 1;
            updateTrackList(mAlbum.getId(), cPage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (jl_mediaPlayer != null) {
            jl_mediaPlayer.unregisterMusicPlayerCallback(mJl_mediaPlayerCallback);
        }
        if (mHandler != null) {
            // Drops pending network checks so none runs after the fragment is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        unregisterReceiver();
        super.onDetach();
    }

    /**
     * Fills the header and the activity's top bar from the album; does nothing for null.
     */
    private void updateAlbumMsg(Album album) {
        if (album != null) {
            if (getActivity() != null) {
                ((GenericActivity) getActivity()).updateTopBar(mAlbum.getAlbumTitle());
                ((GenericActivity) getActivity()).updateCenterTvAnim();
            }
            // The same default image shows while loading, on a failed load and for a null URL, and
            // the bitmap is sized to 130dp square.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.bg_default_short)
                    .error(R.mipmap.bg_default_short)
                    .fallback(R.mipmap.bg_default_short)
                    .override(AppUtil.dp2px(getContext(), 130), AppUtil.dp2px(getContext(), 130));
            Glide.with(getContext()).asBitmap().apply(options).load(album.getCoverUrlLarge()).into(ivAlbumCover);
            tvAlbumTitle.setText(album.getAlbumTitle());
            tvAlbumAuther.setText(album.getAnnouncer().getNickname());
            tvAlbumIntro.setText(album.getAlbumIntro());
        }
    }

    private void initRecycleView() {
        // The adapter starts empty; pages are appended to it by updateTrackList.
        mMusicAdapter = new MusicAdapter(getContext(), new ArrayList<Music>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.addItemDecoration(new CommonDecoration(getContext(), 0, Color.GRAY, 1));
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mMusicAdapter);
        mMusicAdapter.setLoadMoreView(new SimpleLoadMoreView());
        // A pull-up on this RecyclerView calls mOnLoadMoreListener, which drives the page loop.
        mMusicAdapter.setOnLoadMoreListener(mOnLoadMoreListener, mRecyclerView);

        mMusicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (mMusicAdapter != null) {
                    // Plays only when the app's network mode isn't NONE_NETWORK_MODE and the
                    // device reports a network.
                    if (MainApplication.getApplication().getNetworkMode() == Constant.NONE_NETWORK_MODE
                            || !NetWorkUtil.checkNetworkIsAvailable()) {
                        MainApplication.getApplication().showToastShort(R.string.network_error_tip);
                    } else {
                        if (jl_mediaPlayer != null) {
                            // Lists are compared by reference, so the adapter's list is handed to
                            // the player only when the player holds a different list object.
                            if (jl_mediaPlayer.getData() != mMusicAdapter.getData()) {
                                jl_mediaPlayer.setData(mMusicAdapter.getData());
                            }
                            // The adapter position indexes the player's list, which was set from
                            // the same adapter data.
                            jl_mediaPlayer.play(position);
                            mMusicAdapter.setSelectedMusic(position);
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks the page bounds and the loaded count before any request, so the list shows its end
     * instead of asking the server past it.
     */
    private void updateTrackList(long albumId, int page) {
        // A failed first page leaves cPage at 0; the network check then calls here with page 0,
        // and both the request and cPage go back to 1.
        if (page < 1) {
            page = 1;
            cPage = page;
        } else if (page > maxPage) {
            cPage = maxPage;
            if (mMusicAdapter != null) {
                mMusicAdapter.loadMoreEnd();
            }
            return;
        }
        if (mMusicAdapter != null) {
            // Also ends once every track the album reports is in the list, even if pages remain.
            if (mMusicAdapter.getData().size() >= mAlbum.getIncludeTrackCount()) {
                mMusicAdapter.loadMoreEnd();
                return;
            }
        }

        updateTrackList(albumId, page, "time_desc");
    }


    /**
     * Asks the server for one page of the album's tracks and appends it to the list; this callback
     * is where the list grows.
     */
    private void updateTrackList(long albumId, int page, String sort) {
        Map<String, String> map = new HashMap<>();
        map.put("album_id", String.valueOf(albumId));
        map.put("sort", sort); //time_desc 按照时间倒序
        map.put("page", String.valueOf(page));
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(@Nullable TrackList trackList) {
                if (trackList != null) {
                    List<Track> list = trackList.getTracks();
                    if (list != null) {
                        List<Music> musicList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            Track track = list.get(i);
                            if (track != null) {
                                // Each non-null track becomes a Music built from its id, titles,
                                // duration, size, announcer, play URL and cover.
                                Music music = new Music(track.getDataId(),
                                        track.getTrackTitle(),
                                        track.getAlbum().getAlbumTitle(),
                                        track.getDuration(),
                                        track.getDownloadSize(),
                                        track.getAnnouncer().getNickname(),
                                        track.getPlayUrl64(),
                                        track.getCoverUrlLarge(),
                                        1);
                                music.setCoverUrl(track.getCoverUrlLarge());
                                musicList.add(music);
                            }
                        }
                        if (mMusicAdapter != null) {
                            mMusicAdapter.addData(musicList);
                            // Load-more is re-enabled and the pending load marked done, then the
                            // highlight is restored if the playing track is in the list.
                            mMusicAdapter.setEnableLoadMore(true);
                            mMusicAdapter.loadMoreComplete();
                            reflesheSelectedMusic(mMusicAdapter.getData());
                            // The last page turns off further pull-ups: with maxPage 3, the answer
                            // for page 3 ends loading here.
                            if (cPage == maxPage) {
                                mMusicAdapter.loadMoreEnd();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A failed page leaves the list as it was: cPage goes back to the last page shown
                // and the load-more row offers to ask for the failed page again.
                cPage--;
                if (mMusicAdapter != null) {
                    mMusicAdapter.loadMoreFail();
                }
                MainApplication.getApplication().showToastShort(R.string.network_error_tip);
                Logcat.e(TAG, "code : " + code + " ,msg : " + msg);
            }
        });
    }

    /**
     * Turns a row on the current page into a position in the whole album, 20 per page: cPage 3 and
     * row 4 give 44.
     */
    private int getRealPosition(int pos) {
        return (cPage - 1) * 20 + pos;
    }

    private void registerReceiver() {
        // Registered once: a start while it is registered does nothing.
        if (getContext() != null && mReceiver == null) {
            mReceiver = new AlbumReceiver();
            IntentFilter filter = new IntentFilter("com.jieli.aimate.change_network_mode");
            getContext().registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Clearing mReceiver lets onStart register a new receiver after a later attach.
     */
    private void unregisterReceiver() {
        if (getContext() != null && mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * 根据是否选中来更新选中显示
     *
     * @param musicList
     */
    public void reflesheSelectedMusic(List<Music> musicList) {
        if (jl_mediaPlayer == null || musicList == null || mMusicAdapter == null) {
            return;
        }
        // Highlights the row of the player's current track, matched by both title and id; the
        // first match wins, and nothing changes when no row matches.
        Music currentMusic = jl_mediaPlayer.getCurrentPlayMusic();
        if (currentMusic != null) {
            for (Music music : musicList) {
                if (music.getTitle().equals(currentMusic.getTitle()) && music.getId() == currentMusic.getId()) {
                    mMusicAdapter.setSelectedMusic(music);
                    break;
                }
            }
        }
    }

    /**
     * Turns the network-mode broadcast into MSG_CHECK_NETWORK, so the check and its retries run on
     * the handler's looper.
     */
    private class AlbumReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "com.jieli.aimate.change_network_mode":
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_CHECK_NETWORK);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Player events keep this screen in step with playback: play and pause refresh the activity's
     * center animation, and a track change moves the highlighted row.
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
}
