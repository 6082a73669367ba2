/*
 * Drives voice requests from the speaker through MainActivity and checks what the app records,
 * plays and sends back. Most tests launch with the remembered speaker, speak through it and then
 * poll records(), commands() and the player with waitFor. Two tests work without the activity: one
 * uses a bare SpeexHandler, and the other uses only the player and the wake word. The song tests
 * rely on the test server's media files and replies.
 */
package com.jieli.smartbox;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.smartbox.R;
import com.jieli.smartbox.task.SpeexHandler;
import com.jieli.smartbox.ui.MainActivity;
import com.jieli.smartbox.util.AppUtil;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import standin.speech.SpeechChannel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The voice requests through MainActivity (from the launcher) and the app's assistant and player, the speaker connected. */
public class VoiceTest extends AppTestBase {
    /**
     * Returns the position, and fails the test with the whole list shown when the item is absent,
     * so order checks never compare against -1.
     */
    private static int indexOf(List<String> list, String item) {
        int i = list.indexOf(item);
        assertTrue(item + " in " + list, i >= 0);
        return i;
    }

    @Test
    public void aVoiceRequestIsAnsweredAndItsSongsPlayAtSpeechEnd() {
        launchWithSpeaker();
        speaker.speak("播放小星星");
        // The assistant's reply is one type-1 record, with its lines joined by newlines.
        String answer = "1 播放音乐\n搜索词:小星星 \n为你找到:小星星";
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        // DeepBrain answers the same words with the same song (its own record): two song lists
        waitFor("the answer and the songs", () -> records().contains(answer)
                && records().lastIndexOf("2 [小星星]") > records().indexOf("2 [小星星]") && player.isPlaying());
        // The player ends on the song the request named.
        assertEquals("小星星", player.getCurrentMusicName());
        // The user's words are recorded before the answer.
        assertTrue(indexOf(records(), "0 播放小星星") < indexOf(records(), answer));
        assertTrue(records().lastIndexOf("2 [小星星]") > indexOf(records(), answer));
        // indexOf fails unless the speaker received A2 at some point.
        indexOf(commands(), "A2");
    }

    @Test
    public void silenceGetsTheApologyAndPlaybackResumesAfterIt() {
        launchWithSpeaker();
        JL_MediaPlayer player = playPhoneSong();
        speaker.pressAiKeyAndSaySilence();
        waitFor("the apology", () -> records().contains("1 没有检测到声音"));
        // The song is stopped while the apology is given.
        assertFalse(player.isPlaying());
        indexOf(commands(), "A2");
        // Each poll moves the looper clock on by 100 ms, so delayed resume work comes due.
        waitFor("playback resumed after the apology", () -> {
            advance(100);
            return player.isPlaying();
        });
    }

    @Test
    public void aPressWithNoSpeechGetsTheNotHeardReply() {
        launchWithSpeaker();
        // An empty utterance still makes a request, answered by a record, and A2 is still sent.
        speaker.speak("");
        waitFor("the reply", () -> records().contains("1 对不起，宝宝没听清哦~"));
        waitFor("0xA2", () -> commands().contains("A2"));
    }

    @Test
    public void cancelDropsTheSpeechAndResumesPlayback() throws InterruptedException {
        // The activity's own SpeexHandler is read by reflection so its saving state can be
        // watched.
        SpeexHandler speex = ReflectionHelpers.getField(this.<MainActivity>launchWithSpeaker().get(), "mSpeexHandler");
        JL_MediaPlayer player = playPhoneSong();
        speaker.speak("播放两只老虎");
        // Saving has begun, which means the speech reached the handler, and the song is paused by
        // then.
        waitFor("the speech being saved", speex::isSaveFile);
        assertFalse(player.isPlaying());
        speaker.cancel();
        waitFor("playback resumed", player::isPlaying);
        assertFalse(speex.isSaveFile());
        // Waits one real second after the cancel, so a late answer would have time to show up as a
        // record or as A2.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
        assertEquals("[]", records().toString());
        assertFalse(commands().contains("A2"));
    }

