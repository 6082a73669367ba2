/*
 * Shows the speech-assistant record list inside the host activity's shared top bar and drawer, and
 * keeps that list current by polling. onActivityCreated sets up the top bar and a vertical
 * RecyclerView with an adapter that starts empty. While the fragment is resumed, mHandler runs a
 * self-reposting loop: each message reads RecordUtil.getRecordList(), updates the adapter and
 * schedules the next read one second later. onStop ends the loop and onDetach clears every pending
 * message, so a later onResume starts it again from an immediate refresh.
 */
package com.jieli.smartbox.ui.speech;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.jl_ai.baidu.util.IStatus;
import com.jieli.smartbox.R;
import com.jieli.smartbox.bean.SpeechRecord;
import com.jieli.smartbox.ui.adapter.SpeechRecordAdapter;
import com.jieli.smartbox.ui.base.BaseFragment;
import com.jieli.smartbox.util.RecordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：语音助手
 */
public class SpeechFragment extends BaseFragment implements IStatus {
    /**
     * Message code used for the refresh loop; it is the only code the handler acts on.
     */
    private static final int MSG_UPDATE_RECORD = 0x1001;
    /**
     * Delay in milliseconds between two refreshes of the record list.
     */
    private static final int DELAY_TIME = 1000;

    private RecyclerView mRecyclerView;

    private SpeechRecordAdapter mAdapter;

    public static SpeechFragment newInstance() {
        return new SpeechFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_speech, container, false);
        mRecyclerView = root.findViewById(R.id.speech_record);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTopBar();
        initRecyclerView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The top bar views belong to the activity and other screens change them, so they are
            // claimed again each time this fragment becomes visible.
            initTopBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHandler != null) {
            // Sends the first refresh at once; every handled message then schedules the next one.
            mHandler.sendEmptyMessage(MSG_UPDATE_RECORD);
        }
    }

    @Override
    public void onStop() {
        if (mHandler != null) {
            // Removing only the refresh code is enough to stop the loop, because no other message
            // code is ever posted.
            mHandler.removeMessages(MSG_UPDATE_RECORD);
        }
        super.onStop();
    }

    @Override
    public void onDetach() {
        if (mHandler != null) {
            // A null token removes every callback and message, whatever its code.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDetach();
    }

    /**
     * Created with a callback and no Looper, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // After detach the message is dropped and not reposted, which ends the loop even if
            // one was still queued.
            if (null != msg && !isDetached()) {
                switch (msg.what) {
                    case MSG_UPDATE_RECORD:
                        updateRecyclerView();
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_RECORD, DELAY_TIME);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Returning false lets the Handler also call its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    private void initTopBar() {
        if (getActivity() != null) {
            ImageView leftBtn = getActivity().findViewById(R.id.top_left_view);
            ImageView rightBtn = getActivity().findViewById(R.id.top_right_view);
            DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
            LinearLayout centerLayout = getActivity().findViewById(R.id.top_center_view);
            TextView tvCenter = getActivity().findViewById(R.id.top_center_tv);
            // Each activity view may be missing from the layout, so each is checked for null and
            // skipped if absent.
            if (leftBtn != null) {
                if (leftBtn.getVisibility() != View.VISIBLE) {
                    leftBtn.setVisibility(View.VISIBLE);
                }
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (drawerLayout != null) {
                            drawerLayout.openDrawer(Gravity.START);
                        }
                    }
                });
            }
            if (tvCenter != null) {
                if (tvCenter.getVisibility() != View.VISIBLE) {
                    tvCenter.setVisibility(View.VISIBLE);
                }
                tvCenter.setText(getString(R.string.speech_record));
            }
            // Hiding the right button and the center layout leaves only the left drawer button and
            // the title.
            if (rightBtn != null && rightBtn.getVisibility() != View.GONE) {
                rightBtn.setVisibility(View.GONE);
            }
            if (centerLayout != null && centerLayout.getVisibility() != View.GONE) {
                centerLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initRecyclerView() {
        // The adapter starts with an empty list and gets its data from the first polling refresh.
        mAdapter = new SpeechRecordAdapter(getContext(), new ArrayList<SpeechRecord>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.view_empty_record);
    }

    private void updateRecyclerView() {
        List<SpeechRecord> dataList = RecordUtil.getRecordList();
        // preData is null only when mAdapter is null, and the check below then skips the whole
        // update.
        List<SpeechRecord> preData = (null == mAdapter) ? null : mAdapter.getData();

        if (null != mAdapter && null != dataList) {
            // Only the sizes are compared: going from 3 to 4 records replaces the data and scrolls
            // to position 3. With equal sizes the rows are simply redrawn, which still shows
            // records changed in place.
            if (preData.size() != dataList.size()) {
                // A copy is passed, so the adapter holds its own list rather than the one
                // RecordUtil returned.
                mAdapter.setNewData(new ArrayList<>(dataList));
                if (dataList.size() > 0) {
                    mRecyclerView.smoothScrollToPosition(dataList.size() - 1);
                }
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
