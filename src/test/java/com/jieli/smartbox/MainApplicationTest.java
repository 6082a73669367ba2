/*
 * Checks that init() on a running app reuses its assistant and sends no second bind broadcast. It
 * then checks that release() clears the handler, manager and player, and that init() after release
 * builds a new handler and binds the player again.
 */
package com.jieli.smartbox;

import com.jieli.jl_ai.SpeechAiManager;
import com.jieli.smartbox.util.Actions;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** init() again and release(). */
public class MainApplicationTest extends AppTestBase {

    @Test
    public void initAgainKeepsTheAssistantAndReleaseDropsIt() {
        SpeechAiHandler handler = app.getSpeechAiHandler();
        SpeechAiManager manager = app.getSpeechAiManager();
        app.init();
        advance(100);
        assertSame(handler, app.getSpeechAiHandler());
        assertSame(manager, app.getSpeechAiManager());
        // The one bind broadcast is the one from startApp, so the second init added none.
        assertEquals(1, Collections.frequency(broadcasts, Actions.ACTION_BIND_MUSIC_SERVICE));
        app.release();
        assertNull(app.getSpeechAiHandler());
        assertNull(app.getSpeechAiManager());
        assertNull(app.getJL_MusicPlayer());
        app.init();
        // A count of 2 means this init sent a bind of its own.
        waitFor("the player bound again", () -> Collections.frequency(broadcasts, Actions.ACTION_BIND_MUSIC_SERVICE) == 2);
        assertNotSame(handler, app.getSpeechAiHandler());
    }
}
