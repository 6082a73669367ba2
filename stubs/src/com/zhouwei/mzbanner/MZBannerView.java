/*
 * Stand-in for MZBanner (com.zhouwei.mzbanner, not served by any registry here): a banner over a
 * ViewPager. setPages gives it one page per item, each made by a holder of the creator; while
 * started it turns to the next page every DELAY_MS (after the last, back to the first); a tap on a
 * page reports the page and its position to the BannerPageClickListener.
 */
package com.zhouwei.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MZBannerView extends FrameLayout {
    public static final long DELAY_MS = 3000;

    private final ViewPager mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BannerPageClickListener mBannerPageClickListener;
    private boolean isStarted;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mViewPager.getAdapter();
            if (isStarted && adapter != null && adapter.getCount() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % adapter.getCount(), true);
                mHandler.postDelayed(this, DELAY_MS);
            }
        }
    };

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    /**
     * The attributes go only to FrameLayout; unlike MZBanner, which reads its own attributes here
     * (such as whether pages loop), this stub reads none, so banner settings in the layout XML
     * have no effect.
     */
    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public <T> void setPages(final List<T> datas, final MZHolderCreator<? extends MZViewHolder<T>> creator) {
        final List<T> pages = datas == null ? new ArrayList<T>() : datas;
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                MZViewHolder<T> holder = creator.createViewHolder();
                View view = holder.createView(container.getContext());
                holder.onBind(container.getContext(), position, pages.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBannerPageClickListener != null) {
                            mBannerPageClickListener.onPageClick(v, position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        this.mBannerPageClickListener = listener;
    }

    /** Pages by itself from now on (again from a pause). */
    public void start() {
        isStarted = true;
        mHandler.removeCallbacks(mNextPage);
        mHandler.postDelayed(mNextPage, DELAY_MS);
    }

    public void pause() {
        isStarted = false;
        mHandler.removeCallbacks(mNextPage);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }
}
