/*
 * Adds a fixed gap below every row in getItemOffsets and paints a filled rectangle of the given
 * colour into that gap in onDraw. The gap height and colour are set once in the constructor and
 * shared by all rows.
 */
package com.jieli.smartbox.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线: a line of the given colour and height (px) under each row of a vertical list (every
 * caller passes orientation 0).
 */
public class CommonDecoration extends RecyclerView.ItemDecoration {
    private final int size;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CommonDecoration(Context context, int orientation, int color, int heightPx) {
        this.size = heightPx;
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves size pixels below each item, the space onDraw fills.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the translation makes the line follow a row while it moves in an animation.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            // Spans the list width inside its left and right padding, from top down to top + size.
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, mPaint);
        }
    }
}
