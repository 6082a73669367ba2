/*
 * Calls the audio library under Robolectric. It runs CRC16 on known ASCII input, and runs
 * midiToWav on a small MIDI file built with javax.sound.midi, reading the output back with
 * javax.sound.sampled to check its rate, length and loudness. The files live in a TemporaryFolder
 * that is removed after each test.
 */
package com.jieli.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jieli.audio.base.JL_Crypto;
import com.jieli.audio.midi_decode.JL_MidiDecode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** The audio library's public calls on libjlaudio: CRC16 and MIDI to WAV. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioLibraryCallsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void crc16IsXmodemAndContinuesFromTheSeed() {
        // 0x31C3 is the standard check value of CRC-16/XMODEM for the ASCII string 123456789.
        assertEquals(0x31C3, JL_Crypto.CRC16("123456789".getBytes(StandardCharsets.US_ASCII)));
        // The two-argument form starts from an earlier CRC, so checksumming "1234" and then
        // "56789" equals checksumming the whole string.
        assertEquals(0x31C3, JL_Crypto.CRC16("56789".getBytes(StandardCharsets.US_ASCII),
                JL_Crypto.CRC16("1234".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    public void midiToWav() throws Exception {
        Sequence sequence = new Sequence(Sequence.PPQ, 480); // 120 bpm: a quarter note is 0.5 s
        Track track = sequence.createTrack();
        for (int i = 0; i < 4; i++) {
            // Notes 60, 62, 64 and 66 start on successive quarter notes, 480 ticks apart, and each
            // ends 400 ticks after it starts.
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60 + 2 * i, 100), i * 480L));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60 + 2 * i, 0), i * 480L + 400));
        }
        File midi = dir.newFile("tune.mid");
        File wav = new File(dir.getRoot(), "tune.wav");
        // Written as a type 0 MIDI file.
        MidiSystem.write(sequence, 0, midi);

        JL_MidiDecode decode = new JL_MidiDecode(RuntimeEnvironment.getApplication());
        // midiToWav must return 0, writing a WAV at a 16000 Hz sample rate.
        assertEquals(0, decode.midiToWav(midi.getPath(), wav.getPath(), 16000));

        try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
            assertEquals(16000, in.getFormat().getSampleRate(), 0);
            // The tolerance of 1600 frames is 0.1 s at 16000 Hz.
            assertEquals(16000 * 2.33, in.getFrameLength(), 1600); // 1.83 s of notes and 0.5 s to ring out
            // Sizes the buffer at two bytes a frame, so the samples are read as 16-bit mono.
            byte[] pcm = new byte[(int) in.getFrameLength() * 2];
            int loud = 0;
            for (int i = 0, n = in.read(pcm); i + 1 < n; i += 2) {
                // Rebuilds each little-endian sample: the low byte is masked to unsigned, and the
                // high byte keeps the sign.
                loud = Math.max(loud, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
            }
            // A peak above 1000, out of a 16-bit range of 32767, shows the notes were actually
            // rendered.
            assertTrue("silent: " + loud, loud > 1000);
        }
        // Decodes again to the same path at 8000 Hz, overwriting the first WAV.
        assertEquals(0, decode.midiToWav(midi.getPath(), wav.getPath(), 8000));
        try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
            assertEquals(8000, in.getFormat().getSampleRate(), 0);
        }
    }
}
