/*
 * Backs a scrolling list of music categories from a key array and a key-to-image map. Each key is
 * both a row's label and the lookup for its cover resource. Rows inflate item_music_type and are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.jieli.smartbox.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jieli.smartbox.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Map;

public class ScrollListAdapter extends BaseAdapter {
    private Context mContext;
    private String[] keys;
    private Map<String, Integer> resMap;

    public ScrollListAdapter(Context context, String[] keys, Map<String, Integer> map) {
        this.mContext = context;
        this.keys = keys;
        this.resMap = map;
    }

    @Override
    public int getCount() {
        // A null key array gives an empty list instead of failing.
        return keys == null ? 0 : keys.length;
    }

    @Override
    public Object getItem(int i) {
        String tag = null;
        // Positions past the end of the keys yield null, which getView treats as an empty tag.
        if (keys != null && i < keys.length) {
            tag = keys[i];
        }
        return tag;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_music_type, viewGroup, false);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String tag = (String) getItem(i);
        // An empty or null key skips binding, and a key without a map entry leaves the image
        // untouched, so a recycled row can still show what it last held.
        if (!TextUtils.isEmpty(tag)) {
            holder.musicTag.setText(tag);
            if (resMap != null) {
                Integer res = resMap.get(tag);
                if (res != null) {
                    holder.ivMusicCover.setImageResource(res);
                }
            }
        }
        return view;
    }

    private static class ViewHolder {
        private RoundedImageView ivMusicCover;
        private TextView musicTag;

        ViewHolder(View convertView) {
            ivMusicCover = convertView.findViewById(R.id.item_music_icon);
            musicTag = convertView.findViewById(R.id.item_music_type);

            convertView.setTag(this);
        }
    }
}
