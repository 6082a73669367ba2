/*
 * Stand-in for the speex codec library's SpeexManager (com.jieli.jlspeex, not served): decodeFile
 * decodes a file of raw Speex wideband frames (mode 1, 16 kHz, quality 8: 70 bytes a frame, as the
 * speaker sends them) to 16 kHz 16-bit mono little-endian PCM with jspeex (org.xiph.speex), on its own
 * thread, then reports SpeexState(finished, ok, PCM path) or (finished, failed, reason). A trailing
 * part of a frame is left out.
 */
package com.jieli.jlspeex;

import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.SpeexState;

import org.xiph.speex.SpeexDecoder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeexManager {
    private static final int FRAME_BYTES = 70;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile OnSpeexListener listener;

    public void registerOnSpeexListener(OnSpeexListener l) {
        listener = l;
    }

    public void decodeFile(final String spxPath, final String pcmPath) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                SpeexState state;
                try {
                    decode(spxPath, pcmPath);
                    state = new SpeexState(SpeexState.STATE_FINISHED, SpeexState.RESULT_OK, pcmPath);
                } catch (IOException e) {
                    state = new SpeexState(SpeexState.STATE_FINISHED, SpeexState.RESULT_FAILED, String.valueOf(e));
                }
                OnSpeexListener l = listener;
                if (l != null) l.onDecodeFileStateChange(state);
            }
        });
    }

    private static void decode(String spxPath, String pcmPath) throws IOException {
        File in = new File(spxPath);
        byte[] spx = new byte[(int) in.length()];
        try (DataInputStream dis = new DataInputStream(new FileInputStream(in))) {
            dis.readFully(spx);
        }
        if (spx.length < FRAME_BYTES) throw new IOException("no speex frame in " + spxPath);
        SpeexDecoder decoder = new SpeexDecoder();
        decoder.init(1, 16000, 1, false);
        byte[] pcm = new byte[640];
        try (FileOutputStream out = new FileOutputStream(pcmPath)) {
            for (int off = 0; off + FRAME_BYTES <= spx.length; off += FRAME_BYTES) {
                decoder.processData(spx, off, FRAME_BYTES);
                out.write(pcm, 0, decoder.getProcessedData(pcm, 0));
            }
        }
    }

    public void release() {
        listener = null;
        worker.shutdown();
    }
}
