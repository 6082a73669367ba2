/*
 * Stand-in for MZBanner (com.zhouwei.mzbanner, not served by any registry here): one banner page's
 * view, made once and bound to the page's data.
 */
package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

public interface MZViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}
