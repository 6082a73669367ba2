/*
 * Runs a consumer thread that takes text from an unbounded queue, parses each entry with
 * NluUtil.parseNluResult, and sends the result to a Handler as MSG_NLU_RESULT. Producers call
 * addData, startNlu starts the thread, and stopNlu ends its loop. When the queue is empty the
 * consumer waits on the queue's monitor and sets isBlocking, which tells addData whether a notify
 * is needed.
 */
package com.jieli.jl_ai;

import android.os.Handler;

import com.jieli.jl_ai.baidu.bean.NluResult;
import com.jieli.jl_ai.util.IConstant;
import com.jieli.jl_ai.util.NluUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

public class NluInputThread extends Thread {
    private LinkedBlockingQueue<String> blockingQueue = new LinkedBlockingQueue<>();
    private WeakReference<Handler> weakReference;
    private volatile boolean isStart, isBlocking;

    public NluInputThread(Handler handler) {
        this.weakReference = new WeakReference<>(handler);
    }

    public void startNlu() {
        // The isStart guard keeps repeated calls while running from starting the thread twice.
        if (!isStart) {
            isStart = true;
            start();
        }
    }

    public synchronized void  addData(String data) {
        boolean isSuccess;
        try {
            blockingQueue.put(data);
            isSuccess = true;
        } catch (InterruptedException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        // The consumer checks the queue and waits on the queue's own monitor, so the check and
        // the notify must hold that same lock.
        synchronized (blockingQueue) {
            if (isBlocking && isSuccess) {
                blockingQueue.notify();
            }
        }

    }

    public void stopNlu() {
        // Clears the flag and wakes a consumer waiting on an empty queue, so that it ends.
        isStart = false;
        synchronized (blockingQueue) {
            blockingQueue.notifyAll();
        }
    }

    public boolean isStart() {
        return isStart;
    }

    @Override
    public void run() {
        super.run();
        // The handler is read from the weak reference once. If it is already gone, every entry is
        // still parsed but the result is dropped.
        Handler handler = weakReference.get();
        while (isStart) {
            synchronized (blockingQueue) {
                //从阻塞队列中获取数据
                if (blockingQueue.isEmpty() && isStart) {
                    try {
                        isBlocking = true;
                        // isBlocking stays true until the next entry is taken, so addData notifies
                        // on every add made in that window.
                        blockingQueue.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isStart = false;
                    }

                } else {
                    isBlocking = false;
                    String text = blockingQueue.poll();
                    if (text != null) {
                        NluResult nluResult = NluUtil.parseNluResult(text);
                        if (handler != null) {
                            //语义解析结果消息
                            handler.sendMessage(handler.obtainMessage(IConstant.MSG_NLU_RESULT, nluResult));
                        }
                    }
                }
            }
        }

        // Runs after the loop ends, so text still queued when stopNlu is called is discarded
        // without being parsed.
        blockingQueue.clear();
        weakReference.clear();
    }


}
