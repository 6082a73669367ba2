/*
 * Drives each music screen the way the app reaches it, then checks what the screen shows and what
 * a tap on it does. Screens open from MainActivity's music tab or through open, which builds
 * GenericActivity with a fragment_tag and an optional bundle_data. Catalogue objects come from
 * fetch, and started reads back the GenericActivity intent that a tap produced. Lists are driven
 * through row and scrollToEnd, which scroll a position into view and run 20 ms of the looper so
 * that the row is bound; reaching the last row asks for the next page. Playback is checked through
 * the app's JL_MediaPlayer and the paths MediaHost reports as opened.
 */
package com.jieli.smartbox.ui.entertainment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.audio.media_player.Music;
import com.jieli.smartbox.AppTestBase;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.GenericActivity;
import com.jieli.smartbox.ui.MainActivity;
import com.jieli.smartbox.util.Actions;
import com.jieli.smartbox.util.PreferencesHelper;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.zhouwei.mzbanner.MZBannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import standin.host.MediaHost;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music screens, each from its entry: MainActivity's music tab, a tap, or
 * GenericActivity with the fragment_tag (and bundle_data) that the sending screen puts. The
 * catalogue is the Ximalaya stand-in's (stubs/data/catalogue.json), the songs the host's media store.
 */
public class MusicScreensTest extends AppTestBase {

    @Test
    public void discoveryShowsItsSectionsAndEachTapOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MZBannerView banner = main.findViewById(R.id.discovery_banner);
        AdapterView<?> tags = main.findViewById(R.id.discovery_music_type_view);
        AdapterView<?> albums = main.findViewById(R.id.discovery_album_grid_view);
        AdapterView<?> radios = main.findViewById(R.id.discovery_radio_grid_view);
        // The banner and the two grids fill as the catalogue answers, so the test waits until all
        // three have content.
        waitFor("the sections", () -> banner.getViewPager().getAdapter() != null
                && albums.getAdapter().getCount() > 0 && radios.getAdapter().getCount() > 0);
        // A further 20 ms lets the banner lay out its pages before its first child is read.
        advance(20);
        // the banner: categories 4, 3 (both albums), 1, 12
        assertEquals(5, banner.getViewPager().getAdapter().getCount());
        assertEquals("睡前故事", text(banner.getViewPager().getChildAt(0), R.id.item_album_name));
        assertEquals("[纯音乐, 古风, 榜单, 电子, 民谣, 动漫游戏, 运动, 睡眠]", texts(tags, R.id.item_music_type).toString());
        assertEquals("[儿歌精选, 经典老歌, 古风纯音乐, 动感节拍, 运动节拍 1, 运动节拍 2]",
                texts(albums, R.id.item_recommend_album_title).toString());
        assertEquals("[珠海音乐广播, 广东新闻广播, 北京音乐广播]", texts(radios, R.id.item_recommend_album_title).toString());

