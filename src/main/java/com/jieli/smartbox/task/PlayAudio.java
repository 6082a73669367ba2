/*
 * Plays a WAV byte array once on its own thread, started with start(). run walks the RIFF chunks
 * for the format fields and the sample data, accepts only 16-bit PCM with one or two channels,
 * copies the samples into a static AudioTrack, plays it and polls until the playback head passes
 * the last frame or a time limit ends. Every listener call is posted to the main looper: start and
 * complete on success, or error with -1 for a bad format, the write result, or -2 for an
 * exception. The track is released in finally on every path.
 */
package com.jieli.smartbox.task;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 播放一段WAV音频（16bit PCM，如唤醒回复raw/wakeup_reply）一次，在主线程回调开始、完成或错误
 */
public class PlayAudio extends Thread {
    private static final String TAG = "PlayAudio";
    /**
     * Chunk ids compared against getInt on the little-endian buffer.
     */
    private static final int RIFF = 0x46464952, WAVE = 0x45564157, FMT = 0x20746d66, DATA = 0x61746164;
    private final byte[] mData;
    private final PlayAudioListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PlayAudio(byte[] data, PlayAudioListener listener) {
        mData = data;
        mListener = listener;
    }

    @Override
    public void run() {
        AudioTrack track = null;
        try {
            ByteBuffer wav = ByteBuffer.wrap(mData).order(ByteOrder.LITTLE_ENDIAN);
            int channels = 0, rate = 0, bits = 0, start = -1, length = 0;
            // The header needs 12 bytes: RIFF at offset 0 and WAVE at offset 8.
            if (mData.length >= 12 && wav.getInt(0) == RIFF && wav.getInt(8) == WAVE) {
                // Each chunk starts with an 8-byte header of id and size; the bound stops before a
                // header that would not fit.
                for (int pos = 12; pos + 8 <= mData.length; ) {
                    int id = wav.getInt(pos), size = wav.getInt(pos + 4);
                    if (id == FMT) {
                        // In the fmt chunk, after the 8-byte header and the 2-byte format tag,
                        // channels sit at +10, sample rate at +12 and bits per sample at +22.
                        channels = wav.getShort(pos + 10);
                        rate = wav.getInt(pos + 12);
                        bits = wav.getShort(pos + 22);
                    } else if (id == DATA) {
                        start = pos + 8;
                        // Clipped so a data size larger than the bytes actually present never
                        // reads past the array.
                        length = Math.min(size, mData.length - start);
                        break;
                    }
                    // Chunks are padded to an even size: a 17-byte chunk moves pos by 8 + 17 + 1 =
                    // 26.
                    pos += 8 + size + (size & 1);
                }
            }
            // start stays -1 when no data chunk is found, and bits stays 0 when no fmt chunk came
            // first.
            if (start < 0 || bits != 16 || channels < 1 || channels > 2 || rate <= 0) {
                error(-1, "not a 16 bit PCM WAV");
                return;
            }
            int config = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            // A frame is 2 bytes per channel; stereo data of 1003 bytes gives 250 frames and is
            // cut to 1000 bytes, dropping the partial frame.
            int frames = length / (2 * channels);
            length = frames * 2 * channels;
            // 静态模式：先写入全部数据，再播放，播放位置到达末尾即播放完毕（最多多等1秒）
            track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, config, AudioFormat.ENCODING_PCM_16BIT,
                    length, AudioTrack.MODE_STATIC);
            // Loops in case write takes fewer bytes than offered; zero or a negative error code
            // ends with playAudioError carrying that value.
            for (int off = 0; off < length; ) {
                int n = track.write(mData, start + off, length - off);
                if (n <= 0) {
                    error(n, "write failed");
                    return;
                }
                off += n;
            }
            track.play();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.playAudioStart();
                }
            });
            // Expected length plus one second: 16000 frames at 16000 Hz give 1000 ms + 1000 ms =
            // 2000 ms.
            long end = SystemClock.uptimeMillis() + frames * 1000L / rate + 1000;
            // Polls every 10 ms; the deadline ends the wait even if the head position never
            // reaches frames.
            while (track.getPlaybackHeadPosition() < frames && SystemClock.uptimeMillis() < end) {
                Thread.sleep(10);
            }
            track.stop();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.playAudioComplete();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "play audio: " + e);
            // Also covers failures after playAudioStart was posted, so the listener can see start
            // followed by error.
            error(-2, String.valueOf(e));
        } finally {
            if (track != null) track.release();
        }
    }

    /**
     * The listener may be null; the check runs on the main thread when the post is handled.
     */
    private void error(final int what, final String extra) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.playAudioError(what, extra);
            }
        });
    }
}
