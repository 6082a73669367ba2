/*
 * Gives each player test a fresh JL_MediaPlayer with a callback that records its events into
 * heard. Before each test, MediaHost and ServiceHost are installed, the player is instantiated and
 * the callback is registered, with idle() letting each asynchronous step finish. After each test,
 * the player is released and its static field is cleared so the next test builds a new one.
 */
package com.jieli.audio;

import static com.jieli.smartbox.AppTestBase.idle;

import android.app.Application;

import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.host.MediaHost;
import standin.host.ServiceHost;
import standin.server.StandInServer;

/** The host (media store, media info, service binding) and the player as the app gets it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class PlayerTestBase {
    protected Application app;
    protected JL_MediaPlayer player;
    /** What the registered callback heard: "changed:<title>", "play", "pause", "error:<code>". */
    protected final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startPlayer() {
        app = RuntimeEnvironment.getApplication();
        MediaHost.install();
        ServiceHost.install();
        // The player arrives through a callback, and the idle() after it runs that callback so
        // player is set before use.
        JL_MediaPlayer.instantiate(app, p -> player = p);
        idle();
        player.registerMusicPlayerCallback(new JL_MediaPlayerCallback() {
            @Override
            public void onMusicPlay() {
                heard.add("play");
            }

            @Override
            public void onMusicPause() {
                heard.add("pause");
            }

            @Override
            public void onMusicChanged(Music music) {
                heard.add("changed:" + music.getTitle());
            }

            @Override
            public void onError(int errorCode, String message) {
                heard.add("error:" + errorCode);
            }
        });
        // Drops any events caused by registering, so each test starts with heard empty.
        idle();
        heard.clear();
    }

    @After
    public void dropPlayer() {
        if (player != null) player.release();
        // Clears the static mJLMusicPlayer field that holds the player, so no released player
        // carries over to the next test.
        ReflectionHelpers.setStaticField(JL_MediaPlayer.class, "mJLMusicPlayer", null);
    }

    /** The phone's songs, set as the player's list. */
    protected List<Music> phoneSongs() {
        List<Music> songs = player.getPhoneMusicList();
        // setData makes these songs the list that play(index) and the end-of-track play modes work
        // on.
        player.setData(songs);
        return songs;
    }

    /** An online track served by the stand-in server (path under stubs/data, or a full URL). */
    protected static Music online(long id, String path) {
        // A relative path becomes a StandInServer file URL; a full http URL is used unchanged.
        String url = path.startsWith("http") ? path : StandInServer.fileUrl(path);
        return new Music(id, path, "album", 0, 0, "artist", url, null, 1);
    }
}