        // Each tap starts GenericActivity, and started consumes that intent, so each check sees
        // only the screen its own tap opened.
        banner.getViewPager().getChildAt(0).performClick();
        assertEquals("睡前故事", started("AlbumFragment").<Album>getParcelable("album").getAlbumTitle());
        tap(tags, 1);
        assertEquals("古风", started("AlbumListFragment").getString("album_tag"));
        tap(albums, 2);
        assertEquals("古风纯音乐", started("AlbumFragment").<Album>getParcelable("album").getAlbumTitle());
        tap(radios, 0);
        assertEquals("珠海音乐广播", started("ScheduleFragment").<Radio>getParcelable("radio").getRadioName());
        main.findViewById(R.id.discovery_album_more).performClick();
        // The more button opens the recommended-album screen, which gets no bundle_data, hence
        // null.
        assertEquals(null, started("RecommendAlbumFragment"));
    }

    @Test
    public void albumListsItsTracksLoadsTheSecondPageAndATapPlays() {
        // The album is taken from the catalogue's search answer so that it can be passed as a
        // parcel in bundle_data.
        Album album = this.<SearchAlbumList>fetch(CommonRequest::getSearchedAlbums, "q", "三国演义").getAlbums().get(0);
        GenericActivity screen = open("AlbumFragment", bundle("album", album));
        RecyclerView list = screen.findViewById(R.id.album_view);
        BaseQuickAdapter<Music, ?> adapter = adapter(list);
        waitFor("the first page", () -> adapter.getData().size() > 0);
        assertEquals("三国演义", text(screen, R.id.top_bar_tv));
        assertEquals("三国演义 评书老李 东汉末年，群雄逐鹿", text(screen, R.id.album_title) + " "
                + text(screen, R.id.album_author) + " " + text(screen, R.id.album_intro));
        // A page holds 20 tracks and this album has 21, so exactly one more arrives with page two.
        assertEquals(20, adapter.getData().size());
        assertEquals("第21回", adapter.getData().get(0).getTitle()); // newest first
        // Scrolling to the load-more row asks for page two; after a second scroll to the end the
        // count must still be 21.
        scrollToEnd(list);
        waitFor("the second page", () -> adapter.getData().size() > 20);
        scrollToEnd(list);
        assertEquals(21, adapter.getData().size());
        assertEquals("第1回", adapter.getData().get(20).getTitle());

        row(list, 0).performClick();
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        waitFor("the track playing", player::isPlaying);
        assertEquals("第21回", player.getCurrentPlayMusic().getTitle());
        // MediaHost lists each media path the player opened; the last must be this track's file
        // under base.
        assertEquals(base + "/files/media/moli.wav", last(MediaHost.opened()));
        // The row now playing shows its title in colorPrimaryDark.
        assertEquals(color(R.color.colorPrimaryDark), titleColor(list, 0));
    }

    @Test
    public void albumGridsPageAndATapOpensTheAlbum() {
        GenericActivity byTag = open("AlbumListFragment", bundle("album_tag", "运动"));
        RecyclerView grid = byTag.findViewById(R.id.album_list_view);
        BaseQuickAdapter<Album, ?> adapter = adapter(grid);
        waitFor("the first page", () -> adapter.getData().size() > 0);
        assertEquals("运动", text(byTag, R.id.top_bar_tv));
        assertEquals(20, adapter.getData().size());
        assertEquals("动感节拍", text(row(grid, 0), R.id.item_recommend_album_title));
        scrollToEnd(grid);
        waitFor("the second page", () -> adapter.getData().size() > 20);
        scrollToEnd(grid);
        assertEquals(21, adapter.getData().size());
        // Row 20 is the only album on page two, and tapping it opens that album.
        row(grid, 20).performClick();
        assertEquals("运动节拍 20", started("AlbumFragment").<Album>getParcelable("album").getAlbumTitle());

        GenericActivity recommended = open("RecommendAlbumFragment", null);
        RecyclerView grid2 = recommended.findViewById(R.id.recommend_album_view);
        BaseQuickAdapter<Album, ?> adapter2 = adapter(grid2);
        waitFor("the recommended albums", () -> adapter2.getData().size() > 0);
        assertEquals("推荐专辑", text(recommended, R.id.top_bar_tv));
        assertEquals(20, adapter2.getData().size()); // of 24 music albums
        advance(20);
        row(grid2, 2).performClick();
        assertEquals("古风纯音乐", started("AlbumFragment").<Album>getParcelable("album").getAlbumTitle());
    }

    @Test
    public void aFailedPageIsAskedAgainFromItsRowAndANetworkChangeAddsNoPage() {
        Album album = this.<SearchAlbumList>fetch(CommonRequest::getSearchedAlbums, "q", "三国演义").getAlbums().get(0);
        // The same failure-and-retry path is run on an album's track list and on a tag's album
        // grid.
        failedPageAskedAgain(open("AlbumFragment", bundle("album", album)).findViewById(R.id.album_view));
        failedPageAskedAgain(open("AlbumListFragment", bundle("album_tag", "运动")).findViewById(R.id.album_list_view));
    }

    @Test
    public void radioScheduleListsTheProgrammesAndATapPlaysTheListenBack() {
        // A radio_count of 1 asks for a single radio, the first in the ranking.
        Radio radio = this.<RadioList>fetch(CommonRequest::getRankRadios, "radio_count", "1").getRadios().get(0);
        GenericActivity screen = open("ScheduleFragment", bundle("radio", radio));
        RecyclerView list = screen.findViewById(R.id.rc_radio);
        // The schedule list holds exactly two programme rows.
        waitFor("the programmes", () -> list.getAdapter().getItemCount() == 2);
        advance(20);
        View second = row(list, 1);
        assertEquals("08:00-10:00 早安珠海", text(list.getChildAt(0), R.id.time) + " " + text(list.getChildAt(0), R.id.title));
        assertEquals("14:00-16:00 午后音乐汇", text(second, R.id.time) + " " + text(second, R.id.title));
        second.performClick();
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        waitFor("the listen-back playing", player::isPlaying);
        // Tapping the second programme plays its listen-back file, the last path MediaHost saw
        // opened.
        assertEquals(base + "/files/media/yueliang.wav", last(MediaHost.opened()));
    }

    @Test
    public void radioScheduleShowsASlotWithoutAProgramme() {
        // The third ranked radio's second slot has no programme. Its title text is empty, so the
        // joined string ends in a bare space after the time.
        Radio radio = this.<RadioList>fetch(CommonRequest::getRankRadios, "radio_count", "3").getRadios().get(2);
        RecyclerView list = open("ScheduleFragment", bundle("radio", radio)).findViewById(R.id.rc_radio);
        waitFor("the programmes", () -> list.getAdapter().getItemCount() == 2);
        advance(20);
        assertEquals("22:00-24:00 ", text(row(list, 1), R.id.time) + " " + text(row(list, 1), R.id.title));
    }

    @Test
    public void mineShowsItsRowsAndLocalMusicOpensTheLocalList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // top_center_tv2 moves the music pager to its second page, which holds the mine list.
        main.findViewById(R.id.top_center_tv2).performClick();
        advance(20);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.music_view_pager)).getCurrentItem());
        AdapterView<?> rows = main.findViewById(R.id.mine_view);
        List<String> shown = texts(rows, R.id.item_mine_tv);
        assertEquals(5, shown.size());
        // The local-music row shows the number of songs on the host in brackets, six here.
        assertEquals("本地音乐(6)", shown.get(2));
        assertTrue(shown.toString(), shown.get(0).startsWith("最近播放") && shown.get(4).startsWith("收藏的专辑"));
        tap(rows, 2);
        // Local music opens without bundle_data.
        assertEquals(null, started("LocalMusicFragment"));
    }

    @Test
    public void localMusicPlaysATapMarksItAndKeepsTheHeartInThePlayersDatabase() {
        GenericActivity screen = open("LocalMusicFragment", null);
        RecyclerView list = screen.findViewById(R.id.local_music_rc);
        advance(20);
        assertEquals("本地音乐", text(screen, R.id.top_bar_tv));
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("1 小星星 童声合唱团", text(list.getChildAt(0), R.id.tv_music_num) + " "
                + text(list.getChildAt(0), R.id.tv_music_name) + " " + text(list.getChildAt(0), R.id.tv_music_artist));
        // Tapping row 1 plays the second song. Only that row's title turns colorPrimaryDark, and
        // row 0 keeps text_black.
        row(list, 1).performClick();
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        waitFor("the song playing", player::isPlaying);
        assertEquals("两只老虎", player.getCurrentPlayMusic().getTitle());
        assertTrue(last(MediaHost.opened()).endsWith("/media/liangzhilaohu.wav"));
        advance(20);
        assertEquals(color(R.color.colorPrimaryDark), titleColor(list, 1));
        assertEquals(color(R.color.text_black), titleColor(list, 0));

        // The heart stores the song as collected in the player's database. A newly opened screen
        // reads it back with the collected icon, and a second tap removes it again.
        heart(list, 0).performClick();
        assertEquals(1, player.getCollectCount());
        assertEquals("小星星", player.findCollectedMusic(0).get(0).getTitle());
        RecyclerView again = open("LocalMusicFragment", null).findViewById(R.id.local_music_rc);
        advance(20);
        assertTrue(((Music) adapter(again).getData().get(0)).isCollect());
        assertEquals(R.mipmap.ic_collected, shadowOf(heart(again, 0).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_uncollected, shadowOf(heart(again, 1).getDrawable()).getCreatedFromResId());
        heart(again, 0).performClick();
        assertEquals(0, player.getCollectCount());
    }

    @Test
    public void playerScreenShowsTheSongAndItsButtonsSeekBarsAndModeWork() {
        // A phone song is playing before the player screen opens, so the screen has a current song
        // to show.
        JL_MediaPlayer player = playPhoneSong();
        GenericActivity screen = open("MusicDetailFragment", null);
        advance(20);
        // The end position shows the song's 10 s length as 00:10.
        assertEquals("小星星 童声合唱团 00:10", text(screen, R.id.tv_music_title) + " "
                + text(screen, R.id.tv_music_artist) + " " + text(screen, R.id.tv_music_end_position));
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_ablum_cover)).getDrawable());
        ImageView playPause = screen.findViewById(R.id.iv_music_play_Pause);
        // Each click toggles between playing and paused, and the button then shows the icon for
        // the opposite action.
        playPause.performClick();
        advance(20);
        assertFalse(player.isPlaying());
        assertEquals(R.mipmap.ic_music_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        advance(20);
        assertTrue(player.isPlaying());
        assertEquals(R.mipmap.ic_music_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.iv_music_play_next).performClick();
        advance(20);
        assertEquals("两只老虎", text(screen, R.id.tv_music_title));
        screen.findViewById(R.id.iv_music_play_prev).performClick();
        advance(20);
        assertEquals("小星星", text(screen, R.id.tv_music_title));

        View bar = screen.findViewById(R.id.music_seek_bar);
        // A touch down and up at half the bar's width seeks to half of the 10 s song, that is 5000
        // ms within 200 ms, shown as 00:05.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
        advance(20);
        assertTrue(String.valueOf(player.getCurrentPosition()), Math.abs(player.getCurrentPosition() - 5000) < 200);
        assertEquals("00:05", text(screen, R.id.tv_music_start_position));

        SeekBar volume = screen.findViewById(R.id.voice_seek_bar);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The volume bar's range is the music stream's maximum, and setting its progress to 3 sets
        // the stream volume to 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        JL_PlayMode before = player.getCurrentPlayMode();
        screen.findViewById(R.id.iv_play_mode).performClick();
        advance(20);
        JL_PlayMode chosen = player.getCurrentPlayMode();
        // One click moves to a different play mode and stores its value under media_play_mode.
        assertNotEquals(before, chosen);
        assertEquals(chosen.getValue(), PreferencesHelper.getSharedPreferences(app).getInt("media_play_mode", 0));
        // The player's mode is set back by hand. Opening the screen again brings back the stored
        // mode, which shows that the screen applies the saved preference when it opens.
        player.setPlayMode(before);
        open("MusicDetailFragment", null);
        advance(20);
        assertEquals(chosen, player.getCurrentPlayMode());
    }

    @Test
    public void playerScreenShowsTheDefaultCoverWhenTheSongsFileIsGone() {
        String path = playPhoneSong().getCurrentPlayMusic().getUrl();
        // the file is deleted while it plays: the platform's retriever cannot open it
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException(path + " does not exist"));
        ImageView cover = open("MusicDetailFragment", null).findViewById(R.id.iv_ablum_cover);
        advance(20);
        // When the retriever cannot open the file, the cover falls back to a bitmap made from
        // bg_default_short.
        assertEquals(R.mipmap.bg_default_short, shadowOf(((BitmapDrawable) cover.getDrawable()).getBitmap()).getCreatedFromResId());
    }

    // ---- helpers ----

    /**
     * A list with its first page shown: a network-mode change (MainActivity's broadcast) adds no
     * page; the next page, asked while the catalogue is out of reach, fails on the load-more row,
     * and a tap on that row asks for the same page again.
     */
    private void failedPageAskedAgain(RecyclerView list) {
        BaseQuickAdapter<?, ?> adapter = adapter(list);
        waitFor("the first page", () -> adapter.getData().size() > 0);
        // Sends the network-mode change the way MainActivity broadcasts it; the list must not add
        // a page in response.
        app.sendBroadcast(new Intent(Actions.ACTION_CHANGE_NETWORK_MODE));
        idle();
        fetch(CommonRequest::getRankRadios, "radio_count", "1"); // the catalogue has answered what came before
        // Still 20 rows after the broadcast means the change added no page.
        assertEquals(20, adapter.getData().size());
        // Clearing StandInServer.SETTING leaves the catalogue out of reach, so the next page
        // request fails.
        System.clearProperty(StandInServer.SETTING);
        try {
            scrollToEnd(list);
            waitFor("the failed page", () -> "加载失败，请点我重试".equals(((TextView) row(list, 20)).getText().toString()));
        } finally {
            StandInServer.start();
        }
        // Row 20 is the load-more row showing the failure text; a tap on it asks for the same
        // page, which now arrives with one more item.
        row(list, 20).performClick();
        advance(20);
        waitFor("the page asked again", () -> adapter.getData().size() > 20);
        assertEquals(21, adapter.getData().size());
    }

    /** GenericActivity started as the sending screens start it. */
    private GenericActivity open(String fragmentTag, Bundle bundle) {
        // Builds the intent as the sending screens do; bundle_data is added only when a bundle is
        // given.
        Intent intent = new Intent(app, GenericActivity.class).putExtra("fragment_tag", fragmentTag);
        if (bundle != null) intent.putExtra("bundle_data", bundle);
        return Robolectric.buildActivity(GenericActivity.class, intent).setup().get();
    }

    private static Bundle bundle(String key, Object value) {
        Bundle b = new Bundle();
        // A String goes in with putString and anything else is cast to Parcelable, so any other
        // type fails with ClassCastException.
        if (value instanceof String) b.putString(key, (String) value);
        else b.putParcelable(key, (Parcelable) value);
        return b;
    }

    /** The screen a tap started: GenericActivity with this fragment_tag; its bundle_data. */
    private Bundle started(String fragmentTag) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // start. getBundleExtra gives null when no bundle_data was put.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GenericActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fragmentTag, intent.getStringExtra("fragment_tag"));
        return intent.getBundleExtra("bundle_data");
    }

    /** One answer of the Ximalaya stand-in. */
    private static <T> T fetch(BiConsumer<Map<String, String>, IDataCallBack<T>> request, String key, String value) {
        // Sends one request with a single parameter and waits for a non-null success answer; an
        // error answer throws an AssertionError from inside the callback.
        final AtomicReference<T> got = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        request.accept(params, new IDataCallBack<T>() {
            @Override
            public void onSuccess(T t) {
                got.set(t);
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        waitFor("the catalogue's answer", () -> got.get() != null);
        return got.get();
    }

    /**
     * Unchecked cast: the caller's type argument must match the items the list's adapter actually
     * holds.
     */
    @SuppressWarnings("unchecked")
    private static <T> BaseQuickAdapter<T, ?> adapter(RecyclerView list) {
        return (BaseQuickAdapter<T, ?>) list.getAdapter();
    }

    /** The row at a position, scrolled into view (a layout pass binds it). */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition only requests the scroll. The 20 ms advance runs the layout pass that
        // binds the row, so the view holder lookup finds it.
        list.scrollToPosition(position);
        advance(20);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Brings the last row (the load-more row) into view, which asks for the next page. */
    private static void scrollToEnd(RecyclerView list) {
        // The last position is the load-more row, whose binding asks for the next page.
        row(list, list.getAdapter().getItemCount() - 1);
    }

    private static void tap(AdapterView<?> view, int position) {
        // Passes the adapter's item id for that position, as a real tap on the item would.
        view.performItemClick(view.getChildAt(position), position, view.getAdapter().getItemId(position));
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The event is placed at the view's vertical centre, with the same timestamp used as both
        // the down time and the event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    private static ImageView heart(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.music_state_iv);
    }

    private static int titleColor(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_music_name)).getCurrentTextColor();
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    private static String text(Object parent, int id) {
        // The parent may be a View or an Activity; anything else fails the cast.
        View v = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The text of the view id in each shown item of an AdapterView. */
    private static List<String> texts(AdapterView<?> view, int id) {
        List<String> out = new ArrayList<>();
        // Only the children currently laid out are read, so items scrolled out of view are left
        // out.
        for (int i = 0; i < view.getChildCount(); i++) out.add(text(view.getChildAt(i), id));
        return out;
    }

    private static String last(List<String> list) {
        // Throws on an empty list, so a call implies at least one entry was recorded.
        return list.get(list.size() - 1);
    }
}
