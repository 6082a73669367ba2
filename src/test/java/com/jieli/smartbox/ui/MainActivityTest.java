/*
 * Drives MainActivity from the launcher through its tabs, drawer, back handling and network-mode
 * handling, and opens the About screen from the drawer. Each test launches a fresh MainActivity
 * through AppTestBase and acts on views by id. It then lets the main looper run with idle, advance
 * or frames. Finally it checks the visible fragment, the collected texts, the latest toast, the
 * broadcasts sent or the next started activity.
 */
package com.jieli.smartbox.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.jieli.smartbox.AppTestBase;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.dialog.NotifyDialog;
import com.jieli.smartbox.ui.entertainment.MusicFragment;
import com.jieli.smartbox.ui.skills.SkillsFragment;
import com.jieli.smartbox.ui.speech.SpeechFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main shell, About and the skills screen, from the launcher. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void musicTabFirstThenSkillsCentreButtonOpensSpeechDrawerAndBackTwiceExits() {
        MainActivity main = this.<MainActivity>launch().get();
        FragmentManager fm = main.getSupportFragmentManager();
        // At launch the music fragment is both present and visible, so it is the tab shown first.
        assertTrue(fm.findFragmentByTag("music") instanceof MusicFragment && fm.findFragmentByTag("music").isVisible());
        main.findViewById(R.id.tab_skill).performClick();
        idle();
        assertTrue(fm.findFragmentByTag("skills") instanceof SkillsFragment && fm.findFragmentByTag("skills").isVisible());
        assertFalse(fm.findFragmentByTag("music").isVisible());
        assertEquals(" 技能", texts(main.findViewById(R.id.top_center_tv)));
        press(main.findViewById(R.id.bottom_center));
        assertTrue(fm.findFragmentByTag("speech") instanceof SpeechFragment && fm.findFragmentByTag("speech").isVisible());
        assertEquals(" 对话记录", texts(main.findViewById(R.id.top_center_tv)));
        main.findViewById(R.id.top_left_view).performClick();
        // Lets 600 ms of frames run so the drawer's opening can finish before isDrawerOpen is
        // checked.
        frames(main, 600);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(" 连接设备 关于", texts(main.findViewById(R.id.nav_view)));

        // The first back press only shows the double-tap toast and keeps the activity. The second
        // press, with no idle in between, finishes it.
        main.onBackPressed();
        idle();
        assertEquals(app.getString(R.string.double_tap_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void noNetworkShowsTheDialogAndMobileNetworkTheToast() {
        MainActivity main = this.<MainActivity>launch().get();
        // 1026 is the mode read at launch; after the two changes below it must read 1024.
        assertEquals(1026, app.getNetworkMode());
        // Reporting no connection (-1) brings up the network dialog. Switching to TYPE_MOBILE then
        // closes the dialog and shows the mobile-network toast instead.
        network(-1);
        idle();
        NotifyDialog dialog = shown(main, "open_network_dialog");
        assertEquals(app.getString(R.string.none_network_tip), texts(dialog.getDialog().findViewById(R.id.tv_notify_content)).trim());
        network(ConnectivityManager.TYPE_MOBILE);
        idle();
        assertNull(shown(main, "open_network_dialog"));
        assertEquals(app.getString(R.string.mobile_network_tip), ShadowToast.getTextOfLatestToast());
        List<String> modes = new ArrayList<>();
        // Counts every change_network_mode broadcast sent so far; three are expected in all by
        // this point.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.jieli.aimate.change_network_mode".equals(i.getAction())) modes.add(i.getAction());
        }
        assertEquals(3, modes.size());
        assertEquals(1024, app.getNetworkMode());
    }

    @Test
    public void aboutFromTheDrawerShowsTheVersion() {
        MainActivity main = this.<MainActivity>launch().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.about, 0);
        // openNext gives the GenericActivity that the drawer's About item started; its root holds
        // the title and the version text.
        GenericActivity about = this.<GenericActivity>openNext().get();
        assertEquals(" 关于 V1.0.0", texts(about.findViewById(R.id.generic_root)));
    }

    @Test
    public void aClosedAboutScreenNoLongerHearsThePlayer() {
        MainActivity main = this.<MainActivity>launch().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.about, 0);
        ActivityController<GenericActivity> about = openNext();
        about.get().onBackPressed();
        about.pause().stop().destroy();
        // Reads the player's private callback list by reflection, to check that the destroyed
        // About screen's mediaPlayerCallback is no longer in it.
        List<?> callbacks = ReflectionHelpers.getField(app.getJL_MusicPlayer(), "musicPlayerCallbackList");
        assertFalse(callbacks.contains(ReflectionHelpers.getField(about.get(), "mediaPlayerCallback")));
    }

    /**
     * The h2000dp qualifier gives a tall screen so that the whole tip list can be laid out before
     * its texts are collected.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void theSkillsTabShowsExamplePhrasesForEachSkill() {
        MainActivity main = this.<MainActivity>launch().get();
        main.findViewById(R.id.tab_skill).performClick();
        idle();
        assertEquals(" 闹钟 五分钟后提醒我起床 天气 今天天气怎么样 明天下雨吗 备忘录 记一下，明天是我妈的生日 出行 现在回公司的路况怎么样"
                        + " 时间 现在几点了 听声音 下雨的声音是怎么样的 翻译 苹果英语怎么说 播放控制 声音大一点 计算 3加5等于几"
                        + " 百科 比特币是什么 音乐 播放张学友的歌 笑话 讲个笑话 电台 我想听珠海的电台",
                texts(main.findViewById(R.id.skill_tip_view)));
    }
}
