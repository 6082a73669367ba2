/*
 * Top-level skills tab. It lists the names from the skill_list array, each with an icon and sample
 * requests, and sets up the top bar of its hosting activity. onCreateView finds the list and
 * attaches the click listener. onActivityCreated then sets up the top bar and fills the list.
 * onHiddenChanged sets up the top bar again whenever the fragment is shown, because those views
 * belong to the activity, not to this fragment. A click logs the chosen title. toSkillsSub builds
 * an intent that opens GenericActivity with SkillSubFragment's tag and the title under
 * "skills_title", the key SkillSubFragment reads.
 */
package com.jieli.smartbox.ui.skills;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jieli.smartbox.R;
import com.jieli.smartbox.bean.ItemBean;
import com.jieli.smartbox.ui.GenericActivity;
import com.jieli.smartbox.ui.adapter.SkillAdapter;
import com.jieli.smartbox.ui.base.BaseFragment;
import com.jieli.smartbox.util.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 技巧页面
 */
public class SkillsFragment extends BaseFragment {

    /**
     * Assigned in onCreateView, which also attaches mOnItemClickListener to it.
     */
    private ListView mListView;
    /**
     * Null until initListView runs; the click listener checks this before reading items.
     */
    private SkillAdapter mListAdapter;

    public static SkillsFragment newInstance() {
        return new SkillsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_skills, container, false);
        mListView = root.findViewById(R.id.skill_tip_view);
        // mOnItemClickListener is set by a field initializer, so it already exists when the
        // fragment is constructed, before this call.
        mListView.setOnItemClickListener(mOnItemClickListener);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTopBar();
        initListView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Showing a hidden fragment does not rerun onActivityCreated, so the shared top bar is
     * restored here when the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initTopBar();
        }
    }

    /**
     * Looks each view up in the activity's hierarchy, and any of them may be absent, so each is
     * null-checked. The whole setup is skipped while the fragment is detached.
     */
    private void initTopBar() {
        if (getActivity() != null) {
            ImageView leftBtn = getActivity().findViewById(R.id.top_left_view);
            ImageView rightBtn = getActivity().findViewById(R.id.top_right_view);
            DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
            LinearLayout centerLayout = getActivity().findViewById(R.id.top_center_view);
            TextView tvCenter = getActivity().findViewById(R.id.top_center_tv);
            if (leftBtn != null) {
                // Visibility is changed only when it differs from the wanted state.
                if (leftBtn.getVisibility() != View.VISIBLE) {
                    leftBtn.setVisibility(View.VISIBLE);
                }
                // Each call replaces any earlier listener on the shared left button. The drawer
                // layout found above is captured, and the listener opens the drawer from the start
                // edge if that layout exists.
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
                tvCenter.setText(getString(R.string.tab_skill));
            }

            // The right button and the center layout are hidden, so only the title text shows in
            // the bar.
            if (rightBtn != null) {
                if (rightBtn.getVisibility() != View.GONE) {
                    rightBtn.setVisibility(View.GONE);
                }
            }

            if (centerLayout != null) {
                if (centerLayout.getVisibility() != View.GONE) {
                    centerLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initListView() {
        // Uses the same name-to-icon mapping as the category list, but with its own sample
        // phrases; weather also gets a second phrase.
        String[] strings = getResources().getStringArray(R.array.skill_list);
        List<ItemBean> dataList = new ArrayList<>();
        for (String string : strings) {
            ItemBean item = new ItemBean();
            item.setTitle(string);
            item.setType(1);
            // Stays 0 for entries that match no skill name, which gives an item with no icon and
            // no content.
            int resId = 0;
            if (getString(R.string.alarm).equals(string)) {
                resId = R.mipmap.ic_alarm_round;
                item.setContent("五分钟后提醒我起床");
            } else if (getString(R.string.weather).equals(string)) {
                resId = R.mipmap.ic_weather_round;
                item.setContent("今天天气怎么样");
                // Weather is the only branch that sets a second phrase through setText.
                item.setText("明天下雨吗");
            } else if (getString(R.string.memorandum).equals(string)) {
                resId = R.mipmap.ic_alarm_round;
                item.setContent("记一下，明天是我妈的生日");
            } else if (getString(R.string.travel).equals(string)) {
                resId = R.mipmap.ic_travel_round;
                item.setContent("现在回公司的路况怎么样");
            } else if (getString(R.string.time).equals(string)) {
                resId = R.mipmap.ic_time_round;
                item.setContent("现在几点了");
            } else if (getString(R.string.listen_voice).equals(string)) {
                resId = R.mipmap.ic_listen_music;
                item.setContent("下雨的声音是怎么样的");
            } else if (getString(R.string.translation).equals(string)) {
                resId = R.mipmap.ic_translate_round;
                item.setContent("苹果英语怎么说");
            } else if (getString(R.string.player_control).equals(string)) {
                resId = R.mipmap.ic_player_control;
                item.setContent("声音大一点");
            } else if (getString(R.string.calculation).equals(string)) {
                resId = R.mipmap.ic_calculation_round;
                item.setContent("3加5等于几");
            } else if (getString(R.string.search).equals(string)) {
                resId = R.mipmap.ic_baike_round;
                item.setContent("比特币是什么");
            } else if (getString(R.string.music).equals(string)) {
                resId = R.mipmap.ic_music_round;
                item.setContent("播放张学友的歌");
            } else if (getString(R.string.joke).equals(string)) {
                resId = R.mipmap.ic_joke_round;
                item.setContent("讲个笑话");
            } else if (getString(R.string.radio).equals(string)) {
                resId = R.mipmap.ic_radio_round;
                item.setContent("我想听珠海的电台");
            }
            item.setResId(resId);
            dataList.add(item);
        }

        // The adapter is attached before the data is added, and a single notify refreshes the view
        // for the whole batch.
        mListAdapter = new SkillAdapter(getContext());
        mListView.setAdapter(mListAdapter);
        mListAdapter.addAll(dataList);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the title in a Bundle under "skills_title", the key SkillSubFragment reads, and passes
     * the Bundle as "bundle_data". "fragment_tag" carries SkillSubFragment's simple class name.
     */
    private void toSkillsSub(String title) {
        Intent intent = new Intent(getActivity(), GenericActivity.class);
        intent.putExtra("fragment_tag", SkillSubFragment.class.getSimpleName());
        Bundle bundle = new Bundle();
        bundle.putString("skills_title", title);
        intent.putExtra("bundle_data", bundle);
        startActivity(intent);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores clicks from any other list and clicks that come before the adapter exists.
            // position indexes the adapter's items in the order they were added.
            if (parent == mListView && mListAdapter != null) {
                ItemBean itemBean = mListAdapter.getItem(position);
                if (itemBean != null) {
                    Logcat.i(TAG, "clicked : " + itemBean.getTitle());
                }
            }
        }
    };
}
