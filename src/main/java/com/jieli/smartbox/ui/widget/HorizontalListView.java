/*
 * Builds one child view per adapter item at once, with no view recycling, and lays them left to
 * right from the left padding. Scrolling moves this whole view with scrollTo, kept between 0 and
 * maxScrollX by clampX. All touches go to the GestureDetector: drags scroll directly, flings run
 * through the OverScroller and advance in computeScroll each frame. Any data change rebuilds every
 * child and returns to the start.
 */
package com.jieli.smartbox.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;
import android.widget.ScrollView;

/**
 * 横向列表: the adapter's items side by side in one row that scrolls sideways (drag and fling). A
 * tap reports the item to the OnItemClickListener with this view as parent. While a finger drags
 * it sideways, the ScrollView given by setScrollView does not take the touch.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private ScrollView mScrollView;
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;
    /**
     * Reused for every hit test in onSingleTapUp instead of allocating a Rect per tap.
     */
    private final Rect mRect = new Rect();

    /**
     * Both change and invalidation rebuild all children and scroll back to 0.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling and keeps the ScrollView from taking the
                // gesture.
                mScroller.forceFinished(true);
                holdScrollView(true);
                // Returning true makes the detector keep delivering scroll, fling and tap for this
                // gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A mostly vertical move, such as distanceX 3 and distanceY 10, gives the touch
                // back to the ScrollView.
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    // 竖向拖动交还给 ScrollView
                    holdScrollView(false);
                    return false;
                }
                // distanceX is positive when the finger moves left, which raises the scroll offset
                // and reveals items further right.
                scrollTo(clampX(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a finger moving right must lower the scroll offset;
                // the fling is bounded to 0..maxScrollX.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
                // Schedules a frame so computeScroll runs and moves the view.
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adding the scroll offset turns the touch point into child coordinates, since
                // child hit rects ignore scrolling.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(mRect);
                    if (mRect.contains(x, y)) {
                        // The child index equals the adapter position, because fillViews adds one
                        // child per item in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its later changes no longer rebuild this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    public void setScrollView(ScrollView scrollView) {
        this.mScrollView = scrollView;
    }

    @Override
    public View getSelectedView() {
        // No selection: there is no selected view and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** One child per item, made again whenever the data changes. */
    private void fillViews() {
        // The InLayout variants do not request a layout per child; one requestLayout follows at
        // the end.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // A null convert view means the adapter makes a new view for every item on every
                // rebuild.
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without layout params get their natural width and the full height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int vertical = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A negative width such as WRAP_CONTENT measures unbounded, so each child takes its
            // natural width regardless of this view's width.
            int childWidth = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec, vertical, params.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Width follows the spec; height is the tallest child plus padding, for example children
        // of 40 and 60 px with 8 px padding top and bottom ask for 76 px.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight + vertical, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Positions ignore scrolling; scrollTo shifts the drawn content instead.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Clamped again because new content or a new width can lower maxScrollX below the current
        // offset.
        scrollTo(clampX(getScrollX()), 0);
    }

    private int maxScrollX() {
        int count = getChildCount();
        // For a last child ending at 900 px, right padding 10 and width 500, the limit is 900 + 10
        // - 500 = 410; content narrower than the view gives 0.
        int contentRight = count == 0 ? 0 : getChildAt(count - 1).getRight() + getPaddingRight();
        return Math.max(0, contentRight - getWidth());
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(x, maxScrollX()));
    }

    @Override
    public void computeScroll() {
        // Returns false once the fling ends, which stops the chain of frame requests.
        if (mScroller.computeScrollOffset()) {
            scrollTo(clampX(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    private void holdScrollView(boolean hold) {
        if (mScrollView != null) {
            // Does nothing until setScrollView has given a ScrollView.
            mScrollView.requestDisallowInterceptTouchEvent(hold);
        }
    }

    /** Every touch is this view's: the items get no touches of their own. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches never reach the items themselves.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The end of a gesture always hands touch handling back to the ScrollView.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            holdScrollView(false);
        }
        mGestureDetector.onTouchEvent(event);
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }
}
