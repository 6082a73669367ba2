/*
 * Loads albums for one tag through the paged album-list request and appends each page to a grid,
 * opening a detail screen when an album is tapped. onActivityCreated reads the tag, updates the
 * host activity's top bar and asks for page 1. The adapter's load-more listener then raises cPage
 * and asks for the next page. onSuccess appends the albums and lowers maxPage when the server
 * reports fewer pages, while onError steps cPage back. A receiver registered in onStart posts a
 * check message to the handler, which polls network availability up to five times before giving
 * up.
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
import com.jieli.smartbox.util.Logcat;
import com.jieli.smartbox.util.NetWorkUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a three-column grid of albums for the tag passed in the bundle under "album_tag". Pages
 * load as the list scrolls, up to LIMIT_COUNT pages. A network-mode broadcast triggers a retry of
 * the first page when it failed.
 */
public class AlbumListFragment extends BaseFragment {

    /**
     * Caps how many pages are ever requested, and also how many network checks one broadcast can
     * start.
     */
    private static final int LIMIT_COUNT = 5;
    private static final int MSG_CHECK_NETWORK = 0x25D5;

    /**
     * Starts at the cap and is only lowered, when a response reports fewer total pages; cPage
     * holds the page last asked for or last shown.
     */
    private int maxPage = LIMIT_COUNT;
    private int cPage;
    /**
     * Counts back-to-back checks that found no network; it is reset on success or after the fifth
     * failure.
     */
    private int failedNum;

    private String musicTag;

    private RecyclerView mRecyclerView;
    private AlbumListAdapter mAdapter;
    private AlbumListReceiver mReceiver;

