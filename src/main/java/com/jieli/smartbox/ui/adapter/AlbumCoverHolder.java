/*
 * Binds one Album into a banner page: a title, an intro cut to 32 characters, the cover image, and
 * a blurred, downscaled copy of the cover as the background. Glide delivers the cover as a Bitmap.
 * The same bitmap is then handed to a BlurImageTask, which shrinks it by scaleRatio and blurs it
 * by blurRadius off the main thread before setting ivCoverBg. Tasks are registered in taskSet so
 * cancelTaskSet can cancel whatever is still running. The blurImageTask field allows one blur at a
 * time per holder.
 */
package com.jieli.smartbox.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.widget.FastBlur;
import com.jieli.smartbox.util.AppUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.HashSet;
import java.util.Set;

class AlbumCoverHolder implements MZViewHolder<Album> {

    private ImageView ivCoverBg;
    private ImageView ivAlbumCover;
    private TextView tvAlbumTitle;
    private TextView tvAlbumDesc;

    /**
     * Both dimensions are divided by this before blurring, for example 300x300 becomes 60x60,
     * which makes the blur cheaper and softer.
     */
    private int scaleRatio = 5;
    private int blurRadius = 10;

    private Set<BlurImageTask> taskSet;
    private BlurImageTask blurImageTask;

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_cover, null);
        ivCoverBg = view.findViewById(R.id.item_cover_bg);
        ivAlbumCover = view.findViewById(R.id.item_album_cover);
        tvAlbumTitle = view.findViewById(R.id.item_album_name);
        tvAlbumDesc = view.findViewById(R.id.item_album_desc);
        return view;
    }

    @Override
    public void onBind(Context context, int position, Album data) {
        if (null != data) {
            tvAlbumTitle.setText(data.getAlbumTitle());
            String desc = data.getAlbumIntro();
            // An intro of 40 characters becomes its first 32 plus "...", 35 characters in total.
            if (desc.length() > 32) {
                desc = desc.substring(0, 32) + "...";
            }
            tvAlbumDesc.setText(desc);
            ivCoverBg.setTag(position);
            String coverUrl = data.getCoverUrlLarge();
            // Decoding at a fixed 100dp square keeps bitmaps small. A null URL shows the fallback
            // image and a failed load shows the error image.
            RequestOptions options = new RequestOptions()
                    .override(AppUtil.dp2px(context, 100), AppUtil.dp2px(context, 100))
                    .fallback(R.mipmap.bg_default_short).error(R.mipmap.bg_default_short);
            // Loading through the application context keeps the request from being tied to any
            // activity's lifecycle.
            Glide.with(MainApplication.getApplication()).asBitmap().apply(options).load(coverUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        ivAlbumCover.setImageBitmap(resource);

                        // If a blur is still pending, this cover is shown sharp but no new
                        // background blur starts for it.
                        if (blurImageTask == null) {
                            blurImageTask = new BlurImageTask();
                            // The task is executed only if taskSet accepted it, so every running
                            // task can be reached by cancelTaskSet.
                            if (addTask(blurImageTask)) {
                                blurImageTask.execute(resource);
                            }
                        }
                    }
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class BlurImageTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            Bitmap bitmap = bitmaps[0];
            Bitmap scaledBitmap = null;
            if (bitmap != null) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scaleRatio, bitmap.getHeight() / scaleRatio, false);
                scaledBitmap = FastBlur.doBlur(scaledBitmap, blurRadius, true);

            }
            return scaledBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // This runs on the main thread. Removing the task and clearing the field lets the next
            // bind start a fresh blur.
            if (taskSet != null) {
                taskSet.remove(blurImageTask);
            }
            blurImageTask = null;
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                ivCoverBg.setImageBitmap(bitmap);
            }
        }
    }

    public boolean addTask(BlurImageTask task) {
        boolean ret = false;
        if (task != null) {
            if (taskSet == null) {
                taskSet = new HashSet<>();
            }
            // The size is checked before adding, so up to seven tasks can be held at once.
            if (taskSet.size() <= 6) {
                ret = taskSet.add(task);
            }
        }
        return ret;
    }

    public void cancelTaskSet() {
        if (taskSet != null) {
            for (BlurImageTask task : taskSet) {
                if (task != null) {
                    // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task,
                    // so a cancelled blur never reaches ivCoverBg.
                    task.cancel(true);
                }
            }
            taskSet.clear();
        }
    }
}
