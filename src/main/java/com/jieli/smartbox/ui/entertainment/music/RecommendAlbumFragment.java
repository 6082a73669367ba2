/*
 * Shows up to twenty recommended albums from the Ximalaya open SDK in a three-column grid and
 * opens a tapped album in GenericActivity. The list loads once when the activity is created. A
 * broadcast receiver registered in onStart hears network-mode changes and posts MSG_CHECK_NETWORK
 * to mHandler. The handler then reloads the list if the network is up, or polls once a second for
 * a limited number of tries. onDetach unregisters the receiver and drops pending messages, so no
 * check or reload runs after the fragment leaves its activity.
 */
package com.jieli.smartbox.ui.entertainment.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.GenericActivity;
import com.jieli.smartbox.ui.adapter.AlbumListAdapter;
import com.jieli.smartbox.ui.base.BaseFragment;
import com.jieli.smartbox.util.Constant;
import com.jieli.smartbox.util.NetWorkUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.CategoryRecommendAlbums;
import com.ximalaya.ting.android.opensdk.model.album.CategoryRecommendAlbumsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendAlbumFragment extends BaseFragment {
    private static final int MSG_CHECK_NETWORK = 9685;
    private static final int LIMIT_COUNT = 5;//失败的次数上线
    private RecyclerView mRecyclerView;
    private AlbumListAdapter mAdapter;
    private RecommendReceiver mReceiver;
    /**
     * Counts failed network checks and is set back to zero only when it reaches LIMIT_COUNT.
     */
    private int failedNum;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_CHECK_NETWORK:
                        // When the network is available the list is fetched again and polling
                        // ends, because no further message is queued.
                        if (NetWorkUtil.checkNetworkIsAvailable()) {
                            updateAlbumList();
                        } else if (mHandler != null) {
                            // Trace from 0: failed checks raise the count to 1, 2, 3 and 4, and
                            // each queues another check 1000 ms later. The fifth failure reaches
                            // 5, resets the count to 0 and queues nothing. One broadcast therefore
                            // gives at most five checks over about four seconds.
                            failedNum ++;
                            if (failedNum < LIMIT_COUNT){
                                mHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 1000);
                            }else {
                                failedNum = 0;
                            }
                        }
                        break;
                }
            }
            return false;
        }
    });

    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            // Looks up the tapped album by adapter position and skips a null entry, since
            // onSuccess adds albums from the SDK without checking them for null.
            if (mAdapter != null) {
                Album album = mAdapter.getItem(position);
                if (album != null) {
                    goToAlbum(album);
                }
            }
        }
    };

    public static RecommendAlbumFragment newInstance() {
        return new RecommendAlbumFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed only in onDetach, so the receiver keeps listening while the
        // fragment is stopped but still attached.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommend_album, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_album_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first so that mAdapter exists when the SDK result arrives; without it,
        // onSuccess drops the data. The casts below require the host to be a GenericActivity, or
        // they throw ClassCastException.
        initView();
        updateAlbumList();
        ((GenericActivity) getActivity()).updateTopBar(getString(R.string.recommend_albums));
        ((GenericActivity) getActivity()).updateCenterTvAnim();
    }

    @Override
    public void onDetach() {
        unregisterReceiver();
        if (mHandler != null) {
            // Removes any queued MSG_CHECK_NETWORK so that a pending retry cannot reload the list
            // after detach.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetach();
    }

    private void initView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new AlbumListAdapter(getContext());
        mAdapter.setLoadMoreView(new SimpleLoadMoreView());
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void updateAlbumList() {
        // Requests recommended albums with category_id 2 and display_count 20. The callback
        // flattens the albums of every returned category into one list capped at 20 and replaces
        // the adapter data with it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", "2");
        map.put("display_count", "20");
        CommonRequest.getCategoryRecommendAlbums(map, new IDataCallBack<CategoryRecommendAlbumsList>() {
            @Override
            public void onSuccess(@Nullable CategoryRecommendAlbumsList categoryRecommendAlbumsList) {
                if (categoryRecommendAlbumsList != null) {
                    List<CategoryRecommendAlbums> categoryList = categoryRecommendAlbumsList.getCategoryRecommendAlbumses();
                    if (categoryList != null) {
                        List<Album> dataList = new ArrayList<Album>();
                        for (CategoryRecommendAlbums recommendAlbums : categoryList) {
                            if (recommendAlbums != null) {
                                List<Album> list = recommendAlbums.getAlbumList();
                                if (list != null) {
                                    for (Album album : list) {
                                        // The break leaves only the inner loop, so once the cap is
                                        // reached each later category stops at its first album.
                                        // Example: categories holding 12 and 15 albums give all 12
                                        // from the first and 8 from the second.
                                        if (dataList.size() < 20) {
                                            dataList.add(album);
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.setNewData(dataList);
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed request only shows a toast; the grid keeps its previous content and
                // nothing here retries.
                MainApplication.getApplication().showToastShort(R.string.network_error_tip);
            }
        });
    }

    private void goToAlbum(Album album) {
        if (MainApplication.getApplication().getNetworkMode() == Constant.NONE_NETWORK_MODE) {
            MainApplication.getApplication().showToastShort(R.string.network_error_tip);
        } else {
            if (getActivity() != null) {
                // The fragment_tag extra tells GenericActivity to show the fragment named by
                // AlbumFragment's simple class name, and the album travels parcelled inside the
                // bundle_data extra. These key strings have to match what the receiving side
                // reads.
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                intent.putExtra("fragment_tag", AlbumFragment.class.getSimpleName());
                Bundle bundle = new Bundle();
                bundle.putParcelable("album", album);
                intent.putExtra("bundle_data", bundle);
                getActivity().startActivity(intent);
            }
        }
    }

    private void registerReceiver() {
        if (getContext() != null) {
            if (mReceiver == null) {
                mReceiver = new RecommendReceiver();
            }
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

    private class RecommendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "com.jieli.aimate.change_network_mode":
                        // Only the network-mode action is handled. It queues an immediate check so
                        // that the network test and reload run on the handler's thread rather than
                        // inside the broadcast callback.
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
