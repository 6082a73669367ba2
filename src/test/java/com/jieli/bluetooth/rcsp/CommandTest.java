/*
 * Exercises commands in both directions over one connected speaker. The app's commands get answers
 * through JL_BluetoothRcspRespond, and a command sent right after construction is queued. Voice
 * frames arrive between the speaker's own A0 and A1 commands. State reports fill DeviceStateInfos,
 * the periodic inquiry runs, and commands can time out or be refused as busy. Respond records what
 * each callback receives, so a test can wait on its fields and then assert.
 */
package com.jieli.bluetooth.rcsp;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;


import java.util.Collections;

import standin.speech.SpeechChannel;

import static com.jieli.smartbox.AppTestBase.advance;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Commands both ways, the device's voice and the state it reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandTest {

    /** Records onRespond. */
    static class Respond extends JL_BluetoothRcspRespond {
        /**
         * Both start at -1 so an unanswered command can be told apart from any real code; volatile
         * because the test reads them while waiting for the answer.
         */
        volatile int ret = -1, status = -1;
        volatile byte[] data;

        @Override
        public void onRespond(int ret, int status) {
            this.status = status;
            this.ret = ret;
        }

        @Override
        public void onRespond(byte[] data) {
            this.data = data;
        }
    }

    @Test
    public void commandGetsTheSpeakersAnswer() {
        Bt bt = new Bt().connected();
        Respond ok = new Respond(), refused = new Respond();
        bt.rcsp.sendCommandToDevice(new byte[]{(byte) 0xA4, 1}, ok);
        bt.rcsp.sendCommandToDevice(new byte[]{0x33}, refused);
        // Both commands are in flight together; the wait ends only when each Respond holds a
        // non-negative ret.
        bt.waitFor("answers", () -> ok.ret >= 0 && refused.ret >= 0);
        assertEquals(0, ok.ret);
        assertEquals(0, ok.status);
        assertEquals(1, refused.ret);
        assertEquals(1, refused.status);
        assertArrayEquals(new byte[]{(byte) 0xA4, 1}, bt.speaker.commandsReceived().get(0));
        // After the speaker receives the 0xA4, 1 command it reports itself locked.
        assertTrue(bt.speaker.isLocked());
    }

    /** As SpeexHandler sends 0xA2: a command right after the instance is made is queued (a race, so ten instances). */
    @Test
    public void commandRightAfterTheInstanceIsMadeIsQueued() {
        for (int i = 0; i < 10; i++) {
            // Reflection reaches the constructor directly, so each pass gets a fresh instance; ten
            // passes give the race several chances to show.
            JL_BluetoothRcsp rcsp = ReflectionHelpers.callConstructor(JL_BluetoothRcsp.class,
                    ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
            // A return of 0 means the command was taken into the queue even this early; a null
            // responder is allowed.
            assertEquals(0, rcsp.sendCommandToDevice(new byte[]{(byte) 0xA2}, null));
        }
    }

    @Test
    public void voiceFramesComeBetweenTheAiKeyAndItsEnd() {
        Bt bt = new Bt().connected();
        SpeechChannel.clear();
        bt.speaker.speak("播放小星星");
        bt.waitFor("command A0 main");
        // Counting happens between the A0 and A1 waits, so 5 * 15 * 70 = 5250 bytes must have
        // arrived before the closing A1 is expected.
        bt.waitFor("5 words of speex frames", () -> bt.voiceBytes == 5 * 15 * 70);
        bt.waitFor("command A1 main");
        // The words the speaker said come back out of SpeechChannel unchanged.
        assertEquals("播放小星星", SpeechChannel.take());
    }

    @Test
    public void stateReportsReachTheCallbacksAndStateInfos() {
        Bt bt = new Bt().connected();
        // A single 0x80 command brings the whole report; the modes event is waited for and the
        // other events are expected to be present already.
        bt.rcsp.sendCommandToDevice(new byte[]{(byte) 0x80}, null);
        bt.waitFor("modes [bluetooth, music, radio, linein]");
        assertTrue(bt.events.containsAll(java.util.Arrays.asList("volume 8", "channels 3", "files 6 小星星.wav")));
        DeviceStateInfos state = bt.rcsp.getStateInfos();
        assertEquals(16, state.maxVolume);
        assertEquals(4, state.eqValues.size());
        assertEquals(887, state.currentFreq);
        assertEquals(255, state.red);
        assertEquals("小星星.wav", state.fileNmae);
        bt.speaker.setVolume(12);
        bt.rcsp.setDeviceInquireTimeInterval(500);
        // The interval starts after the volume change, and advancing exactly one interval lets the
        // next inquiry pick up 12; state is the object returned earlier, so it is updated in
        // place.
        advance(500);
        bt.waitFor("volume 12");
        assertEquals(12, state.currentVolume);
    }

    /** The speaker's own commands while the inquiry runs (every 500 ms) keep one inquiry going. */
    @Test
    public void speakersCommandsKeepOneInquiryGoing() throws InterruptedException {
        Bt bt = new Bt().connected();
        bt.rcsp.setDeviceInquireTimeInterval(500);
        for (int i = 1; i <= 3; i++) {
            bt.speaker.cancel(); // 0xA3 from the speaker
            int pushes = i;
            // Each pass waits until exactly i A3 pushes are recorded, then moves the clock 150 ms,
            // so all three pushes fall within 450 ms, inside one 500 ms interval.
            bt.waitFor(i + " pushes", () -> Collections.frequency(bt.events, "command A3 main") == pushes);
            advance(150);
        }
        int before = inquiries(bt);
        // 40 steps of 50 ms advance the clock 2 s; the short real sleep gives other threads a turn
        // between steps.
        for (int i = 0; i < 40; i++) { // 2 s
            advance(50);
            Thread.sleep(10);
        }
        int sent = inquiries(bt) - before;
        // At 500 ms, one regular inquiry gives about four in 2 s (2000 / 500); the 1 to 5 bound
        // allows timing slack but fails if the pushes stopped the inquiry or started extra ones.
        assertTrue("inquiries in 2 s: " + sent, sent >= 1 && sent <= 5);
    }

    private static int inquiries(Bt bt) {
        int n = 0;
        // Commands whose first byte is 0x90 are counted as the inquiry.
        for (byte[] command : bt.speaker.commandsReceived()) if (command[0] == (byte) 0x90) n++;
        return n;
    }

    @Test
    public void commandWithoutAnswerTimesOutAndOneOfEachCodeWaits() {
        Bt bt = new Bt().connected();
        // With answers held, the first A8 stays pending.
        bt.speaker.holdAnswers(true);
        Respond first = new Respond(), second = new Respond();
        bt.rcsp.sendCommandToDevice(new byte[]{(byte) 0xA8, 2}, first);
        bt.waitFor("the speaker's A8", () -> !bt.speaker.commandsReceived().isEmpty());
        bt.rcsp.sendCommandToDevice(new byte[]{(byte) 0xA8, 2}, second);
        // A second command with the same code, sent while the first is pending, is answered with
        // ret 5.
        bt.waitFor("busy", () -> second.ret == 5);
        // Advancing 600 ms past COMMAND_TIMEOUT_MS expires the first command, which then answers
        // ret 1 with status 0xFF.
        advance(standin.rcsp.ShadowRcspNatives.COMMAND_TIMEOUT_MS + 600);
        bt.waitFor("timeout", () -> first.ret == 1);
        assertEquals(0xFF, first.status);
    }
}
