/*
 * Shows an album from the arguments bundle as a collapsing header with its cover over a two-page
 * pager, with tracks first and details second. Both page fragments get this fragment's bundle, so
 * they read the same album. A TabLayout is tied to the pager by listeners set in onCreateView,
 * which keep the selected tab and the shown page in step.
 */
package com.jieli.smartbox.ui.entertainment.music;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.adapter.AlbumPageAdapter;
import com.jieli.smartbox.ui.base.BaseFragment;
import com.ximalaya.ting.android.opensdk.model.album.Album;

public class AlbumFragmentModify extends BaseFragment {

    private ImageView coverIv;

    ViewPager albumViewpage;
    private TabLayout mTabLayout;
    private AlbumPageAdapter mAlbumPageAdapter;


    /**
     * The arguments bundle starts empty; the album is read later through getBundle.
     */
    public static AlbumFragmentModify newInstance() {

        Bundle args = new Bundle();

        AlbumFragmentModify fragment = new AlbumFragmentModify();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_album_modify, container, false);
        coverIv = root.findViewById(R.id.album_cover_iv);
        // The cover loads only when a bundle is present; the default image shows while loading, on
        // failure and for a null URL.
        if (getBundle() != null) {

            Album album = getBundle().getParcelable("album");
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.bg_default_short)
                    .error(R.mipmap.bg_default_short)
                    .fallback(R.mipmap.bg_default_short);

            Glide.with(getContext()).asBitmap().apply(options).load(album.getCoverUrlLarge()).into(coverIv);
        }

        CollapsingToolbarLayout collapsingToolbarLayout = root.findViewById(R.id.collapsing_toolbar_layout);
        // Fixed title and colors: white while expanded, green once collapsed.
        collapsingToolbarLayout.setTitle("CollapsingToolbarLayout");
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.GREEN);


        albumViewpage = root.findViewById(R.id.album_viewpage);

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        mAlbumPageAdapter = new AlbumPageAdapter(getChildFragmentManager());
        albumViewpage.setAdapter(mAlbumPageAdapter);
        // Pages are added in tab order, so tab position 0 shows the tracks and position 1 the
        // details; both share this fragment's bundle.
        AlbumTrackFragment albumTrackFragment = AlbumTrackFragment.newInstance();
        albumTrackFragment.setBundle(getBundle());
        mAlbumPageAdapter.add(albumTrackFragment);
        AlbumDetailsFragment albumDetailsFragment = AlbumDetailsFragment.newInstance();
        albumDetailsFragment.setBundle(getBundle());
        mAlbumPageAdapter.add(albumDetailsFragment);

        mTabLayout = root.findViewById(R.id.viewpager_indicator);

        // Tabs and pager are linked by hand in both directions. Selecting a tab switches the page,
        // and scrolling the pager moves the tab indicator and selects the page's tab.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                albumViewpage.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        albumViewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator with the drag, where the offset is the fraction of the way
                // to the next page.
                mTabLayout.setScrollPosition(position, positionOffset, true);
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab also fires onTabSelected above, which asks for the page
                // already shown.
                mTabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
