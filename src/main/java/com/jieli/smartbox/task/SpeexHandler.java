/*
 * Queues Speex audio chunks on a background SaveFile thread, writes them to a file once saving
 * stops, has SpeexManager decode that file to PCM, and starts speech recognition on the result.
 * The saver thread and decoder listener pass control through messages on one Handler: a decode
 * request, then either a start-recognition message carrying the PCM path or an error message. The
 * error message clears the recognition queue, speaks an apology and sends a one-byte command to
 * the Bluetooth device. isDecoding allows one decode at a time, and mSaveFile holds the current
 * saver, replaced on each restart.
 */
package com.jieli.smartbox.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;
import com.jieli.jlspeex.SpeexManager;
import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.SpeexState;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.util.AppUtil;
import com.jieli.smartbox.util.AsrQueue;
import com.jieli.smartbox.util.FileUtil;
import com.jieli.smartbox.util.Logcat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class SpeexHandler {
    private String TAG = "SpeexHandler";
    private SaveFile mSaveFile;
    private static final int DELAY_TIME = 500;
    private static final String SPEEX_DATA = "jl_speex.spx";
    private static final String PCM_DATA = "jl_ai_data.pcm";

    /**
     * Message codes for the handler below; they only need to differ from each other.
     */
    private static final int MSG_DECODE_FILE = 0x1a08;
    private static final int MSG_START_ASR = 0x1a09;
    private static final int MSG_HANDLER_ERROR = 0x1a0a;
    private String outSpeexPath;
    private String outFilePath;
    private SpeexManager mSpeexManager;
    /**
     * True from the moment a decode is handed to SpeexManager until the listener reports the
     * finishing state; while true, new decode requests are dropped.
     */
    private volatile boolean isDecoding;

    public SpeexHandler() {
        // Both outputs sit in the same audio folder under the app name: the Speex file is what the
        // saver writes, and the PCM file is the decode target.
        outSpeexPath = AppUtil.splicingFilePath(MainApplication.getApplication().getAppName(), "audio", null, null) + "/" + SPEEX_DATA;
        outFilePath = AppUtil.splicingFilePath(MainApplication.getApplication().getAppName(), "audio", null, null) + "/" + PCM_DATA;
        init();
    }

    private void init() {
        mSpeexManager = new SpeexManager();
        mSpeexManager.registerOnSpeexListener(onSpeexListener);
    }

    public void startFileThread() {
        startFileThread(outSpeexPath, outFilePath);
    }

    public boolean isSaveFile() {
        return null != mSaveFile && mSaveFile.isSaving;
    }

    public void startFileThread(String speexPath, String pcmPath) {
        // A new saver is made only when none exists, the current one has stopped saving, or it was
        // cancelled; while one is still saving, it is kept and the paths passed in are ignored.
        if (null == mSaveFile || !mSaveFile.isSaving || mSaveFile.isCancel) {
            mSaveFile = new SaveFile(speexPath, pcmPath);
            mSaveFile.start();
        }
    }

    public void cancelSaveFile() {
        // Only a saver that is still saving can be cancelled; dropping the reference lets the next
        // start build a fresh thread while the old one empties its queue and exits without
        // writing.
        if (null != mSaveFile && mSaveFile.isSaving) {
            mSaveFile.cancelSaveFile();
            mSaveFile = null;
        }
    }

    public void stopSaveFile() {
        // Stopping ends the old thread's wait so it writes what it queued and requests a decode;
        // clearing the field makes later saveFile calls drop data until a restart.
        if (null != mSaveFile) {
            mSaveFile.stopSave();
            mSaveFile = null;
        }
    }

    public void decodeFile(String in_path, String out_path) {
        if (null != handler) {
            // The decode is posted to the handler instead of run here, so the isDecoding check and
            // the SpeexManager call happen on the handler's thread.
            Message msg = handler.obtainMessage();
            msg.what = MSG_DECODE_FILE;
            Bundle bundle = new Bundle();
            bundle.putString("in_file", in_path);
            bundle.putString("out_file", out_path);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    public String getOutSpeexPath() {
        return outSpeexPath;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    public void setOutFilePath(String outFilePath) {
        // A new, non-empty PCM path restarts saving: the old saver still writes its queue and
        // decodes to its own old path, and the new saver targets this one.
        if (!TextUtils.isEmpty(outFilePath) && !outFilePath.equals(this.outFilePath)) {
            this.outFilePath = outFilePath;
            stopSaveFile();
            startFileThread(outSpeexPath, this.outFilePath);
        }
    }


    /**
     * Data is dropped when no thread exists, or once it has stopped saving.
     */
    public void saveFile(byte[] data) {
        if (null != mSaveFile) {
            if (mSaveFile.isSaving)
                mSaveFile.saveFile(data);
        }
    }

    public void release() {
        // After this, mSpeexManager is null, so any later decode request is skipped, and pending
        // handler messages are discarded.
        if (mSpeexManager != null) {
            mSpeexManager.release();
            mSpeexManager = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private OnSpeexListener onSpeexListener = new OnSpeexListener() {
        @Override
        public void onStream(int type, byte[] bytes) {

        }

        @Override
        public void onEncodeFileStateChange(SpeexState speexState) {

        }

        @Override
        public void onDecodeFileStateChange(SpeexState speexState) {
            if (null != speexState) {
                // Only state 2 clears isDecoding and reports an outcome; every other state is
                // ignored.
                if (2 == speexState.getState()) {
                    isDecoding = false;
                    // Result 1 sends the content string to the handler as the file to recognize;
                    // any other result goes to the error message.
                    if (speexState.getResult() == 1) {
                        String path = speexState.getContent();
                        Logcat.e(TAG, "path : " + path);

                        if (null != handler) {
                            handler.sendMessage(handler.obtainMessage(MSG_START_ASR, path));
                        }
                    } else {
                        Logcat.e("zzc", "onDecodeFileStateChange : 解码失败.");
                        if (null != handler) {
                            handler.sendEmptyMessage(MSG_HANDLER_ERROR);
                        }
                    }
                }
            }
        }

        @Override
        public void onDecodeStreamStateChange(SpeexState speexState) {

        }
    };

    /**
     * One saving session: saveFile queues chunks, and run writes them all to the Speex file only
     * after stopSave or cancelSaveFile ends its wait.
     */
    private class SaveFile extends Thread {
        private String inPath;
        private String outPath;
        private volatile boolean isSaving;
        private LinkedBlockingQueue<byte[]> mQueue;
        private volatile boolean isCancel;
        /**
         * Bytes queued so far; zero at the end means nothing to write, which leads to the
         * unheard-speech path unless the session was cancelled.
         */
        private long fileSize;


        /**
         * inPath is the Speex file this thread writes, and outPath is the PCM file the decoder
         * produces from it.
         */
        public SaveFile(String inPath, String outFilePath) {
            this.inPath = inPath;
            this.outPath = outFilePath;
        }


        @Override
        public synchronized void start() {
            Logcat.i(TAG, "start save file");
            mQueue = new LinkedBlockingQueue<>();
            // Set before the thread runs, so a stop or cancel that comes first is not overwritten.
            isSaving = true;
            isCancel = false;
            fileSize = 0;
            super.start();
        }

        public synchronized void cancelSaveFile() {
            isCancel = true;
            Logcat.i(TAG, "cancel save file");
        }

        public synchronized void stopSave() {
            // This only ends the wait in run; queued data is still written and decoded.
            isSaving = false;
            Logcat.i(TAG, "stop save file");
        }


        public void saveFile(byte[] buf) {
            // put on an unbounded LinkedBlockingQueue does not wait for space; null chunks are
            // ignored, and fileSize grows only when a chunk was actually queued.
            if (null != buf) {
                boolean isAdd = true;
                try {
                    mQueue.put(buf);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isAdd = false;
                }
                if (isAdd) {
                    fileSize += buf.length;
                }
            }
        }

        @Override
        public void run() {
            super.run();
            // The previous Speex file is removed first, so an old recording is never decoded when
            // this session writes nothing.
            if (FileUtil.checkFileExist(inPath)) {
                FileUtil.deleteFile(new File(inPath));
            }
            // wait until saving is stopped or cancelled
            while (true) {
                if (isCancel) {
                    clearQueue();
                    break;
                } else {
                    if (isSaving) {
                        continue;
                    }
                    // The old PCM output is removed before the new decode writes it.
                    if (FileUtil.checkFileExist(outPath)) {
                        FileUtil.deleteFile(new File(outPath));
                    }

                    break;
                }
            }
            Logcat.i(TAG, "save file end, file size = " + fileSize);
            // A cancelled session emptied the queue and reset fileSize, so it skips writing; three
            // 320-byte chunks give fileSize 960 and are written in queue order.
            if (fileSize > 0) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(this.inPath);
                    // This thread is the queue's only consumer, so it drains chunks in the order
                    // they arrived.
                    while (!mQueue.isEmpty()) {
                        byte[] bytes = mQueue.poll();
                        if (null != bytes) {
                            fos.write(bytes);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // A decode is requested whenever the stream opened, even after a write error,
                    // so whatever reached the file is still decoded.
                    if (null != fos) {
                        try {
                            fos.flush();
                            fos.close();
                            decodeFile(inPath, outPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (null != handler) {
                                handler.sendEmptyMessage(MSG_HANDLER_ERROR);
                            }
                        }
                    } else {
                        // The file could not be opened, so the error message flow runs instead of
                        // a decode.
                        if (null != handler) {
                            handler.sendEmptyMessage(MSG_HANDLER_ERROR);
                        }
                    }
                }

            } else {
                // An empty session that ended by stop rather than cancel counts as unheard speech:
                // the recognition queue is cleared, the apology is spoken on the handler's thread,
                // and the device command is sent.
                if (!isCancel) {
                    if (!isSaving) {
                        AsrQueue.getInstance().clear();
                        if (null != handler) {
                            handler.post(() -> {
                                if (MainApplication.getApplication().getSpeechAiHandler() != null)
                                    MainApplication.getApplication().getSpeechAiHandler().speakText("对不起，宝宝没听清哦~");
                            });
                        }
                        sendCmdToBtDevice();
                    }
                }
            }
            // Runs on every exit path, so queued chunks never outlive the session.
            clearQueue();
        }

        private void clearQueue() {
            if (null != mQueue) {
                mQueue.clear();
            }
            fileSize = 0;
        }
    }

    /**
     * Runs on the looper of the thread that built this object; returning false lets the Handler
     * also call its own handleMessage, which is empty in a plain Handler.
     */
    private Handler handler = new Handler(msg -> {
        if (msg == null) return false;
        switch (msg.what) {
            case MSG_HANDLER_ERROR:
                // Shared error flow for decode failures and for a Speex file that could not be
                // written or closed.
                AsrQueue.getInstance().clear();
                Logcat.i("zzc", "xxx send a2 to dev");
                if (MainApplication.getApplication().getSpeechAiHandler() != null)
                    MainApplication.getApplication().getSpeechAiHandler().speakText("对不起，宝宝没听清哦~");
                sendCmdToBtDevice();
                break;
            case MSG_DECODE_FILE:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String outPath = bundle.getString("out_file");
                    String inPath = bundle.getString("in_file");
                    // A request arriving during a decode, after release, or with an empty path, is
                    // dropped, not queued.
                    if (!isDecoding && mSpeexManager != null && !TextUtils.isEmpty(inPath) && !TextUtils.isEmpty(outPath)) {
                        Logcat.i("zzc", " decodeFile start --> ");
                        mSpeexManager.decodeFile(inPath, outPath);
                        isDecoding = true;
                    }
                }
                break;
            case MSG_START_ASR:
                // The path comes from the decoder's result content; recognition starts only if
                // that file exists, and the path is then recorded in AsrQueue.
                String pcmPath = (String) msg.obj;
                if (FileUtil.checkFileExist(pcmPath)) {
                    Logcat.i("zzc", " start asr --> ");
                    MainApplication.getApplication().getSpeechAiManager().startAsr(pcmPath);
                    AsrQueue.getInstance().put(pcmPath);
                }
                break;
        }
        return false;
    });

    private void sendCmdToBtDevice() {
        // Sends the single byte 0xA2 to the connected device; both response callbacks only call
        // the base class, so the reply is never examined.
        byte[] buffer = {(byte) 0xA2};
        JL_BluetoothRcsp.instantiate(MainApplication.getApplication()).sendCommandToDevice(buffer, new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(byte[] data) {
                super.onRespond(data);
            }

            @Override
            public void onRespond(int ret, int status) {
                super.onRespond(ret, status);
            }
        });
    }
}
