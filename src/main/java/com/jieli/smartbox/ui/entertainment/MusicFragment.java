/*
 * Hosts a two-page pager, a discovery page and a "mine" page, and takes over the host activity's
 * shared top bar for it. The left button opens the drawer, the right button and the single title
 * are hidden, and a two-tab center layout is shown whose tabs switch pages. The field currentPos
 * links the pager to the tabs: page-change callbacks set it, tab clicks read it, and
 * updateTopTvState draws the selection flag under the matching tab. onCreateView must find the
 * pager before onActivityCreated wires the top bar, then the pager, then the initial indicator.
 */
package com.jieli.smartbox.ui.entertainment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.base.BaseFragment;

public class MusicFragment extends BaseFragment {

    private ViewPager mViewPager;
    private MusicAdapter mAdapter;
    private TextView tvMusic, tvMine;
    /**
     * Index of the page on screen, 0 for discovery and 1 for mine; it starts at 0 to match the
     * pager's default first page and is written only by onPageSelected.
     */
    private int currentPos = 0;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Both swipes and setCurrentItem calls land here, so tab clicks also refresh the
            // indicator through this single path.
            currentPos = position;
            updateTopTvState();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) return;
            if (view == tvMusic) {
                // Clicking the tab that is already selected does nothing; the null check covers
                // clicks that arrive before onCreateView has bound the pager.
                if (currentPos != 0 && mViewPager != null) {
                    mViewPager.setCurrentItem(0);
                }
            } else if (view == tvMine) {
                if (currentPos != 1 && mViewPager != null) {
                    mViewPager.setCurrentItem(1);
                }
            }
        }
    };

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_music, container, false);
        mViewPager = root.findViewById(R.id.music_view_pager);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTopBar();
        initViewPager();
        updateTopTvState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The top-bar views live in the activity's layout rather than this fragment's root, so they
     * are looked up through getActivity and each may be absent, hence the null checks. The tab
     * views are kept in fields so updateTopTvState and the click listener can compare against them
     * later.
     */
    private void initTopBar() {
        if (getActivity() == null) return;
        ImageView leftBtn = getActivity().findViewById(R.id.top_left_view);
        ImageView rightBtn = getActivity().findViewById(R.id.top_right_view);
        // Declared final so the anonymous click listener below can capture it.
        final DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        LinearLayout centerLayout = getActivity().findViewById(R.id.top_center_view);
        TextView tvCenter = getActivity().findViewById(R.id.top_center_tv);
        tvMusic = getActivity().findViewById(R.id.top_center_tv1);
        tvMine = getActivity().findViewById(R.id.top_center_tv2);

        if (leftBtn != null) {
            if (leftBtn.getVisibility() != View.VISIBLE) {
                leftBtn.setVisibility(View.VISIBLE);
            }
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (drawerLayout != null) {
                        // START opens the drawer from the leading edge, which is the left in
                        // left-to-right layouts.
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }
            });
        }

        if (rightBtn != null) {
            if (rightBtn.getVisibility() != View.GONE) {
                rightBtn.setVisibility(View.GONE);
            }
            rightBtn.setImageResource(R.mipmap.ic_search);
        }
        if (tvCenter != null && tvCenter.getVisibility() != View.GONE) {
            tvCenter.setVisibility(View.GONE);
        }
        if (centerLayout != null) {
            if (centerLayout.getVisibility() != View.VISIBLE) {
                centerLayout.setVisibility(View.VISIBLE);
            }
            // Tab listeners are attached only when the center layout exists.
            if (tvMusic != null) {
                tvMusic.setOnClickListener(mOnClickListener);
            }
            if (tvMine != null) {
                tvMine.setOnClickListener(mOnClickListener);
            }
        }
    }

    private void initViewPager() {
        // The child fragment manager is used because the pages are nested inside this fragment.
        mAdapter = new MusicAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mAdapter.notifyDataSetChanged();
    }

    private void updateTopTvState() {
        // Any position other than 1 counts as the first tab; passing 0 for a slot clears that
        // drawable, so only one tab ever shows the bottom flag.
        if (currentPos == 1) {
            if (tvMusic != null) {
                tvMusic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (tvMine != null) {
                tvMine.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_top_select_flag);
            }
        } else {
            if (tvMusic != null) {
                tvMusic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.mipmap.ic_top_select_flag);
            }

            if (tvMine != null) {
                tvMine.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Because the top bar belongs to the activity, it is set up again whenever this fragment
        // becomes visible after being hidden.
        if (!hidden) {
            initTopBar();
        }
    }

    /**
     * FragmentPagerAdapter keeps the pages it creates in the child manager and calls getItem only
     * for a position that has no fragment yet.
     */
    private class MusicAdapter extends FragmentPagerAdapter {
        private MusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // getCount limits positions to 0 and 1, so the null default is never returned by the
            // pager's own calls.
            switch (position) {
                case 0:
                    fragment = DiscoveryFragment.newInstance();
                    break;
                case 1:
                    fragment = MineFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
