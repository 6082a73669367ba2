/*
 * Shows an album's title, announcer nickname and intro, taken from the "album" entry of the
 * fragment's bundle, and pushes the title into the hosting GenericActivity's top bar. While the
 * fragment is started, a broadcast receiver listens for a network-mode change. Each broadcast
 * starts a handler loop that checks network availability once a second, redraws the album as soon
 * as the network is up, and stops after LIMIT_COUNT failed checks. The receiver is removed in
 * onDetach and any pending checks are dropped in onDestroy.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.GenericActivity;
import com.jieli.smartbox.ui.base.BaseFragment;
import com.jieli.smartbox.util.NetWorkUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;

public class AlbumDetailsFragment extends BaseFragment {
    /**
     * Number of failed checks before polling stops. failedNum goes 1, 2, 3, 4, 5; at 5 the test 5
     * < 5 fails, so one broadcast yields at most five checks over about four seconds.
     */
    private static final int LIMIT_COUNT = 5;
    private static final int MSG_CHECK_NETWORK = 9685;

    private TextView tvAlbumTitle, tvAlbumAuther, tvAlbumIntro;
    private ImageView mCollectAlbum;
    private Album mAlbum;
    private AlbumReceiver mReceiver;
    /**
     * Count of consecutive failed checks; it is reset on success and on giving up, so the next
     * broadcast starts a fresh count.
     */
    private int failedNum;
    /**
     * Created without an explicit Looper, so messages run on the thread that constructed the
     * fragment.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message != null) {
                switch (message.what) {
                    case MSG_CHECK_NETWORK:
                        if (NetWorkUtil.checkNetworkIsAvailable()) {
                            failedNum = 0;
                            if (mAlbum != null) {
                                updateAlbumMsg(mAlbum);
                            }
                        } else {
                            if (mHandler != null) {
                                failedNum++;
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
            // Returning false lets the Handler also run its own handleMessage, which is empty for
            // a plain Handler.
            return false;
        }
    });

    public static AlbumDetailsFragment newInstance() {
        return new AlbumDetailsFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_album_details, container,false);
        tvAlbumTitle = root.findViewById(R.id.album_title);
        tvAlbumAuther = root.findViewById(R.id.album_author);
        tvAlbumIntro = root.findViewById(R.id.album_intro);
        mCollectAlbum = root.findViewById(R.id.collect_icon);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getBundle();
        if (bundle != null) {
            // If the bundle or its "album" entry is missing, mAlbum stays null and updateAlbumMsg
            // returns without touching the views.
            mAlbum = bundle.getParcelable("album");
        }
        updateAlbumMsg(mAlbum);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Passing null removes every pending message, so no retry check runs after the
            // fragment is destroyed.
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
     * Must run after onCreateView has bound the text views, and the cast requires the host
     * activity to be a GenericActivity.
     */
    private void updateAlbumMsg(Album album) {
        if (album == null) return;
        if (getActivity() != null) {
            ((GenericActivity) getActivity()).updateTopBar(mAlbum.getAlbumTitle());
            ((GenericActivity) getActivity()).updateCenterTvAnim();
        }
        tvAlbumTitle.setText(album.getAlbumTitle());
        tvAlbumAuther.setText(album.getAnnouncer().getNickname());
        tvAlbumIntro.setText(album.getAlbumIntro());
    }

    private void registerReceiver() {
        // A start while it is registered does nothing.
        if (getContext() == null || mReceiver != null) return;
        mReceiver = new AlbumReceiver();
        IntentFilter filter = new IntentFilter("com.jieli.aimate.change_network_mode");
        getContext().registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        if (getContext() == null) return;
        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
            // Clearing the field lets a later onStart register a new receiver.
            mReceiver = null;
        }
    }

    private class AlbumReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;
            String action = intent.getAction();
            // Intents without an action are ignored before the switch.
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case "com.jieli.aimate.change_network_mode":
                    if (mHandler != null) {
                        // The first check is sent without delay; only the retries wait one second.
                        mHandler.sendEmptyMessage(MSG_CHECK_NETWORK);
                    }
                    break;
            }
        }
    }
}
