/*
 * Stand-in speech channel: a speech engine is not rebuilt here, so the words that were spoken travel
 * beside the audio. Whoever makes the sound (the speaker stand-in when it speaks, or a run) says the
 * words here; the stand-in recognition takes them when it has measured the audio, and the stand-in
 * wake-up listens for its wake word.
 */
package standin.speech;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class SpeechChannel {
    /** Hears each utterance as it is said. */
    public interface Listener {
        void onSaid(String words);
    }

    private static final Deque<String> said = new ArrayDeque<>();
    private static final List<Listener> listeners = new ArrayList<>();

    private SpeechChannel() {
    }

    /** The words of one utterance. */
    public static void say(String words) {
        List<Listener> copy;
        synchronized (SpeechChannel.class) {
            said.add(words);
            copy = new ArrayList<>(listeners);
        }
        for (Listener l : copy) {
            l.onSaid(words);
        }
    }

    /** Takes the oldest utterance not yet taken, or null. */
    public static synchronized String take() {
        return said.poll();
    }

    public static synchronized void clear() {
        said.clear();
    }

    public static synchronized void addListener(Listener l) {
        listeners.add(l);
    }

    public static synchronized void removeListener(Listener l) {
        listeners.remove(l);
    }
}
