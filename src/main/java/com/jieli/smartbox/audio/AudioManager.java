/*
 * Records the phone microphone as 16 kHz mono 16-bit PCM into a fixed-name file under the app's
 * audio directory, on a background thread. The single instance from getInstance holds the
 * recording flag and the current recorder. startRecordAndFile opens the recorder, starts the
 * writer thread and returns a code that getErrorMessage turns into text. stopRecordAndFile only
 * clears the flag; the writer thread then leaves its loop and stops and releases the recorder
 * itself.
 */
package com.jieli.smartbox.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.util.AppUtil;
import com.jieli.smartbox.util.Constant;
import com.jieli.smartbox.util.Logcat;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手机麦克风录音：AudioRecord录制16kHz单声道16位PCM，写入文件
 */
public class AudioManager {
    private static final String TAG = "AudioManager";
    public static final int SUCCESS = 1;
    public static final int E_STATE_RECORDING = 1002;
    public static final int E_INIT_FAILED = 1003;
    private static final int SAMPLE_RATE = 16000;
    private static final String RECORD_FILE = "jl_record.pcm";

    private static AudioManager instance;
    private AudioRecord mAudioRecord;
    private volatile boolean isRecording;
    private String outFilePath;

    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    /**
     * 开始录音并写入文件
     *
     * @return 1 开始录音，其他为错误码
     */
    public synchronized int startRecordAndFile() {
        // A second start while one is running returns 1002 and leaves the running recorder and
        // thread untouched.
        if (isRecording) return E_STATE_RECORDING;
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            // getMinBufferSize returns a negative error code when the format is unsupported, so
            // Math.max keeps the buffer at 1280 bytes or more.
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 1280));
            // The constructor can return a recorder that failed to initialise instead of throwing;
            // it is released at once and the call reports 1003.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                mAudioRecord.release();
                mAudioRecord = null;
                return E_INIT_FAILED;
            }
            mAudioRecord.startRecording();
        } catch (RuntimeException e) {
            Logcat.e(TAG, "start record failed : " + e);
            // isRecording is still false here, so a later call can try again.
            mAudioRecord = null;
            return E_INIT_FAILED;
        }
        // Each recording opens the same path with a plain FileOutputStream, which truncates any
        // earlier file.
        outFilePath = AppUtil.splicingFilePath(MainApplication.getApplication().getAppName(),
                Constant.DIR_AUDIO, null, null) + "/" + RECORD_FILE;
        isRecording = true;
        // The thread works on these local copies, so it keeps its own recorder and path after stop
        // clears mAudioRecord or a new start replaces both.
        final AudioRecord record = mAudioRecord;
        final String path = outFilePath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1280 bytes are 640 16-bit samples, 40 ms of audio at 16000 Hz.
                byte[] buf = new byte[1280];
                try (FileOutputStream fos = new FileOutputStream(path)) {
                    while (isRecording) {
                        int n = record.read(buf, 0, buf.length);
                        // read returns a negative error code on failure; only positive counts are
                        // written.
                        if (n > 0) fos.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    Logcat.e(TAG, "write record file failed : " + e);
                }
                // Reached both when the flag is cleared and after a write failure, so the thread
                // always stops and frees the recorder it used.
                record.stop();
                record.release();
            }
        }, "AudioManager").start();
        return SUCCESS;
    }

    public synchronized void stopRecordAndFile() {
        // Returns without waiting for the thread, so the last buffer may still be going into the
        // file.
        isRecording = false;
        mAudioRecord = null;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    public static String getErrorMessage(int code) {
        switch (code) {
            case SUCCESS:
                return "成功";
            case E_STATE_RECORDING:
                return "正在录音中";
            case E_INIT_FAILED:
                return "录音初始化失败";
            default:
                return "未知错误";
        }
    }
}
