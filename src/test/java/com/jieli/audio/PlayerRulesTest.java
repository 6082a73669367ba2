package com.jieli.audio;

import static com.jieli.smartbox.AppTestBase.advance;
import static com.jieli.smartbox.AppTestBase.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jieli.audio.media_player.Music;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The failure path the play jobs rest on: a source that cannot be prepared. */
public class PlayerRulesTest extends PlayerTestBase {

    @Test
    public void unpreparableSourceReportsAnErrorAndPlaysTheNextTrack() {
        List<Music> songs = player.getPhoneMusicList();
        Music missing = new Music(100, "gone", "", 10000, 0, "", "/nowhere/gone.wav", null, 0);
        // a local file gone from the list: reached at the end of the track before it
        player.setData(Arrays.asList(songs.get(3), missing, songs.get(0)));
        player.play(0);
        idle();
        heard.clear();
        advance(10000);
        assertEquals(Arrays.asList("error:61129", "changed:小星星", "play"), heard);
        assertEquals(2, player.getCurrentMusicIndex());
        // a stream that never answers: given up by the player's 10 s watchdog
        player.setData(Arrays.asList(online(200, "media/none.wav"), songs.get(3)));
        heard.clear();
        player.play(0);
        advance(10000);
        assertEquals(Arrays.asList("error:61129", "changed:茉莉花", "play"), heard);
        assertTrue(player.isPlaying());
        assertEquals(1, player.getCurrentMusicIndex());
    }
}
