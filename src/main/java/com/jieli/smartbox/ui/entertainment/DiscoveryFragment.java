/*
 * Builds the discovery screen from four asynchronous CommonRequest loads started in
 * onActivityCreated: a banner of recommended albums, a strip of music tags, a grid of up to six
 * category albums and a grid of ranked radios. A click on any of these opens GenericActivity with
 * a target fragment tag, unless the application reports no network. A receiver registered in
 * onStart listens for a network-mode broadcast and posts a check to mHandler. The handler polls
 * availability once a second, up to five times in all, then calls syncUI, which reloads the banner
 * or album grid if it is empty or holds placeholders.
 */
package com.jieli.smartbox.ui.entertainment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.GenericActivity;
import com.jieli.smartbox.ui.adapter.AlbumCoverCreator;
import com.jieli.smartbox.ui.adapter.RecommendAlbumAdapter;
import com.jieli.smartbox.ui.adapter.RecommendRadioAdapter;
import com.jieli.smartbox.ui.adapter.ScrollListAdapter;
import com.jieli.smartbox.ui.base.BaseFragment;
import com.jieli.smartbox.ui.entertainment.music.AlbumFragment;
import com.jieli.smartbox.ui.entertainment.music.AlbumListFragment;
import com.jieli.smartbox.ui.entertainment.music.RecommendAlbumFragment;
import com.jieli.smartbox.ui.entertainment.radio.ScheduleFragment;
import com.jieli.smartbox.ui.widget.HorizontalListView;
import com.jieli.smartbox.ui.widget.NoScrollGridView;
import com.jieli.smartbox.util.Constant;
import com.jieli.smartbox.util.Logcat;
import com.jieli.smartbox.util.NetWorkUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.CategoryRecommendAlbums;
import com.ximalaya.ting.android.opensdk.model.album.CategoryRecommendAlbumsList;
import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbums;
import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbumsList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.zhouwei.mzbanner.MZBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现碎片程序文件
 */
