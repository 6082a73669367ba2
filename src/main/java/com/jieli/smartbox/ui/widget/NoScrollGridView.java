package com.jieli.smartbox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的网格: measured to the full height of all its rows, so that inside a ScrollView every row
 * shows and the ScrollView does the scrolling. isMeasure() is true while a measure pass runs, when
 * the adapter's views are only measured (the adapters then skip binding their data).
 */
public class NoScrollGridView extends GridView {
    private boolean isMeasure;

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isMeasure() {
        return isMeasure;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        isMeasure = true;
        try {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } finally {
            isMeasure = false;
        }
    }
}
