/*
 * Drives JL_MediaPlayer as the app does and checks three things: the callback events recorded in
 * heard, the sources MediaHost saw opened, and the player's index and duration. idle() runs queued
 * main-thread work, advance() moves the clock by a track's length to reach its end, and waitFor
 * covers work on background threads such as playlist fetches and the caching proxy. Online cases
 * are served by StandInServer, including a path whose first fetch fails and a handler that blocks
 * until the test lets it answer.
 */
package com.jieli.audio;

import static com.jieli.smartbox.AppTestBase.advance;
import static com.jieli.smartbox.AppTestBase.idle;
import static com.jieli.smartbox.AppTestBase.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;

import com.jieli.audio.media_player.ActionBroadcastReceiver;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.audio.media_player.Music;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.host.MediaHost;
import standin.server.StandInServer;

/** The player's jobs, through JL_MediaPlayer as the app calls it. */
public class PlayerJobsTest extends PlayerTestBase {

    @Test
    public void playLocalFileWritesHistory() {
        // Index 3 is the 10-second track titled 茉莉花.
        Music moli = phoneSongs().get(3);
        assertTrue(player.play(moli));
        idle();
        assertEquals(Arrays.asList("changed:茉莉花", "play"), heard);
        assertTrue(player.isPlaying());
        assertEquals(10000, player.getDuration());
        assertEquals("茉莉花", player.findHistoryMusic(0).get(0).getTitle());
    }

    @Test
    public void untitledTrackPlayedAgainKeepsOneHistoryRow() {
        Music song = phoneSongs().get(0);
        // With no title, the history must still match the song to a single row on the second play.
        song.setTitle(null);
        for (int i = 0; i < 2; i++) {
            assertTrue(player.play(song));
            idle();
        }
        assertEquals(1, player.getHistoryCount());
    }

