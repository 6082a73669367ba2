package com.jieli.smartbox;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.jieli.jl_ai.SpeechAiManager;
import com.jieli.smartbox.util.Actions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** init() again, release(), and the activity tracking the screens rely on. */
public class MainApplicationTest extends AppTestBase {

    @Test
    public void initAgainKeepsTheAssistantAndReleaseDropsIt() {
        SpeechAiHandler handler = app.getSpeechAiHandler();
        SpeechAiManager manager = app.getSpeechAiManager();
        app.init();
        advance(100);
        assertSame(handler, app.getSpeechAiHandler());
        assertSame(manager, app.getSpeechAiManager());
        assertEquals(1, Collections.frequency(broadcasts, Actions.ACTION_BIND_MUSIC_SERVICE));
        app.release();
        assertNull(app.getSpeechAiHandler());
        assertNull(app.getSpeechAiManager());
        assertNull(app.getJL_MusicPlayer());
        app.init();
        waitFor("the player bound again", () -> Collections.frequency(broadcasts, Actions.ACTION_BIND_MUSIC_SERVICE) == 2);
        assertNotSame(handler, app.getSpeechAiHandler());
    }

    @Test
    public void theTopActivityIsTheLastOneNotDestroyed() {
        FragmentActivity first = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), app.peekActivity());
        assertNull(app.getTopActivity());
        second.destroy();
        assertSame(first, app.getTopActivity());
    }
}
