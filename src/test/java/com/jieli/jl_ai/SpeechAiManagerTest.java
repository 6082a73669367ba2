/*
 * Tests SpeechAiManager through a SpeechAiListener built as a dynamic proxy. The proxy logs every
 * call as its name followed by its arguments, and flags any call that is not on the main looper.
 * Words go in through SpeechChannel, and a PCM file of tone or silence feeds startAsr. replies
 * gathers each recognition's closing event, a result or an error, so tests can check there is one
 * per request and in order. After every test the manager is released and the main-thread check
 * runs.
 */
package com.jieli.jl_ai;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.jieli.jl_ai.bean.SpeechAiResult;
import com.jieli.jl_ai.interfaces.SpeechAiListener;
import com.jieli.jl_ai.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.speech.SpeechChannel;

import static com.jieli.smartbox.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** The rules of SpeechAiManager the voice jobs rest on: one reply per recognition, speech, wake-up, location. */
public class SpeechAiManagerTest extends AiTestBase {
    private SpeechAiManager manager;
    /** Every listener event: the method's name, then its arguments. */
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Set once any listener call arrives off the main looper; checked after release, so late calls
     * count too.
     */
    private boolean offMainThread;

    @Before
    public void setUpManager() {
        SpeechChannel.clear();
        manager = new SpeechAiManager(app, factory);
        // The proxy records every method the interface declares, so no method needs a stub of its
        // own.
        manager.setSpeechAiListener((SpeechAiListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SpeechAiListener.class}, (proxy, m, args) -> {
                    offMainThread |= Looper.myLooper() != Looper.getMainLooper();
                    // Slot 0 is the method name and the arguments follow; args is null for a
                    // method without parameters.
                    Object[] e = new Object[1 + (args == null ? 0 : args.length)];
                    e[0] = m.getName();
                    if (args != null) System.arraycopy(args, 0, e, 1, args.length);
                    events.add(e);
                    return null;
                }));
    }

    @After
    public void releaseManager() {
        manager.release();
        assertFalse("an event came off the main thread", offMainThread);
    }

    private List<Object[]> all(String name) {
        List<Object[]> out = new ArrayList<>();
        for (Object[] e : events) if (e[0].equals(name)) out.add(e);
        return out;
    }

    /** Idles the main looper for a while: nothing more should come. */
    private static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition only checks the clock, so the wait always lasts the full ms.
        waitFor("a pause", () -> System.currentTimeMillis() > end);
    }

    private List<Object[]> replies() {
        // Results and errors together; each startAsr should add exactly one of either.
        List<Object[]> out = all("onSpeechAiResult");
        out.addAll(all("onAsrFinishError"));
        return out;
    }

    /** 16 kHz 16-bit mono PCM: a 440 Hz tone (amplitude 0: silence). */
    static short[] tone(int amplitude, double seconds) {
        // At 16000 samples a second, 1 s gives 16000 samples and 0.5 s gives 8000; an amplitude of
        // 8000 is about a quarter of the 16-bit range.
        short[] s = new short[(int) (16000 * seconds)];
        for (int i = 0; i < s.length; i++) s[i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000));
        return s;
    }

    private String pcmFile(short[] samples) throws IOException {
        File f = File.createTempFile("asr", ".pcm", app.getCacheDir());
        byte[] b = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Little-endian, low byte first: 8000 (0x1F40) is written as 0x40 then 0x1F.
            b[2 * i] = (byte) samples[i];
            b[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        Files.write(f.toPath(), b);
        return f.getPath();
    }

    /** Says the words beside a tone (or silence) and recognises it; returns the one reply. */
    private Object[] ask(String words, int amplitude) throws IOException {
        // With words null nothing is said, so only the tone is heard.
        if (words != null) SpeechChannel.say(words);
        // Counting the replies before the call makes the method return the reply this call caused,
        // not an earlier one.
        int before = replies().size();
        manager.startAsr(pcmFile(tone(amplitude, 1)));
        waitFor("the reply", () -> replies().size() > before);
        return replies().get(before);
    }

    @Test
    public void wordsNoSkillUnderstandsEndInAnotherError() throws IOException {
        // Words no skill handles end in onAsrFinishError with a code other than 6, the code
        // silence gets below, after exactly one final ASR result.
        Object[] reply = ask("今天吃什么", 8000);
        assertEquals("onAsrFinishError", reply[0]);
        assertNotEquals(6, reply[1]);
        assertEquals(1, all("onAsrFinalResult").size());
    }

    @Test
    public void eachStartAsrEndsInExactlyOneReplyInItsOrder() throws IOException {
        SpeechChannel.say("12乘3加6等于多少");
        // The four requests are queued without waiting; replies must come back one per call, in
        // call order.
        manager.startAsr(pcmFile(tone(8000, 0.5)));
        manager.startAsr(pcmFile(tone(0, 0.5)));
        SpeechChannel.say("10除以4减1等于多少");
        manager.startAsr(pcmFile(tone(8000, 0.5)));
        manager.startAsr(pcmFile(tone(8000, 0.5))); // sound but nothing said
        // At least 12 status changes, three for each of the four requests.
        waitFor("four replies", () -> replies().size() >= 4 && all("changeAsrStatus").size() >= 12);
        // The pause lets any reply beyond the four show up before counting.
        settle(200);
        List<String> answers = new ArrayList<>();
        for (Object[] a : all("onSpeechAiResult")) answers.add(((SpeechAiResult) a[1]).getMessage());
        // 42 is 12*3+6 and 1.5 is 10/4-1.
        assertEquals(Arrays.asList("42", "1.5"), answers);
        List<Object[]> errors = all("onAsrFinishError");
        assertEquals(2, errors.size());
        // Silence gives error 6 and sound without words gives 7, in the order the calls were made.
        assertEquals(Arrays.asList(6, 7), Arrays.asList(errors.get(0)[1], errors.get(1)[1]));
    }

    @Test
    public void stopNluEndsTheNluThreadWaitingForText() throws InterruptedException {
        // The thread is made directly with a main-looper handler, without a manager.
        NluInputThread nlu = new NluInputThread(new Handler(Looper.getMainLooper()));
        nlu.startNlu();
        // With no text given, the thread blocks; stopNlu must wake it so that join returns within
        // 2 s.
        waitFor("the NLU thread waiting", () -> nlu.getState() == Thread.State.WAITING);
        nlu.stopNlu();
        nlu.join(2000);
        assertFalse(nlu.isAlive());
    }

    private List<String> speechEvents() {
        List<String> out = new ArrayList<>();
        // Progress events are left out here and counted on their own; each other event becomes its
        // name and first two arguments.
        for (Object[] e : events) if (!e[0].equals("onSynthesizeProgress")) out.add(e[0] + " " + e[1] + " " + e[2]);
        return out;
    }

    @Test
    public void speakAndBatchSpeakReportEachUtteranceInOrder() {
        // speak without an id uses 0, as the expected events show.
        manager.speak("你好", "256");
        manager.speak("好的");
        SpeechSynthesizeBag one = new SpeechSynthesizeBag(), empty = new SpeechSynthesizeBag();
        one.setUtteranceId("1");
        one.setText("第二段");
        empty.setUtteranceId("2");
        empty.setText("");
        // The empty text is reported as error code -2 for id 2, after the other utterances have
        // finished.
        manager.batchSpeak(Arrays.asList(one, empty));
        waitFor("the empty text's error", () -> !all("onSpeechError").isEmpty());
        List<String> expected = new ArrayList<>();
        // Each row is an utterance id followed by its progress values, one per character: the
        // two-character texts report 1 and 2, and 第二段 reports 1, 2 and 3.
        for (String[] u : new String[][]{{"256", "1", "2"}, {"0", "1", "2"}, {"1", "1", "2", "3"}}) {
            expected.addAll(Arrays.asList("onSynthesizeStatus 6000 " + u[0], "onSynthesizeStatus 6666 " + u[0],
                    "onSpeechStatus 8233 " + u[0]));
            for (int i = 1; i < u.length; i++) expected.add("onSpeechProgress " + u[0] + " " + u[i]);
            expected.add("onSpeechStatus 8234 " + u[0]);
        }
        expected.add("onSpeechError 2 SpeechError{code=-2, description='text is empty'}");
        assertEquals(expected, speechEvents());
        assertEquals(3, all("onSynthesizeProgress").size());
    }

    @Test
    public void stopTtsStopsTheUtteranceAndTheQueue() {
        // about a second of speech (5 ms a character): the stop comes while it is spoken even on a busy machine
        manager.speak(String.join("", Collections.nCopies(10, "一段很长很长的回答，要说上好一会儿才说得完")), "256");
        manager.speak("下一段", "257");
        waitFor("the speech start", () -> !all("onSpeechStatus").isEmpty());
        // The stop cuts 256 short, so it never reports 8234, and drops 257 from the queue, so it
        // never starts.
        manager.stopTts();
        settle(400);
        assertEquals(Arrays.asList("onSpeechStatus 8233 256"), filter(speechEvents(), "onSpeechStatus"));
        // The manager still speaks after a stop: 258 adds a start and an end, three status events
        // in all.
        manager.speak("再说", "258");
        waitFor("the next utterance spoken", () -> all("onSpeechStatus").size() == 3);
        assertEquals("onSpeechStatus 8234 258", filter(speechEvents(), "onSpeechStatus").get(2));
    }

    private static List<String> filter(List<String> list, String prefix) {
        List<String> out = new ArrayList<>();
        for (String s : list) if (s.startsWith(prefix)) out.add(s);
        return out;
    }

    @Test
    public void theWakeWordWakesAndIsNotTakenAsARequest() throws IOException {
        // The wake word is heard without startAsr and fires onWakeUpSuccess once, carrying the
        // word itself.
        SpeechChannel.say("小杰小杰");
        waitFor("the wake-up", () -> !all("onWakeUpSuccess").isEmpty());
        assertEquals("小杰小杰", all("onWakeUpSuccess").get(0)[1]);
        assertEquals(1, all("onWakeUpSuccess").size());
        ask("下一首", 8000);
        // The final ASR result holds only the request, not the earlier wake word.
        assertEquals("[下一首]", Arrays.toString((String[]) all("onAsrFinalResult").get(0)[1]));
    }

    @Test
    public void locationGivesTheCityOfTheSetting() {
        // The location client takes its city from this system property; finally clears it so it
        // does not carry into other tests.
        System.setProperty(LocationClient.SETTING, "北京市");
        try {
            manager.startLocation();
            // startLocation stores the fix in CommonUtil and reports it to the listener exactly
            // once.
            waitFor("the fix", () -> CommonUtil.getLocation() != null);
            assertEquals("北京市", CommonUtil.getLocation().getCity());
            assertEquals(1, all("onLocationResult").size());
        } finally {
            System.clearProperty(LocationClient.SETTING);
        }
    }
}
