/*
 * Shows a full-width transparent popup just above an anchor view and plays two GIF animations in
 * it one after the other. showView places the popup and calls loadGif, which plays the first GIF
 * once, adds up its frame delays and posts a message so the handler calls loadGif2 when that time
 * has passed. A failed first load, or an error while reading the delays, switches to the second
 * GIF at once. dismissView drops the pending switch, cancels any load, stops the current drawable
 * and closes the popup. The handler, ivAnim and gifDrawable are shared by all these steps.
 */
package com.jieli.smartbox.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jieli.smartbox.R;
import com.jieli.smartbox.util.AppUtil;
import com.jieli.smartbox.util.Logcat;

public class RadioAnimView {
    private String TAG = "RadioAnimView";
    private Context mContext;
    /**
     * Message code that makes the handler load the second GIF; dismissView removes any pending
     * one.
     */
    private static final int MSG_LOAD_ANIM_TWO = 0X234;
    private PopupWindow mPopupWindow;
    private ImageView ivAnim;
    /**
     * Last GIF that Glide delivered, kept so stopAnim can halt it; stopAnim sets it back to null.
     */
    private GifDrawable gifDrawable;
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that runs the
     * constructor; that thread must have one, such as the main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_LOAD_ANIM_TWO:
                        loadGif2();
                        break;
                }
            }
            return false;
        }
    });

    public RadioAnimView(@NonNull Context context) {
        mContext = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_radio_anim, null);
        ivAnim = rootView.findViewById(R.id.radio_anim);
        // The height is 120 dp converted to pixels by AppUtil.dp2px; showView reads it back
        // through getHeight to place the popup above the anchor.
        mPopupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(context, 120));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void loadGif2() {
        // Loads the second GIF with no disk caching; returning false from both callbacks lets
        // Glide still put the result into ivAnim, so the listener only records the drawable for
        // stopAnim.
        Glide.with(mContext).asGif().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).load(R.drawable.gif_radio_anim_two).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                gifDrawable = resource;
                return false;
            }
        }).into(ivAnim);
    }

    public void loadGif() {
        Glide.with(mContext).asGif().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).load(R.drawable.gif_radio_anim).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // A failed first GIF moves straight on to the second.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_LOAD_ANIM_TWO);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                // If the duration cannot be read, the second GIF loads at once.
                try {
                    gifDrawable = resource;
                    resource.startFromFirstFrame();
                    // Plays the first GIF a single time, so it ends at about the summed delay.
                    resource.setLoopCount(1);
                    int duration = 0;
                    Drawable.ConstantState state = resource.getConstantState();
                    if (state != null) {
                        // Glide keeps the decoder private; read it reflectively to sum the frame delays
                        Object frameLoader = AppUtil.getValue(state, "frameLoader");
                        if (frameLoader != null) {
                            Object gifDecoder = AppUtil.getValue(frameLoader, "gifDecoder");
                            if (gifDecoder != null && (gifDecoder instanceof GifDecoder)) {
                                // Adds the per-frame delays in milliseconds; for example, 10
                                // frames of 80 ms give 800, so the second GIF loads 800 ms after
                                // this callback.
                                for (int i = 0; i < resource.getFrameCount(); i++) {
                                    duration += ((GifDecoder) gifDecoder).getDelay(i);
                                }
                            }
                        }
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(MSG_LOAD_ANIM_TWO, duration);
                        }
                        Logcat.e(TAG, "gif播放动画时长duration:" + duration);
                    }
                } catch (Throwable ignore) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_LOAD_ANIM_TWO);
                    }
                }
                return false;
            }
        }).into(ivAnim);
    }

    private void stopAnim() {
        try {
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally, so the reference is dropped even when stop throws.
            gifDrawable = null;
        }
    }


    public void showView(View view) {
        // A null anchor shows nothing and starts no animation.
        if (view == null) return;
        if (mPopupWindow != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Puts the popup's left edge at the anchor's left edge and its top one popup height
            // above the anchor's top; with the anchor's top at 900 px and a height of 360 px, the
            // popup sits at y 540 and its bottom meets the anchor.
            mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - mPopupWindow.getHeight());
            loadGif();
        }
    }

    public void dismissView() {
        if (mPopupWindow != null) {
            if (mHandler != null) {
                // Removes a pending MSG_LOAD_ANIM_TWO, so the second GIF is not loaded into a
                // dismissed popup.
                mHandler.removeCallbacksAndMessages(null);
            }
            // Cancels a load still in flight, so its ready callback posts no switch.
            Glide.with(mContext).clear(ivAnim);
            stopAnim();
            // Calling dismissView again after the popup has closed only repeats the cancel and
            // stop steps.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }

}
