/*
 * Shows "mine" menu entries, each an icon and a title, with a count added to the title when
 * positive. It uses the classic convertView pattern: new rows are inflated and get a ViewHolder
 * stored as the view's tag, and recycled rows fetch that holder back.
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

public class MineAdapter extends ArrayAdapter<ItemBean> {


    public MineAdapter(@NonNull Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_view, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            // Safe to cast because every inflated row gets its holder as its tag in the ViewHolder
            // constructor.
            holder = (ViewHolder) convertView.getTag();
        }
        ItemBean bean = getItem(position);
        if (null != bean) {
            holder.ivIcon.setImageResource(bean.getResId());
            String title = bean.getTitle();
            int val = bean.getValue();
            // With value 3, title A is shown as "A(3)"; a value of 0 or below shows just "A".
            if (val > 0) {
                title += "(" + val + ")";
            }
            holder.tvContent.setText(title);
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView ivIcon;
        private TextView tvContent;

        private ViewHolder(View itemView) {
            ivIcon = itemView.findViewById(R.id.item_mine_icon);
            tvContent = itemView.findViewById(R.id.item_mine_tv);
            // Storing the holder as the tag is what lets getView reuse it when the row is
            // recycled.
            itemView.setTag(this);
        }


    }
}