    /**
     * Runs the network check on the handler's thread; while the network is down it reposts the
     * same message after 1000 ms.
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
                            // Requests the first page again when none is shown; a failed later
                            // page is asked again from the load-more row.
                            if (mAdapter != null && mAdapter.getData().isEmpty()) {
                                updateAlbumList(cPage);
                            }
                        } else {
                            if (mHandler != null) {
                                failedNum++;
                                // Trace: checks 1 to 4 raise failedNum to 1..4 and each posts
                                // another check; check 5 makes it 5, which is not below 5, so
                                // polling stops after five checks.
                                if (failedNum < LIMIT_COUNT) {
                                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 1000l);
                                } else {
                                    // Resetting lets the next broadcast begin a fresh round of
                                    // five checks.
                                    failedNum = 0;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    private BaseQuickAdapter.RequestLoadMoreListener mOnLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            Logcat.i(TAG, "onLoadMoreRequested...");
            // cPage is raised before the request goes out; onSuccess then sets it to the server's
            // current page and onError lowers it again.
            cPage++;
            updateAlbumList(cPage);
        }
    };

    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (mAdapter != null) {
                Album album = mAdapter.getItem(position);
                if (album != null) {
                    goToAlbum(album);
                }
            }
        }
    };

    public static AlbumListFragment newInstance() {
        return new AlbumListFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_list, container, false);
        mRecyclerView = view.findViewById(R.id.album_list_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        Bundle bundle = getBundle();
        if (bundle != null) {
            // Without a non-empty tag, updateAlbumList sends no request, so the grid stays empty.
            musicTag = bundle.getString("album_tag");
            if (!TextUtils.isEmpty(musicTag)) {
                ((GenericActivity) getActivity()).updateTopBar(musicTag);
                ((GenericActivity) getActivity()).updateCenterTvAnim();
            }
        }
        // Paging always starts from page 1 when the view is created.
        cPage = 1;
        updateAlbumList(cPage);
    }

    @Override
    public void onDetach() {
        // Receiver and pending checks go away together, so a delayed check cannot request a page
        // after the fragment is detached.
        unregisterReceiver();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetach();
    }

    private void initView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new AlbumListAdapter(getContext());
        mAdapter.setLoadMoreView(new SimpleLoadMoreView());
        // The RecyclerView is given to the adapter so it can fire the load-more listener when the
        // load row scrolls into view.
        mAdapter.setOnLoadMoreListener(mOnLoadMoreListener, mRecyclerView);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void updateAlbumList(int page) {
        if (!TextUtils.isEmpty(musicTag)) {
            Logcat.i(TAG, "maxPage : " + maxPage + ", page : " + page);
            // A page below 1 is sent as page 1.
            if (page < 1) {
                page = 1;
            } else {
                // Example: with maxPage 3, a load-more that raises cPage to 4 resets it to 3,
                // marks the list as ended and sends nothing.
                if (page > maxPage) {
                    cPage = maxPage;
                    if (mAdapter != null) {
                        mAdapter.loadMoreEnd();
                    }
                    Logcat.i(TAG, "max page over limit.");
                    return;
                }
            }


            // The request goes by the tag and the page number, with fixed category and dimension
            // values.
            Map<String, String> map = new HashMap<>();
            map.put("category_id", "2");
            map.put("tag_name", musicTag);
            map.put("calc_dimension", String.valueOf(1));
            map.put("page", String.valueOf(page));

            CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
                @Override
                public void onSuccess(@Nullable AlbumList albumList) {
                    if (albumList != null) {
                        int total = albumList.getTotalPage();
                        // Example: a total of 3 makes maxPage 3; a total of 8 leaves it at 5, so
                        // at most five pages load.
                        if (total < LIMIT_COUNT) {
                            maxPage = total;
                        }
                        // The server's page number replaces the one raised by the load-more
                        // listener.
                        cPage = albumList.getCurrentPage();
                        List<Album> list = albumList.getAlbums();
                        if (list != null && mAdapter != null) {
                            mAdapter.addData(list);
                            // Re-enabling and completing load-more returns the load row to idle,
                            // so the next scroll to the end asks for the next page.
                            mAdapter.setEnableLoadMore(true);
                            mAdapter.loadMoreComplete();
                        }

                        // After the last allowed page arrives, the load row shows the end and no
                        // further requests are made.
                        if (maxPage == cPage) {
                            if (mAdapter != null) {
                                mAdapter.loadMoreEnd();
                            }
                        }
                    } else {
                        Logcat.i(TAG, "albumList is null!");
                        // A null response ends paging instead of leaving the load row spinning.
                        if (mAdapter != null) {
                            mAdapter.loadMoreEnd();
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // cPage goes back to the last page shown, and the load-more row offers to ask
                    // for the failed page again.
                    cPage--;
                    if (mAdapter != null) {
                        mAdapter.loadMoreFail();
                    }
                    Logcat.e(TAG, "code : " + code + ", msg : " + msg);
                    MainApplication.getApplication().showToastShort(R.string.network_error_tip);
                }
            });
        }
    }

    private void goToAlbum(Album album) {
        //检测是否已取得网络
        if (MainApplication.getApplication().getNetworkMode() == Constant.NONE_NETWORK_MODE) {
            MainApplication.getApplication().showToastShort(R.string.network_error_tip);
            return;
        }

        if (getActivity() != null) {
            // The album travels as a Parcelable under "album" inside the "bundle_data" extra, and
            // "fragment_tag" names the fragment the new activity should show.
            Intent intent = new Intent(getActivity(), GenericActivity.class);
            intent.putExtra("fragment_tag", AlbumFragment.class.getSimpleName());
            Bundle bundle = new Bundle();
            bundle.putParcelable("album", album);
            intent.putExtra("bundle_data", bundle);
            getActivity().startActivity(intent);
        }
    }

    private void registerReceiver() {
        // A null mReceiver means it is not registered; a start while it is registered does nothing.
        if (getContext() != null && mReceiver == null) {
            mReceiver = new AlbumListReceiver();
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

    private class AlbumListReceiver extends BroadcastReceiver {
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
}
