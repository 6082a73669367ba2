/*
 * Holds recognized speech strings in a FIFO queue that empties itself if nothing is taken for 10
 * seconds after the latest put. A Handler message acts as the timer: put restarts it, while a
 * successful poll, or isEmpty finding the queue empty, cancels it; peek and size leave it alone.
 * The Handler binds to the looper of the constructing thread, so construction needs a thread with
 * a Looper.
 */
package com.jieli.smartbox.util;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 语音队列类
 */
public class AsrQueue {
    private static final int MSG_CLEAR_QUEUE = 0x1213;
    private static final int DELAY_TIME = 10000;

    private static volatile AsrQueue instance;
    private LinkedBlockingQueue<String> mQueue;
    /**
     * When the delayed message fires, clear() runs on that looper's thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_CLEAR_QUEUE:
                        clear();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });

    public static AsrQueue getInstance() {
        if (instance == null) {
            synchronized (AsrQueue.class) {
                if (instance == null) {
                    instance = new AsrQueue();
                }
            }
        }
        return instance;
    }

    public AsrQueue() {
        this.mQueue = new LinkedBlockingQueue<String>();
    }

    public void put(String asr) {
        mQueue.offer(asr);
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CLEAR_QUEUE);
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_QUEUE, DELAY_TIME);
        }
    }

    public String peek() {
        return mQueue.peek();
    }

    public String poll() {
        String asr = mQueue.poll();
        if (asr != null && mHandler != null) {
            mHandler.removeMessages(MSG_CLEAR_QUEUE);
        }
        return asr;
    }

    public boolean isEmpty() {
        boolean ret = mQueue.isEmpty();
        if (ret) {
            mHandler.removeMessages(MSG_CLEAR_QUEUE);
        }
        return ret;
    }

    public void clear() {
        mQueue.clear();
    }

    public int size() {
        return mQueue.size();
    }

    /**
     * Cancels any pending clear but keeps the queued strings.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