    /** 0xA3 right after 0xA0, before the recording thread has begun: the recording ends all the same. */
    @Test
    public void aCancelRightAfterTheStartEndsTheRecording() throws InterruptedException {
        // A handler with no activity calls startFileThread and then cancelSaveFile at once, before
        // the thread has surely begun.
        SpeexHandler speex = new SpeexHandler();
        speex.startFileThread();
        speex.cancelSaveFile();
        // Half a second gives the thread time to start and see the cancel; saving must be off
        // after it.
        Thread.sleep(500);
        assertFalse(speex.isSaveFile());
    }

    @Test
    public void theWakeWordPausesPlaybackAndPlaysTheWakeUpReply() {
        // There is no launch here, so the wake word reaches the app through the speech channel
        // with only the player running.
        JL_MediaPlayer player = playPhoneSong();
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Collects every byte any AudioTrack writes; the listener runs on the writer's thread,
        // hence the lock on written.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (AudioTrack track, byte[] data, AudioFormat format) -> {
            synchronized (written) {
                written.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            SpeechChannel.say("小杰小杰");
            byte[] reply = AppUtil.getFromRaw(app, R.raw.wakeup_reply);
            // The track must receive the raw resource minus its first 44 bytes, exactly and in
            // order.
            waitFor("the wake-up reply", () -> written.size() >= reply.length - 44);
            assertArrayEquals(Arrays.copyOfRange(reply, 44, reply.length), written.toByteArray());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        assertFalse(player.isPlaying());
        // The wake word is recorded as the user's record and the reply 在 as the assistant's.
        assertEquals("[0 小杰小杰, 1 在]", records().toString());
    }

    @Test
    public void deepBrainPlaysTheSongsItFindsAndSpeaksItsOtherReplies() {
        launchWithSpeaker();
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        speaker.speak("我想听两只老虎");
        waitFor("the song list", () -> records().contains("2 [两只老虎]") && player.isPlaying());
        // The playing URL is the server base plus the file path, so the song came from the server.
        assertEquals(base + "/files/media/liangzhilaohu.wav", player.getCurrentMusicUrl());
        indexOf(records(), "1 我要唱两只老虎这首歌了");
        // A request with no song gets a spoken reply record instead of a list.
        speaker.speak("今天吃什么");
        waitFor("the spoken reply", () -> records().contains("1 我听到了：今天吃什么"));
    }

    /** The view showing the text under root. */
    private static View withText(View root, String text) {
        // Searches depth-first: a TextView whose whole text equals the string, else the first
        // match among the children in order, else null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The speech tab (the centre button) shows the conversation; a long song list expands; a tapped song plays. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void theSpeechTabShowsTheConversationASongListExpandsAndATappedSongPlays() {
        MainActivity main = this.<MainActivity>launchWithSpeaker().get();
        // Switches to the speech tab with a touch press on the centre button.
        press(main.findViewById(R.id.bottom_center));
        View list = main.findViewById(R.id.speech_record);
        String words = "我想听儿歌精选经典老歌古风纯音乐动感节拍";
        speaker.speak(words);
        // Each poll moves the clock on by 100 ms, so the records arrive and are laid out in the
        // list.
        waitFor("the conversation", () -> {
            advance(100);
            return texts(list).contains("对不起，宝宝听不清楚你说什么") && texts(list).contains("这首歌了");
        });
        // Six titles show before 展开; after expanding, the list shows eight, the last two being
        // 晨跑节拍 and 游戏关卡.
        String six = " 小星星 两只老虎 月亮代表我的心 茉莉花 春江花月夜 高山流水";
        // DeepBrain's song list and the not-understood reply come in either order: the list's end stands for the text after
        String shown = texts(list) + " ";
        assertTrue(shown, shown.startsWith(" " + words + " ") && shown.contains(six + " 展开 "));
        withText(list, "展开").performClick();
        idle();
        shown = texts(list) + " ";
        assertTrue(shown, shown.contains(six + " 晨跑节拍 游戏关卡 收起 "));
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        waitFor("the answer's song playing", player::isPlaying);
        // Picks a song other than the one playing, so the tap must change the track.
        String song = "春江花月夜".equals(player.getCurrentMusicName()) ? "高山流水" : "春江花月夜";
        withText(list, song).performClick();
        waitFor("the tapped song playing", () -> player.isPlaying() && song.equals(player.getCurrentMusicName()));
        // The tapped song's title is shown in red.
        assertEquals(Color.RED, ((TextView) withText(list, song)).getCurrentTextColor());
    }
}