    /** The play-mode choice at the end of a track (the songs last 10, 11, 12, 10, 11, 12 s). */
    @Test
    public void playModesAtTheEndOfATrack() {
        phoneSongs();
        // For example, SEQUENCE after track 5, the last of six, stops with the index left at 5,
        // while ALL_LOOP after track 5 wraps to 0 and ONE_LOOP reopens track 2.
        int[][] cases = { // mode, track played, track after it ends (-1: stopped)
                {JL_PlayMode.ONE_LOOP.getValue(), 2, 2},
                {JL_PlayMode.SEQUENCE.getValue(), 1, 2},
                {JL_PlayMode.SEQUENCE.getValue(), 5, -1},
                {JL_PlayMode.ALL_LOOP.getValue(), 5, 0},
                {JL_PlayMode.NONE.getValue(), 1, -1}};
        for (int[] c : cases) {
            player.setPlayMode(JL_PlayMode.getPlayMode(c[0]));
            player.play(c[1]);
            idle();
            // Counted before the track ends, so a following track shows as exactly one more opened
            // source and a stop shows as none.
            int opened = MediaHost.opened().size();
            // Moves the clock by exactly the current track's length to bring it to its end.
            advance(player.getDuration());
            String what = JL_PlayMode.getPlayMode(c[0]) + " after " + c[1];
            assertEquals(what, c[2] >= 0, player.isPlaying());
            // When playback stops, the index stays on the track that ended.
            assertEquals(what, c[2] >= 0 ? c[2] : c[1], player.getCurrentMusicIndex());
            assertEquals(what, c[2] >= 0 ? opened + 1 : opened, MediaHost.opened().size());
        }
        player.setPlayMode(JL_PlayMode.ALL_RANDOM);
        player.play(4);
        idle();
        // Track 4 lasts 11 s, so this reaches its end, and a random successor other than 4 must be
        // playing.
        advance(11000);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentMusicIndex() != 4);
    }

    @Test
    public void m3u8EntriesPlayInTurnAfterAFailedFetchIsRetried() {
        // The nanoTime query makes the playlist URL different on every run.
        String list = StandInServer.start() + "/fail-once/stream/songs.m3u8?t=" + System.nanoTime();
        String base = StandInServer.start() + "/files/media/";
        assertTrue(player.play(online(9, list)));
        // Reaching "play" means the retried fetch succeeded and the first entry was opened.
        waitFor("the first entry playing", () -> heard.contains("play"));
        assertEquals(Arrays.asList(base + "moli.wav"), MediaHost.opened());
        // The first entry lasts 10 s, and its end must open the second entry.
        advance(10000);
        waitFor("the second entry", () -> MediaHost.opened().size() == 2);
        idle();
        assertEquals(base + "gaoshan.wav", MediaHost.opened().get(1));
        assertTrue(player.isPlaying());
        assertEquals(12000, player.getDuration());
    }

    /** Released while a playlist is being fetched: the fetch ends, starting nothing, and the media player is released. */
    @Test
    public void releaseEndsThePlaylistFetchAndTheMediaPlayer() throws Exception {
        // asked signals that the fetch reached the server; answer holds the server's reply back
        // until the player has been released.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        StandInServer.handle("/slow/", exchange -> {
            asked.countDown();
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            StandInServer.send(exchange, 200, "audio/x-mpegurl",
                    Files.readAllBytes(new File(StandInServer.DATA, "stream/songs.m3u8").toPath()));
        });
        assertTrue(player.play(online(9, StandInServer.start() + "/slow/stream/songs.m3u8")));
        // Read before release, so the test still holds the fetch thread and the media player
        // afterwards.
        Thread parser = ReflectionHelpers.getField(player, "mParseM3U8");
        MediaPlayer media = ReflectionHelpers.getField(player, "mMediaPlayer");
        // Release happens only once the fetch is known to be in flight.
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        player.release();
        // Lets the server reply after the release, so the fetch thread receives a playlist it must
        // not start.
        answer.countDown();
        // Waits up to 5 s for the fetch thread to end before checking that nothing was opened.
        parser.join(5000);
        assertEquals(Collections.emptyList(), MediaHost.opened());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
        player.release(); // a second release is harmless
    }

    @Test
    public void mediaButtons() {
        phoneSongs();
        // No idle here, because press idles after each key event.
        player.play(0);
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, player.getCurrentMusicIndex());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, player.getCurrentMusicIndex());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS); // the first wraps to the last
        assertEquals(5, player.getCurrentMusicIndex());
        // The headset hook toggles playback: the first press pauses and the second resumes.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(player.isPlaying());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(player.isPlaying());
        assertTrue(heard.contains("pause"));
    }

    private void press(int key) {
        // A button press is a down event and then an up event, each sent to
        // ActionBroadcastReceiver and handled by the idle that follows it.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, ActionBroadcastReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
            idle();
        }
    }

    /** First play fills the cache; an unfinished cache file is resumed; then the cache alone serves. */
    @Test
    public void cachingProxy() throws Exception {
        player.setOpenProxy(true);
        Music song = online(11, "media/moli.wav");
        byte[] wav = Files.readAllBytes(new File(StandInServer.DATA, "media/moli.wav").toPath());
        // The cache directory sits under external storage, in a folder named after the app's
        // label.
        File dir = new File(Environment.getExternalStorageDirectory(),
                app.getApplicationInfo().loadLabel(app.getPackageManager()) + "/MusicCache");
        for (int play = 0; play < 3; play++) {
            if (play == 1) { // leave the cache file unfinished
                File cache = dir.listFiles()[0];
                try (RandomAccessFile f = new RandomAccessFile(cache, "rw")) {
                    // Cutting off 100000 bytes makes the proxy fetch the rest and complete the
                    // file on the second play.
                    f.setLength(cache.length() - 100000);
                }
            }
            // On the third play the server is stopped, so only the cached file can serve the song.
            if (play == 2) StandInServer.stop();
            // Cleared so that waitFor sees this round's "play" and not the last one's.
            heard.clear();
            assertTrue(player.play(song));
            waitFor("the song playing", () -> heard.contains("play"));
            assertEquals(10000, player.getDuration());
            // opened() keeps growing across rounds, so the entry at index play is this round's
            // source.
            assertTrue(MediaHost.opened().get(play).startsWith("http://127.0.0.1:"));
            File[] cached = dir.listFiles();
            assertEquals(1, cached.length);
            byte[] bytes = Files.readAllBytes(cached[0].toPath());
            // The cache file must end with the exact WAV bytes.
            assertArrayEquals(wav, Arrays.copyOfRange(bytes, bytes.length - wav.length, bytes.length));
            // The cache file must begin with a Content-Length line giving the WAV's size.
            assertTrue(new String(bytes, 0, 100, "UTF-8").startsWith("Content-Length: " + wav.length + "\n"));
        }
        StandInServer.start(); // as it was for the tests after this one
    }
}
