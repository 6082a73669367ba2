/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry here): the row under
 * the list that BaseQuickAdapter shows while more can be loaded: empty until a load starts, then
 * "正在加载...", "加载失败，请点我重试" once the adapter is told that the page failed, and "没有更多数据了"
 * once it is told that the end is reached.
 */
package com.chad.library.adapter.base.loadmore;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class SimpleLoadMoreView {
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_END = 2;
    public static final int STATUS_FAIL = 3;

    private int status = STATUS_DEFAULT;

    public int getLoadMoreStatus() {
        return status;
    }

    public void setLoadMoreStatus(int status) {
        this.status = status;
    }

    public TextView createView(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void convert(TextView view) {
        view.setText(status == STATUS_LOADING ? "正在加载..." : status == STATUS_END ? "没有更多数据了"
                : status == STATUS_FAIL ? "加载失败，请点我重试" : "");
    }
}
