/*
 * Stand-in for the native library libjlaudio's part of com.jieli.audio.midi_decode.JL_MidiDecode:
 * a Robolectric shadow (listed under shadows= in robolectric.properties). midiToWav renders the
 * MIDI file to a 16-bit mono WAV at the given sample rate with the JDK's own software synthesizer
 * (javax.sound.midi, its AudioSynthesizer.openStream) and its default sound bank, instead of the
 * maker's sound bank named by spiInfo, which is not read. The JVM needs
 * --add-exports java.desktop/com.sun.media.sound=ALL-UNNAMED (the surefire argLine has it).
 * Returns 0 when the WAV is written, -1 otherwise. Initialize and finalize have nothing to do.
 */
package standin.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@Implements(className = "com.jieli.audio.midi_decode.JL_MidiDecode")
public class LibJlAudioMidi {

    @Implementation
    protected int midiToWav(String pathMidi, String pathSave, int samples, String spiInfo) {
        try {
            Sequence sequence = MidiSystem.getSequence(new File(pathMidi));
            List<MidiEvent> events = new ArrayList<>();
            for (Track track : sequence.getTracks()) {
                for (int i = 0; i < track.size(); i++) events.add(track.get(i));
            }
            events.sort(Comparator.comparingLong(MidiEvent::getTick));
            Synthesizer synth = MidiSystem.getSynthesizer();
            AudioFormat format = new AudioFormat(samples, 16, 1, true, false);
            AudioInputStream sound = (AudioInputStream) Class.forName("com.sun.media.sound.AudioSynthesizer")
                    .getMethod("openStream", AudioFormat.class, Map.class).invoke(synth, format, null);
            Receiver receiver = synth.getReceiver();
            // ticks to microseconds, following the tempo changes (PPQ; 500000 us a quarter note at first)
            long tempo = 500000, lastTick = 0, micros = 0;
            for (MidiEvent event : events) {
                micros += (event.getTick() - lastTick) * tempo / sequence.getResolution();
                lastTick = event.getTick();
                if (event.getMessage() instanceof ShortMessage) {
                    receiver.send(event.getMessage(), micros);
                } else if (event.getMessage() instanceof MetaMessage && ((MetaMessage) event.getMessage()).getType() == 0x51) {
                    byte[] d = ((MetaMessage) event.getMessage()).getData();
                    tempo = ((d[0] & 0xff) << 16) | ((d[1] & 0xff) << 8) | (d[2] & 0xff);
                }
            }
            long frames = (micros + 500000) * samples / 1000000; // and half a second to let notes ring out
            AudioSystem.write(new AudioInputStream(sound, format, frames), AudioFileFormat.Type.WAVE, new File(pathSave));
            synth.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Implementation
    protected int jniModuleInitialize() {
        return 0;
    }

    @Implementation
    protected void jniModuleFinalize() {
    }
}
