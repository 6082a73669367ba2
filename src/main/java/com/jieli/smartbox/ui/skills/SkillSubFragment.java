/*
 * Shows example voice requests for one skill category. The caller passes the category title in a
 * bundle under "skills_title". onActivityCreated puts that title in the host's top bar and maps it
 * to a string-array resource with getArrayId. initListView then turns each entry of that array
 * into an item with an icon and a sample spoken phrase, and hands the list to a SkillAdapter.
 * onCreateView must find the list view before initListView runs, and the fragment lifecycle calls
 * them in that order.
 */
package com.jieli.smartbox.ui.skills;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jieli.smartbox.R;
import com.jieli.smartbox.bean.ItemBean;
import com.jieli.smartbox.ui.GenericActivity;
import com.jieli.smartbox.ui.adapter.SkillAdapter;
import com.jieli.smartbox.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用方法的子页面
 */
public class SkillSubFragment extends BaseFragment {

    /**
     * Assigned in onCreateView and filled by initListView.
     */
    private ListView mListView;
    /**
     * Built anew each time initListView makes the list; stays null when the title matched no
     * category.
     */
    private SkillAdapter mListAdapter;

    public static SkillSubFragment newInstance() {
        return new SkillSubFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_skill_sub, container, false);
        mListView = root.findViewById(R.id.skill_sub_view);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no bundle, or with an empty or missing title, the top bar and the list are left
        // untouched.
        Bundle bundle = getBundle();
        if (bundle != null) {
            String title = bundle.getString("skills_title");
            if (!TextUtils.isEmpty(title)) {
                ((GenericActivity) getActivity()).updateTopBar(title);
                int arrayId = getArrayId(title);
                initListView(arrayId);
            }
        }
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
     * Compares the title with the localized category names, so the bundle must carry exactly the
     * text of those string resources. For example, a title equal to the education string returns
     * the education_list array id, and any unknown title returns 0.
     */
    private int getArrayId(String title) {
        int id = 0;
        if (getString(R.string.life).equals(title)) {
            id = R.array.life_list;
        } else if (getString(R.string.education).equals(title)) {
            id = R.array.education_list;
        } else if (getString(R.string.tool).equals(title)) {
            id = R.array.tool_list;
        } else if (getString(R.string.entertainment).equals(title)) {
            id = R.array.entertainment_list;
        }
        return id;
    }

    private void initListView(int arrayId) {
        // 0 is getArrayId's no-match value and is never a valid resource id, so the list stays
        // empty instead of failing in getStringArray.
        if (arrayId == 0) {
            return;
        }

        String[] strings = getResources().getStringArray(arrayId);
        List<ItemBean> dataList = new ArrayList<>();
        // Each entry becomes a type 1 item. Entries that match a known skill name get an icon and
        // a sample request; any other entry keeps resId 0 and no content.
        for (String string : strings) {
            ItemBean item = new ItemBean();
            item.setTitle(string);
            item.setType(1);
            int resId = 0;
            if (getString(R.string.alarm).equals(string)) {
                resId = R.mipmap.ic_alarm_round;
                item.setContent("明天早上7点半叫我起床");
            } else if (getString(R.string.weather).equals(string)) {
                resId = R.mipmap.ic_weather_round;
                item.setContent("今天天气怎么样");
            } else if (getString(R.string.memorandum).equals(string)) {
                resId = R.mipmap.ic_memorandum_round;
                item.setContent("记一下，明天妈妈生日");
            } else if (getString(R.string.travel).equals(string)) {
                resId = R.mipmap.ic_travel_round;
                item.setContent("到公司的路堵吗");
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
                item.setContent("音乐声音大一点");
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
                item.setContent("来一段相声");
            }
            item.setResId(resId);
            dataList.add(item);
        }

        // The adapter is attached before the data is added, and one notifyDataSetChanged then
        // refreshes the view for the whole batch.
        mListAdapter = new SkillAdapter(getContext());
        mListView.setAdapter(mListAdapter);
        mListAdapter.addAll(dataList);
        mListAdapter.notifyDataSetChanged();
    }
}
