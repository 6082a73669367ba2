/*
 * Shows ItemBean entries in one adapter with two row layouts: a grid cell with an icon and a
 * title, and a list row that adds two text lines. getItemViewType maps each bean to a layout
 * index, getViewTypeCount reports both, and getView inflates or recycles the matching holder for
 * each type. Type 1 selects the list row; every other type uses the grid cell.
 */
package com.jieli.smartbox.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.smartbox.R;
import com.jieli.smartbox.bean.ItemBean;
import com.makeramen.roundedimageview.RoundedImageView;

public class SkillAdapter extends ArrayAdapter<ItemBean> {
    /**
     * Indexed by view type: index 0 is the grid cell and index 1 is the list row.
     */
    private int[] layouts = new int[]{
            R.layout.item_skill_grid,
            R.layout.item_skill_list
    };

    public SkillAdapter(@NonNull Context context) {
        super(context, 0);
    }

    @Override
    public int getViewTypeCount() {
        // Reporting two types makes the list recycle views separately per type, which keeps each
        // holder cast in getView valid.
        return layouts.length;
    }

    @Override
    public int getItemViewType(int position) {
        // A null bean, and any type but 1, counts as type 0, the grid layout.
        int type = 0;
        ItemBean bean = getItem(position);
        if (bean != null) {
            // For example, type 1 gives the list row, while types 0, 2 or any other value give the
            // grid.
            type = bean.getType() == 1 ? 1 : 0;
        }
        return type;
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        int type = getItemViewType(position);
        ItemBean bean;
        switch (type) {
            // A convertView here was made for type 1, so its tag is a ListViewHolder.
            case 1: {
                ListViewHolder viewHolder;
                if (convertView == null) {
                    view = LayoutInflater.from(getContext()).inflate(layouts[1], parent, false);
                    viewHolder = new ListViewHolder(view);
                } else {
                    view = convertView;
                    viewHolder = (ListViewHolder) view.getTag();
                }

                bean = getItem(position);
                if (bean != null) {
                    viewHolder.tvTitle.setText(bean.getTitle());
                    // The list row sets the icon as the image content; the grid cell below sets it
                    // as the background instead.
                    viewHolder.ivIcon.setImageResource(bean.getResId());
                    String content = bean.getContent();
                    viewHolder.tvContent.setText(content);
                    String text = bean.getText();
                    viewHolder.tvText.setText(text);
                }
                break;
            }
            // Handles type 0, the only other value getItemViewType returns.
            default: {
                ViewHolder viewHolder;
                if (convertView == null) {
                    view = LayoutInflater.from(getContext()).inflate(layouts[0], parent, false);
                    viewHolder = new ViewHolder(view);
                } else {
                    view = convertView;
                    viewHolder = (ViewHolder) view.getTag();
                }

                bean = getItem(position);
                if (bean != null) {
                    viewHolder.tvTitle.setText(bean.getTitle());
                    viewHolder.ivIcon.setBackgroundResource(bean.getResId());
                }
            }
            break;
        }
        return view;
    }

    private class ViewHolder {
        private RoundedImageView ivIcon;
        private TextView tvTitle;

        private ViewHolder(View view) {
            ivIcon = view.findViewById(R.id.skill_grid_icon);
            tvTitle = view.findViewById(R.id.skill_grid_tv);
            // The tag set here is what getView casts back to ViewHolder when reusing a grid cell.
            view.setTag(this);
        }

    }

    private class ListViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvText;

        private ListViewHolder(View view) {
            ivIcon = view.findViewById(R.id.skill_list_icon);
            tvTitle = view.findViewById(R.id.skill_list_title);
            tvContent = view.findViewById(R.id.skill_list_tv);
            tvText = view.findViewById(R.id.skill_list_tv1);
            // Likewise, this tag is read back as a ListViewHolder for recycled list rows.
            view.setTag(this);
        }
    }

}
