/*
 * Image button that tells a short tap from a press held longer than PRESS_INTERVAL and records
 * audio during the hold. ACTION_DOWN schedules MSG_LONG_CLICK on mHandler. If the finger lifts
 * first, that message is removed and MSG_SHORT_CLICK is posted instead; otherwise the long-click
 * message starts recording through the AudioManager singleton. The later ACTION_UP stops the
 * recording and reports either the file path or a too-short error. recordState and firstDownTime
 * are shared between the touch code and the handler callback, which both run on the thread that
 * created the button.
 */
package com.jieli.smartbox.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.audio.AudioManager;

import java.util.Calendar;

/**
 * 功能描述：录音控件
 */
public class RecordImageButton extends ImageButton {
    /**
     * Minimum recording length in milliseconds, counted from when the hold threshold was reached.
     */
    private static final int MIN_RECORD_TIME = 1000;
    private static final int PRESS_INTERVAL = 500;//超过500则为长按，否则为短按

    private static final int MSG_LONG_CLICK = 1234;
    private static final int MSG_SHORT_CLICK = 2333;

    private static final int RECORD_STATE_OFF = 0;//普通状态
    private static final int RECORD_STATE_ON = 1;//录音状态

    private RecordButtonListener recordButtonListener;

    private AudioManager mAudioManager;

    /**
     * Turns ON only in the long-click handler and back OFF on up, on cancel, or when starting
     * fails.
     */
    private int recordState = RECORD_STATE_OFF;
    private long firstDownTime;
    private float downY;
    private boolean isCanceled = false;
    /**
     * When set, a long press still calls onLongClick but no recording is started or stopped.
     */
    private boolean isNotNeedRecord = false;//是否不需要录音

    public RecordImageButton(Context context) {
        super(context);
        init();
    }

    public RecordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mAudioManager = AudioManager.getInstance();
    }

    public void setRecordButtonListener(RecordButtonListener recordButtonListener) {
        this.recordButtonListener = recordButtonListener;
    }

    public void setNotNeedRecord(boolean notNeedRecord) {
        isNotNeedRecord = notNeedRecord;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == event) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN while recording is ignored, keeping the earlier timestamp and any pending
                // message.
                if (recordState != RECORD_STATE_ON) {
                    downY = event.getY();
                    if (null != mHandler) {
                        firstDownTime = Calendar.getInstance().getTimeInMillis();
                        mHandler.sendEmptyMessageDelayed(MSG_LONG_CLICK, PRESS_INTERVAL);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                long lastUpTime = Calendar.getInstance().getTimeInMillis();
                // Down at t and up at t+300 takes the short branch, while up at t+1200 gives 1200
                // - 500 = 700 ms, under the 1000 minimum, and so an error. Up at t+2000 gives 1500
                // ms and onRecordEnd.
                if (lastUpTime - firstDownTime > PRESS_INTERVAL) {
                    if (null != mHandler) {
                        // Also removes a long-click message that has not run yet.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    if (!isNotNeedRecord) {
                        // Nothing is reported on up if recording never started, for example
                        // because starting failed or the device was busy.
                        if (recordState == RECORD_STATE_ON) {
                            recordState = RECORD_STATE_OFF;
                            if (null != mAudioManager) {
                                mAudioManager.stopRecordAndFile();
                            }

                            // The hold interval is subtracted because recording starts when the
                            // long-click message runs, about PRESS_INTERVAL after the down.
                            long recordTime = lastUpTime - firstDownTime - PRESS_INTERVAL;
                            if (recordTime < MIN_RECORD_TIME) {
                                if (null != recordButtonListener) {
                                    // Fixed error code with a message meaning the recording was
                                    // too short.
                                    recordButtonListener.onRecordError(4124, "录音时间过短");
                                }
                            } else {
                                if (null != recordButtonListener && null != mAudioManager) {
                                    recordButtonListener.onRecordEnd(mAudioManager.getOutFilePath());
                                }
                            }
                        }
                    }
                } else {
                    if (null != mHandler) {
                        mHandler.removeMessages(MSG_LONG_CLICK);
                        // The click goes through the handler, so onClick runs after this touch
                        // event has returned.
                        mHandler.sendEmptyMessage(MSG_SHORT_CLICK);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // The gesture was taken away: the pending press is dropped and a recording stopped,
                // with no result reported.
                if (null != mHandler) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                if (recordState == RECORD_STATE_ON) {
                    recordState = RECORD_STATE_OFF;
                    if (null != mAudioManager) {
                        mAudioManager.stopRecordAndFile();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (null != msg) {
                switch (msg.what) {
                    case MSG_LONG_CLICK:
                        if (null != recordButtonListener) {
                            // onLongClick fires for every long press, whether or not a recording
                            // follows.
                            recordButtonListener.onLongClick();
                        }
                        if (!isNotNeedRecord) {
                            if (recordState == RECORD_STATE_OFF) {
                                // No recording is started while the application reports that the
                                // device is already speaking; a fixed error code saying the device
                                // is recording is sent instead.
                                if (!MainApplication.getApplication().isDeviceSpeeching()) {
                                    // The state turns ON before the start result is known and
                                    // back OFF when starting fails.
                                    recordState = RECORD_STATE_ON;
                                    if (null != mAudioManager) {
                                        int ret = mAudioManager.startRecordAndFile();
                                        // Only a SUCCESS result keeps the state ON; any other code
                                        // is passed on with its message from AudioManager.
                                        if (ret == AudioManager.SUCCESS) {
                                            if (null != recordButtonListener) {
                                                recordButtonListener.onRecordStart();
                                            }
                                        } else {
                                            recordState = RECORD_STATE_OFF;
                                            if (null != recordButtonListener) {
                                                recordButtonListener.onRecordError(ret, AudioManager.getErrorMessage(ret));
                                            }
                                        }
                                    }
                                } else {
                                    if (null != recordButtonListener) {
                                        recordButtonListener.onRecordError(4141, "设备正在录音");
                                    }
                                }
                            }
                        }
                        break;
                    case MSG_SHORT_CLICK:
                        if (null != recordButtonListener) {
                            recordButtonListener.onClick();
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });

    public interface RecordButtonListener {
        void onClick();

        void onLongClick();

        void onRecordStart();

        void onRecordEnd(String file);

        void onRecordError(int error, String msg);
    }
}
