/*
 * Custom horizontal seek bar that draws a gray background strip, a main-colored progress strip and
 * a full-height thumb rectangle. Progress is set from code through setProgress or from touches,
 * which map the x coordinate to a value in 0..mMax. Touch events are reported to the
 * OnProgressChange listener as start, change and stop. onDraw recomputes the pixel position from
 * mProgress and mMax on every draw, so mCurrentPos is only a per-draw result.
 */
package com.jieli.smartbox.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jieli.smartbox.R;
import com.jieli.smartbox.util.AppUtil;
import com.jieli.smartbox.util.Logcat;

/**
 * 功能描述：音乐Seekbar
 */
public class MusicSeekBar extends View {
    /**
     * Progress range; onDraw divides by it to place the position.
     */
    private int mMax = 100;
    private int mProgress;

    /**
     * 4dp in pixels, used both as the thumb width and as the height of the two strips.
     */
    private int thumbWidth;
    private int mCurrentPos = 0;
    private Paint mPaint;
    private Paint mBgPaint;
    private Rect thumbItem;
    private Rect progressItem;
    private Rect background;

    private OnProgressChange onProgressChange;

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * The pixel position is linear over getWidth(): with getWidth() 400 and mMax 100, progress 25
     * places it at 100. onDraw derives it again the same way.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        mCurrentPos = (int) (getWidth() * (progress * 1.0f / mMax));
        invalidate();
    }


    /**
     * Negative values are ignored; progress is not adjusted here, but onDraw resets it to 0 if it
     * now exceeds the max, so progress 80 after setMax(50) reads 0 after the next draw.
     */
    public void setMax(int mMax) {
        if (mMax >= 0) {
            this.mMax = mMax;
            invalidate();
        }
    }

    public MusicSeekBar(Context context) {
        // Every constructor chains to the three-argument one, so init runs exactly once per
        // instance.
        this(context, null);
    }

    public MusicSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mCurrentPos = 0;
        mMax = 100;
        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.main_color));
        mBgPaint = new Paint();
        mBgPaint.setColor(Color.GRAY);
        thumbWidth = AppUtil.dp2px(context, 4);
        thumbItem = new Rect(0, 0, 0, 0);
        progressItem = new Rect(0, 0, 0, 0);
        background = new Rect(0, 0, 0, 0);
        // Touches are handled through a listener rather than by overriding onTouchEvent.
        setOnTouchListener(onTouchListener);
    }


    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touch x is used as the position as is, and progress is its truncated share of
            // getWidth(): x 200 on 400 with mMax 100 gives 50. Progress is kept within 0 and mMax
            // when dragging past the edges.
            mCurrentPos = (int) event.getX();
            mProgress = Math.max(0, Math.min(mMax, (int) (event.getX() / getWidth() * mMax)));
            Logcat.e("onTouchListener", "pos=" + mCurrentPos + "  mProgress=" + mProgress);
            // DOWN maps to onStartMove, MOVE to onChange, and UP or CANCEL to onStopMove; any
            // other action returns false without a redraw.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (onProgressChange != null) {
                    onProgressChange.onStartMove(mProgress);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (onProgressChange != null) {
                    onProgressChange.onChange(mProgress);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (onProgressChange != null) {
                    onProgressChange.onStopMove(mProgress);
                }
            } else {
                return false;
            }
            // The redraw recomputes the position from the clamped progress, so dragging past an
            // edge stops the bar at that edge.
            invalidate();
            return true;
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        // Progress beyond the max, for example after lowering it with setMax, is drawn as 0 and
        // stays 0.
        if (mProgress > mMax) {
            mProgress = 0;
        }
        mCurrentPos = (int) (getWidth() * (mProgress * 1.0f / mMax));
        // The progress strip spans from 0 to the position along the top, with the same height as
        // the background strip.
        progressItem.set(0, 0, mCurrentPos, thumbWidth);
        background.set(0, 0, getWidth(), thumbWidth);
        if (mMax <= thumbWidth) {
            thumbItem.set(0, 0, thumbWidth, getHeight());
        } else {
            // Near the right end the thumb is kept inside the view: with width 400 and thumb 8,
            // position 395 puts it at 392..400.
            if (mCurrentPos >= getWidth() - thumbWidth) {
                thumbItem.set(getWidth() - thumbWidth, 0, getWidth(), getHeight());
            } else {
                // Elsewhere the thumb is centered on the position; at position 0 its left half
                // lies left of the view.
                thumbItem.set(mCurrentPos - (thumbWidth / 2), 0
                        , mCurrentPos + thumbWidth / 2, getHeight());
            }
        }
        // The thumb is drawn last so it covers the strips.
        canvas.drawRect(background, mBgPaint);
        canvas.drawRect(progressItem, mPaint);
        canvas.drawRect(thumbItem, mPaint);
    }

    public interface OnProgressChange {
        void onStartMove(int progress);

        void onChange(int progress);

        void onStopMove(int progress);
    }

    public void setOnProgressChange(OnProgressChange onProgressChange) {
        this.onProgressChange = onProgressChange;
    }

    public OnProgressChange getOnProgressChange() {
        return onProgressChange;
    }

}