public class DiscoveryFragment extends BaseFragment {
    private ScrollView mScrollView;
    private MZBannerView mzBannerView;
    private NoScrollGridView mAlbumGridView;
    private NoScrollGridView mRadioGridView;
    private HorizontalListView mHorizontalListView;
    private ScrollListAdapter mScrollAdapter;
    private AlbumCoverCreator mAlbumCoverCreator;
    private RecommendAlbumAdapter albumAdapter;
    private RecommendRadioAdapter radioAdapter;
    private TextView mAlbumMore;
    private List<Album> albumList;
    /**
     * Category ids the banner accepts, in display order. Every album of the first two is added,
     * while the last two add only their first album.
     */
    private String[] categorys = {"4", "3", "1", "12"};
    private DiscoveryReceiver mReceiver;
    /**
     * What-code of the network polling message. DiscoveryReceiver posts it first, and the handler
     * reposts it after a failed check.
     */
    private static final int MSG_CHECK_NETWORK = 9685;
    /**
     * Counts consecutive polls that found no network. It is reset to 0 on success and again when
     * LIMIT_COUNT is reached.
     */
    private int failedNum;
    /**
     * Caps the polls per broadcast. Trace from failedNum 0: each failure raises it to 1, 2, 3, 4
     * and 5, and only the first four repost, so one immediate check plus four delayed ones run
     * before the counter resets.
     */
    private static final int LIMIT_COUNT = 5;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_CHECK_NETWORK://网络状态检测
                        // On success the counter is cleared, so the next broadcast gets a full set
                        // of retries. syncUI then reloads whatever section is still empty or holds
                        // placeholders.
                        if (NetWorkUtil.checkNetworkIsAvailable()) {
                            failedNum = 0;
                            syncUI();
                        } else if (mHandler != null) {
                            failedNum++;
                            if (failedNum < LIMIT_COUNT) {
                                mHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 1000);
                            } else
                                failedNum = 0;
                        }
                        break;
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    });

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The matching unregister is in onDetach rather than onStop, so the receiver stays
        // registered while the fragment is stopped.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        mScrollView = (ScrollView) view.findViewById(R.id.discovery_scroll_view);
        mzBannerView = (MZBannerView) view.findViewById(R.id.discovery_banner);
        mHorizontalListView = (HorizontalListView) view.findViewById(R.id.discovery_music_type_view);
        mAlbumGridView = (NoScrollGridView) view.findViewById(R.id.discovery_album_grid_view);
        mRadioGridView = (NoScrollGridView) view.findViewById(R.id.discovery_radio_grid_view);
        mAlbumMore = ((TextView) view.findViewById(R.id.discovery_album_more));
        // All three AdapterViews share one item listener, which tells them apart by comparing the
        // parent it is given.
        mzBannerView.setBannerPageClickListener(mBannerPageClickListener);
        mHorizontalListView.setOnItemClickListener(mOnItemClickListener);
        mAlbumGridView.setOnItemClickListener(mOnItemClickListener);
        mRadioGridView.setOnItemClickListener(mOnItemClickListener);
        mAlbumMore.setOnClickListener(mOnClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each load fills only its own section, and its callback can arrive at any time after this
        // returns.
        initBanner();
        initScrollView();
        initRecommendAlbums();
        initRecommendRadios();
    }

    @Override
    public void onDestroy() {
        // Listeners are detached and pending handler messages removed, so a queued network poll
        // cannot reach syncUI after destruction.
        mzBannerView.pause();
        mzBannerView.setBannerPageClickListener(null);
        mHorizontalListView.setOnItemClickListener(null);
        mAlbumGridView.setOnItemClickListener(null);
        mRadioGridView.setOnItemClickListener(null);
        mAlbumMore.setOnClickListener(null);
        // The banner callback and syncUI check this field for null, which is how they skip work
        // once the fragment is destroyed.
        mzBannerView = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries any section that failed to load, for example when the fragment resumes after the
        // network came back.
        syncUI();
        mzBannerView.start();
    }

    @Override
    public void onPause() {
        mzBannerView.pause();
        super.onPause();
    }

    @Override
    public void onDetach() {
        if (mAlbumCoverCreator != null) {
            // Stops banner cover loads that are still running before the fragment loses its
            // context.
            mAlbumCoverCreator.cancelLoadTask();
            mAlbumCoverCreator = null;
        }
        unregisterReceiver();
        super.onDetach();
    }

    /**
     * Requests discovery recommendations with display_count 2 and rebuilds albumList from them.
     * albumList is both the banner's page data and the lookup for banner clicks, so it is replaced
     * whole rather than appended to.
     */
    private void initBanner() {
        Map<String, String> map = new HashMap<>();
        map.put("display_count", "2");//数量
        CommonRequest.getDiscoveryRecommendAlbums(map, new IDataCallBack<DiscoveryRecommendAlbumsList>() {
            @Override
            public void onSuccess(@Nullable DiscoveryRecommendAlbumsList discoveryRecommendAlbumsList) {
                // After onDestroy the banner is gone and nothing is shown.
                if (discoveryRecommendAlbumsList != null && mzBannerView != null) {
                    List<DiscoveryRecommendAlbums> list = discoveryRecommendAlbumsList.getDiscoveryRecommendAlbumses();
                    if (list != null) {
                        albumList = new ArrayList<>();
                        // The outer loop over categorys fixes the banner order. The inner loop
                        // finds the first entry with that category id, and the break at its end
                        // stops the search there whether or not that entry had albums. Example: if
                        // each category returns two albums, ids 4 and 3 add two each and ids 1 and
                        // 12 add one each, giving six pages.
                        for (int i = 0; i < categorys.length; i++) {
                            String id = categorys[i];
                            for (DiscoveryRecommendAlbums albums : list) {
                                if (albums == null) continue;
                                String cateGoryId = albums.getCategoryId();
                                if (!id.equals(cateGoryId)) continue;
                                List<Album> dataList = albums.getAlbumList();
                                if (dataList != null && dataList.size() > 0) {
                                    switch (i) {
                                        case 0:
                                        case 1:
                                            albumList.addAll(dataList);
                                            break;
                                        case 2:
                                        case 3:
                                        default:
                                            albumList.add(dataList.get(0));
                                            break;
                                    }
                                }
                                break;
                            }
                        }
                        // A new cover creator is made for each load, and onDetach cancels
                        // whichever one is current.
                        mAlbumCoverCreator = new AlbumCoverCreator();
                        mzBannerView.setPages(albumList, mAlbumCoverCreator);
                        mzBannerView.start();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // A failed load leaves the banner without pages, so the next syncUI requests it
                // again.
                Logcat.i(TAG, "load content failed, code : " + code + ",message : " + message);
                MainApplication.getApplication().showToastShort(R.string.network_error_tip);
            }
        });
    }

    /**
     * Builds the tag strip from the music_tag array and picks each tag's icon by comparing the tag
     * with localized strings. A tag that matches none is mapped to resource id 0.
     */
    private void initScrollView() {
        String[] strings = getResources().getStringArray(R.array.music_tag);
        Map<String, Integer> resMap = new HashMap<>();
        int resId;
        for (String str: strings) {
            resId = 0x00;
            if (getString(R.string.pure_music).equals(str)) {
                resId = R.mipmap.ic_pure_music;
            } else if (getString(R.string.antiquity).equals(str)) {
                resId = R.mipmap.ic_antiquity_round;
            } else if (getString(R.string.list).equals(str)) {
                resId = R.mipmap.ic_list_round;
            } else if (getString(R.string.electronic).equals(str)) {
                resId = R.mipmap.ic_electronic;
            } else if (getString(R.string.ballad).equals(str)) {
                resId = R.mipmap.ic_original;
            } else if (getString(R.string.anime_game).equals(str)) {
                resId = R.mipmap.ic_anime_game;
            } else if (getString(R.string.sport).equals(str)) {
                resId = R.mipmap.ic_sport_round;
            } else if (getString(R.string.sleep).equals(str)) {
                resId = R.mipmap.ic_sleep_round;
            }
            resMap.put(str, resId);
        }

        mScrollAdapter = new ScrollListAdapter(getContext(), strings, resMap);
        mHorizontalListView.setAdapter(mScrollAdapter);
        mHorizontalListView.setScrollView(mScrollView);
    }

    /**
     * The adapter is created once and cleared on later calls, so syncUI can call this again
     * without attaching a second adapter.
     */
    private void initRecommendAlbums() {
        if (albumAdapter == null) {
            albumAdapter = new RecommendAlbumAdapter(getContext(), mAlbumGridView);
        } else {
            albumAdapter.clear();
        }
        mAlbumGridView.setAdapter(albumAdapter);
        Map<String, String> map = new HashMap<>();
        // Asks for six recommended albums of category 2, which matches the six-cell cap applied
        // below.
        map.put("category_id", "2");//分类ID
        map.put("display_count", "6");//数量

        CommonRequest.getCategoryRecommendAlbums(map, new IDataCallBack<CategoryRecommendAlbumsList>() {
            @Override
            public void onSuccess(@Nullable CategoryRecommendAlbumsList categoryRecommendAlbumsList) {
                if (categoryRecommendAlbumsList != null) {
                    List<CategoryRecommendAlbums> categoryList = categoryRecommendAlbumsList.getCategoryRecommendAlbumses();
                    if (categoryList != null) {
                        List<Album> dataList = new ArrayList<>();
                        // Flattens the albums of every returned category into one list capped at
                        // six. The break only leaves the inner loop, so later categories are still
                        // visited but add nothing once six are held.
                        for (CategoryRecommendAlbums recommendAlbums : categoryList) {
                            if (recommendAlbums != null) {
                                List<Album> list = recommendAlbums.getAlbumList();
                                if (list != null) {
                                    for (Album album : list) {
                                        if (dataList.size() < 6) {
                                            dataList.add(album);
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (albumAdapter != null) {
                            albumAdapter.clear();
                            albumAdapter.addAll(dataList);
                            albumAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // On failure, six empty Album objects keep the grid at its full size. syncUI
                // reloads the grid when its first item has id 0.
                if (albumAdapter != null) {
                    albumAdapter.clear();
                    List<Album> placeholders = new ArrayList<>();
                    for (int i = 0; i < 6 ; i++) {
                        placeholders.add(new Album());
                    }
                    albumAdapter.addAll(placeholders);
                    albumAdapter.notifyDataSetChanged();
                }
                MainApplication.getApplication().showToastShort(R.string.network_error_tip);
                Logcat.e(TAG, "initRecommendAlbums failed, code : "+ code +", msg : "+ msg);
            }
        });
    }

    /**
     * Reuses the adapter the same way initRecommendAlbums does, then appends up to six ranked
     * radios. A failure here leaves the grid empty, and syncUI does not check the radio grid.
     */
    private void initRecommendRadios() {
        if (radioAdapter == null) {
            radioAdapter = new RecommendRadioAdapter(getContext(), mRadioGridView);
        } else {
            radioAdapter.clear();
        }
        mRadioGridView.setAdapter(radioAdapter);
        Map<String, String> map = new HashMap<>();
        map.put("radio_count", "6");//数量
        CommonRequest.getRankRadios(map, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(@Nullable RadioList radioList) {
                if (radioList != null) {
                    List<Radio> radios = radioList.getRadios();
                    radioAdapter.addAll(radios);
                }
            }

            @Override
            public void onError(int code, String msg) {
                MainApplication.getApplication().showToastShort(R.string.network_error_tip);
                Logcat.e(TAG, "initRecommendRadios failed, code : "+ code +", msg : "+ msg);

            }
        });
    }

    /**
     * Opens the album screen with the Album as a Parcelable under "album". The four navigation
     * helpers share one pattern: GenericActivity gets the target fragment's simple class name
     * under fragment_tag and any arguments in a Bundle under bundle_data. With no network they
     * only show a toast, and without an attached activity they do nothing.
     */
    private void goToAlbum(Album album) {
        if (MainApplication.getApplication().getNetworkMode() == Constant.NONE_NETWORK_MODE) {
            MainApplication.getApplication().showToastShort(R.string.network_error_tip);
        } else {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                intent.putExtra("fragment_tag", AlbumFragment.class.getSimpleName());
                Bundle bundle = new Bundle();
                bundle.putParcelable("album", album);
                intent.putExtra("bundle_data", bundle);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Overload for a tag from the horizontal strip. The tag string goes to the album list screen
     * under album_tag.
     */
    private void goToAlbum(String tag) {
        if (MainApplication.getApplication().getNetworkMode() == Constant.NONE_NETWORK_MODE) {
            MainApplication.getApplication().showToastShort(R.string.network_error_tip);
        } else {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                intent.putExtra("fragment_tag", AlbumListFragment.class.getSimpleName());
                Bundle bundle = new Bundle();
                bundle.putString("album_tag", tag);
                intent.putExtra("bundle_data", bundle);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Sends the Radio as a Parcelable under "radio" to the schedule screen.
     */
    private void gotoRadio(Radio radio) {
        if (MainApplication.getApplication().getNetworkMode() == Constant.NONE_NETWORK_MODE) {
            MainApplication.getApplication().showToastShort(R.string.network_error_tip);
        } else {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                intent.putExtra("fragment_tag", ScheduleFragment.class.getSimpleName());
                Bundle bundle = new Bundle();
                bundle.putParcelable("radio", radio);
                intent.putExtra("bundle_data", bundle);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Opens the recommended-album screen with only fragment_tag and no bundle_data extra.
     */
    private void goToRecommendAlbum() {
        if (MainApplication.getApplication().getNetworkMode() == Constant.NONE_NETWORK_MODE) {
            MainApplication.getApplication().showToastShort(R.string.network_error_tip);
        } else {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                intent.putExtra("fragment_tag", RecommendAlbumFragment.class.getSimpleName());
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Reloads the banner when its ViewPager has no child views, and the album grid when its first
     * item is null or has id 0.
     */
    private void syncUI() {
        if (mzBannerView != null && mzBannerView.getViewPager() != null) {
            int count = mzBannerView.getViewPager().getChildCount();
            if (count == 0) {
                initBanner();
            }
        }
        if (albumAdapter != null) {
            int count = albumAdapter.getCount();
            // An empty adapter is skipped, because initRecommendAlbums clears it before its
            // request returns; this keeps a request already in flight from being sent twice.
            if (count > 0) {
                Album album = albumAdapter.getItem(0);
                if (album == null || album.getId() == 0L) {
                    initRecommendAlbums();
                }
            }
        }
    }

    private MZBannerView.BannerPageClickListener mBannerPageClickListener = new MZBannerView.BannerPageClickListener() {
        @Override
        public void onPageClick(View view, int position) {
            // The position is used directly as an index into albumList. This holds because the
            // banner pages were built from that same list.
            if (albumList != null) {
                Album album = albumList.get(position);
                if (album != null) {
                    Logcat.w(TAG, "click banner pos [" + position + "] : \n" + album.toString());
                    goToAlbum(album);
                }
            }
        }
    };

    /**
     * Position indexes the adapter of whichever view matched parent.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mHorizontalListView == parent) {
                if (mScrollAdapter != null) {
                    // ScrollListAdapter holds the tag strings passed to it in initScrollView,
                    // hence the String cast.
                    String tag = (String) mScrollAdapter.getItem(position);
                    Logcat.i(TAG, "clicked item : [" + tag + "]");
                    goToAlbum(tag);
                }
            } else if (mAlbumGridView == parent) {
                if (albumAdapter != null) {
                    Album album = albumAdapter.getItem(position);
                    if (album != null) {
                        goToAlbum(album);
                    }
                }
            } else if (mRadioGridView == parent) {
                if (radioAdapter != null) {
                    Radio radio = radioAdapter.getItem(position);
                    if (radio != null) {
                        gotoRadio(radio);
                    }
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                // Only the "more" label is wired to this listener, so any other view is ignored.
                if (mAlbumMore == v) {
                    goToRecommendAlbum();
                }
            }
        }
    };

    /**
     * The getContext() guard skips registration when the fragment is not attached. mReceiver is
     * registered once, so a start while it is registered does nothing, and unregisterReceiver
     * nulls it so a later start registers a new one.
     */
    private void registerReceiver() {
        if (getContext() != null && mReceiver == null) {
            mReceiver = new DiscoveryReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jieli.aimate.change_network_mode");
            getContext().registerReceiver(mReceiver, filter);
        }

    }

    /**
     * Returns early when detached or not registered, so a second call does nothing. Clearing
     * mReceiver lets the next onStart register a fresh receiver.
     */
    private void unregisterReceiver() {
        if (getContext() == null || mReceiver == null) return;
        getContext().unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * Turns a network-mode broadcast into an immediate MSG_CHECK_NETWORK message, so the check and
     * its retries run through mHandler.
     */
    private class DiscoveryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "com.jieli.aimate.change_network_mode":
                        // Each broadcast posts another message even while a retry chain is
                        // pending, and all such chains share failedNum.
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_CHECK_NETWORK);
                        }
                        break;
                }
            }
        }
    }
}
