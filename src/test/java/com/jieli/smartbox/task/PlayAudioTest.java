/*
 * Plays two byte arrays through PlayAudio and compares the listener calls heard for each. The
 * first array is the wake-up reply raw resource, read into bytes; the second is plain text that is
 * not a WAV.
 */
package com.jieli.smartbox.task;

import android.app.Application;

import com.jieli.smartbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jieli.smartbox.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayAudioTest {

    /** Plays the sound and returns what the listener heard once it ended. */
    private static List<String> play(byte[] sound) {
        final List<String> heard = new ArrayList<>();
        new PlayAudio(sound, new PlayAudioListener() {
            @Override
            public void playAudioComplete() {
                heard.add("complete");
            }

            @Override
            public void playAudioError(int what, String extra) {
                heard.add("error");
            }

            @Override
            public void playAudioStart() {
                heard.add("start");
            }
        }).start();
        // Only a final callback, complete or error, ends the wait; start alone does not.
        waitFor("the end", () -> heard.contains("complete") || heard.contains("error"));
        return heard;
    }

    @Test
    public void playsTheWakeUpReplyOnceAndRefusesWhatIsNotAWav() throws Exception {
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.wakeup_reply)) {
            byte[] b = new byte[4096];
            // Copies the resource in 4 KB chunks; only a positive read count continues, so the
            // loop ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) wav.write(b, 0, n);
        }
        assertEquals(Arrays.asList("start", "complete"), play(wav.toByteArray()));
        // For bytes that are not a WAV, only error is expected, with no start before it.
        assertEquals(Arrays.asList("error"), play("not a sound".getBytes()));
    }
}
