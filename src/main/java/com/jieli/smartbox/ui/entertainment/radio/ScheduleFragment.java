/*
 * Shows a radio station's programme schedule in a vertical list and plays a programme when its row
 * is tapped. onCreate takes the shared JL_MediaPlayer from the application. onCreateView binds the
 * views, builds an empty ScheduleAdapter and, when a bundle is present, requests the schedule for
 * the station parcelled under "radio". The SDK callback then fills the adapter, and taps go to
 * tuneToProgram, which passes a URL from the schedule entry to the player.
 */
package com.jieli.smartbox.ui.entertainment.radio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.adapter.ScheduleAdapter;
import com.jieli.smartbox.ui.base.BaseFragment;
import com.jieli.smartbox.util.Logcat;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScheduleFragment extends BaseFragment {
    @BindView(R.id.radio_cover)
    ImageView radioCover;
    @BindView(R.id.radio_title)
    TextView radioTitle;
    @BindView(R.id.radio_author)
    TextView radioAuthor;
    @BindView(R.id.radio_intro)
    TextView radioIntro;
    @BindView(R.id.collect_icon)
    ImageView collectIcon;
    @BindView(R.id.collect_tip)
    TextView collectTip;
    @BindView(R.id.rc_radio)
    RecyclerView rcRadio;
    Unbinder unbinder;

    private ScheduleAdapter mAdapter;
    /**
     * Set in onCreate, so it is in place before any row exists to be tapped.
     */
    private JL_MediaPlayer jl_mediaPlayer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jl_mediaPlayer = mApplication.getJL_MusicPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        mAdapter = new ScheduleAdapter(new ArrayList<>());
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row position indexes straight into the adapter data, which the schedule
                // callback replaces as a whole.
                tuneToProgram(mAdapter.getData().get(position));
            }
        });
        if (getBundle() != null) {
            Radio radio = getBundle().getParcelable("radio");
            // The station's numeric data id is sent as a string, and the null weekday means no
            // weekday filter is added to the request.
            getSchedule(radio.getDataId() + "", null);
        }
        rcRadio.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rcRadio.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields. mAdapter is not bound, so a schedule response that arrives
        // later still updates it.
        unbinder.unbind();
    }


    public static ScheduleFragment newInstance() {
        return new ScheduleFragment();
    }

    @OnClick(R.id.collect_icon)
    public void onClick() {
    }

    /**
     * Builds the request from the radio id plus an optional weekday. The weekday is added only
     * when it is all digits and between 0 and 6: "3" is sent, while "7" or "-2" is dropped and the
     * request goes out without a weekday.
     */
    private void getSchedule(@NonNull String id, String weekday) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("radio_id", id);
        if (!TextUtils.isEmpty(weekday)) {
            if (TextUtils.isDigitsOnly(weekday) && Integer.valueOf(weekday) < 7 && Integer.valueOf(weekday) > -1) {
                map.put("weekday", weekday);
            }
        }
        CommonRequest.getSchedules(map, new IDataCallBack<ScheduleList>() {
            @Override
            public void onSuccess(@Nullable ScheduleList scheduleList) {
                // Without a list the schedule stays empty.
                if (scheduleList == null || scheduleList.getmScheduleList() == null) return;
                // The fetched list replaces the adapter contents; the loop below only logs each
                // entry's Rate64 TS and AAC URLs, with a separator line between entries.
                mAdapter.setNewData(scheduleList.getmScheduleList());
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < scheduleList.getmScheduleList().size(); i++) {
                    // An entry without a related programme has no stream to log.
                    if (scheduleList.getmScheduleList().get(i).getRelatedProgram() == null) continue;
                    Logcat.e(TAG, scheduleList.getmScheduleList().get(i).getRelatedProgram().getRate64TsUrl());
                    Logcat.e(TAG, scheduleList.getmScheduleList().get(i).getRelatedProgram().getRate64AacUrl());
                    Logcat.e(TAG, "-------------------------");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // An error only shows the network toast; the list keeps whatever it showed before.
                MainApplication.getApplication().showToastShort(R.string.network_error_tip);
            }
        });
    }

    /**
     * 调到某个节目
     */
    private void tuneToProgram(Schedule schedule) {
        Logcat.e(TAG, schedule.getListenBackUrl());
        final Program program = schedule.getRelatedProgram();
        // A schedule entry without a related programme does nothing when tapped.
        if (program != null) {
            String url = null;
            if (!TextUtils.isEmpty(program.getRate64TsUrl())) {
                url = program.getRate64TsUrl();
            } else if (!TextUtils.isEmpty(program.getRate64AacUrl())) {
                url = program.getRate64AacUrl();
            } else if (!TextUtils.isEmpty(program.getRate24TsUrl())) {
                url = program.getRate24TsUrl();
            } else if (!TextUtils.isEmpty(program.getRate24AacUrl())) {
                url = program.getRate24AacUrl();
            }
            url = schedule.getListenBackUrl();
            // Playback starts only for a non-empty URL, so an entry without a listen-back URL is
            // ignored.
            if (!TextUtils.isEmpty(url)) {
                jl_mediaPlayer.play(url);
            }
        }
    }
}
