/*
 * Shows the user's library rows, built from the mine_list string array, each with an icon chosen
 * by matching the row text against localized strings. The local-music row shows the size of the
 * phone music list from the application's music player, or 0 when there is none. Every other row
 * gets a random number from 0 to 199. Only a click on the local-music row acts, opening
 * GenericActivity hosting LocalMusicFragment.
 */
package com.jieli.smartbox.ui.entertainment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jieli.smartbox.R;
import com.jieli.smartbox.bean.ItemBean;
import com.jieli.smartbox.ui.GenericActivity;
import com.jieli.smartbox.ui.adapter.MineAdapter;
import com.jieli.smartbox.ui.base.BaseFragment;
import com.jieli.smartbox.ui.entertainment.music.LocalMusicFragment;
import com.jieli.smartbox.util.Logcat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 我的碎片程序文件
 */
public class MineFragment extends BaseFragment {
    private ListView mListView;
    private MineAdapter mAdapter;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        mListView = (ListView) view.findViewById(R.id.mine_view);
        mListView.setOnItemClickListener(onItemClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
     * Called only from onActivityCreated, so the counts are fixed when the view is built; onResume
     * does not rebuild them.
     */
    private void initListView() {
        String[] items = getResources().getStringArray(R.array.mine_list);
        List<ItemBean> dataList  = new ArrayList<>();
        for(String item: items) {
            ItemBean bean = new ItemBean();
            bean.setTitle(item);
            // nextInt(200) yields a value from 0 to 199, and the local-music branch below
            // overwrites it.
            bean.setValue(new Random().nextInt(200));
            int res = 0x00;
            if (getString(R.string.recently_played).equals(item)) {
                res = R.mipmap.ic_recently_played;
            } else if (getString(R.string.favorite_songs).equals(item)) {
                res = R.mipmap.ic_favorite_music;
            } else if (getString(R.string.local_music).equals(item)) {
                res = R.mipmap.ic_local_music;
                // The player and its phone music list are both checked for null, and either one
                // missing gives a count of 0.
                if (mApplication.getJL_MusicPlayer() != null && mApplication.getJL_MusicPlayer().getPhoneMusicList() != null) {
                    bean.setValue(mApplication.getJL_MusicPlayer().getPhoneMusicList().size());
                } else {
                    bean.setValue(0);
                }
                Logcat.e(TAG, "local size="+ bean.getValue());
            } else if (getString(R.string.mine_radios).equals(item)) {
                res = R.mipmap.ic_mine_radios;
            } else if (getString(R.string.collection_albums).equals(item)) {
                res = R.mipmap.ic_collection_album;
            }
            bean.setResId(res);
            // Every row built here gets type 0.
            bean.setType(0);
            dataList.add(bean);
        }

        mAdapter = new MineAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mAdapter.addAll(dataList);
        mAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mAdapter != null) {
                ItemBean item = mAdapter.getItem(position);
                if (item != null) {
                    Logcat.i(TAG, "position : " + position + ", title : " + item.getTitle() + ", value : " + item.getValue());
                    // Rows are matched by their displayed title against the localized string, the
                    // same text the icon lookup in initListView used.
                    if (item.getTitle().equals(getString(R.string.local_music))) {
                        toLocalMusicFragment();
                    }
                }
            }
        }
    };

    private void toLocalMusicFragment() {
        // Only fragment_tag is sent, with no bundle_data extra.
        Intent intent = new Intent(getActivity(), GenericActivity.class);
        intent.putExtra("fragment_tag", LocalMusicFragment.class.getSimpleName());
        getActivity().startActivity(intent);

    }
}
