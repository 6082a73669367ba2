/*
 * Keeps the app-wide objects of the voice assistant. onCreate stores the singleton and starts
 * tracking activities. init builds the manager, attaches the handler as its listener, and requests
 * the media player asynchronously; release tears these down. A second init before release changes
 * nothing, while init after release rebuilds everything. The lock, speaking and network fields and
 * the MAC address are plain shared state that other parts set and read here, and the activity list
 * supplies the current top screen.
 */
package com.jieli.smartbox;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.jl_ai.SpeechAiFactory;
import com.jieli.jl_ai.SpeechAiManager;
import com.jieli.smartbox.util.Actions;
import com.jieli.smartbox.util.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：持有语音助手（SpeechAiManager + SpeechAiHandler）和音乐播放器，跟踪当前界面，
 * 保存设备和网络状态。init()在获得权限后由启动界面调用，可重复调用。
 */
public class MainApplication extends Application {
    private static final String TAG = "MainApplication";
    /**
     * Assigned in onCreate, which Android calls before any activity, service or receiver of the
     * app is created.
     */
    private static MainApplication sApplication;

    private SpeechAiManager mSpeechAiManager;
    private SpeechAiHandler mSpeechAiHandler;
    private JL_MediaPlayer mJL_MusicPlayer;
    /**
     * True from the player request until release. It stops init from requesting twice and lets the
     * async callback tell whether release happened in between.
     */
    private boolean isRequestPlayer;
    /**
     * Kept in creation order and guarded by synchronizing on the list itself, since peekActivity
     * may run off the main thread.
     */
    private final List<Activity> mActivities = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile, so these two flags can be written and read from any thread without a lock.
     */
    private volatile boolean isLockDevice;
    private volatile boolean isDeviceSpeeching;
    /**
     * 0 until setNetworkMode is first called.
     */
    private int mNetworkMode;
    private String mMac;

    public static MainApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        // Registered before any activity exists, so the list sees every activity of this process.
        registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /**
     * 创建语音助手，连接音乐播放服务；完成后发送广播 Actions.ACTION_BIND_MUSIC_SERVICE
     */
    public void init() {
        // Re-posts itself to the main looper when called from another thread, so the checks and
        // field writes below run only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
            return;
        }
        // Each step tests its own field, so a repeated call fills in only what is missing. For
        // example, after release all three steps run again.
        if (mSpeechAiManager == null) {
            mSpeechAiManager = new SpeechAiManager(this, new SpeechAiFactory(this));
        }
        if (mSpeechAiHandler == null) {
            mSpeechAiHandler = new SpeechAiHandler();
            // The handler is the manager's listener; both are created here and both are dropped in
            // release.
            mSpeechAiManager.setSpeechAiListener(mSpeechAiHandler);
        }
        if (!isRequestPlayer) {
            isRequestPlayer = true;
            // Asynchronous: the callback can arrive after release, or after a later init.
            JL_MediaPlayer.instantiate(this, new JL_MediaPlayer.OnMusicPlayerInstListener() {
                @Override
                public void onInstantiated(JL_MediaPlayer musicPlayer) {
                    // Ignores a callback that arrives after release, when isRequestPlayer is false
                    // or the handler is null, so no player is attached to a released assistant.
                    if (!isRequestPlayer || mSpeechAiHandler == null) return;
                    Logcat.i(TAG, "music player ready");
                    mJL_MusicPlayer = musicPlayer;
                    mSpeechAiHandler.setMediaPlayer(musicPlayer);
                    // Sent only after the field and the handler are set, so a receiver calling
                    // getJL_MusicPlayer finds the player.
                    sendBroadcast(new Intent(Actions.ACTION_BIND_MUSIC_SERVICE));
                }
            });
        }
    }

    /**
     * 释放init()创建的对象
     */
    public void release() {
        // Cleared first so a pending player callback sees false and returns without attaching.
        isRequestPlayer = false;
        if (mSpeechAiHandler != null) {
            mSpeechAiHandler.release();
            mSpeechAiHandler = null;
        }
        if (mSpeechAiManager != null) {
            mSpeechAiManager.release();
            mSpeechAiManager = null;
        }
        // Only this reference is cleared; getJL_MusicPlayer returns null until the next player
        // callback.
        mJL_MusicPlayer = null;
    }

    public SpeechAiManager getSpeechAiManager() {
        return mSpeechAiManager;
    }

    public SpeechAiHandler getSpeechAiHandler() {
        return mSpeechAiHandler;
    }

    /**
     * 音乐服务连接之前为null
     */
    public JL_MediaPlayer getJL_MusicPlayer() {
        return mJL_MusicPlayer;
    }

    /**
     * 最上层（最后创建、未销毁）的界面
     */
    public Activity peekActivity() {
        synchronized (mActivities) {
            // The last element is the newest activity still alive. For example, if A and then B
            // are created and B is destroyed, this returns A.
            return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
        }
    }

    public FragmentActivity getTopActivity() {
        Activity activity = peekActivity();
        // null when there is no activity, or when the top one is not a FragmentActivity.
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    public void showToastShort(int resId) {
        showToastShort(getString(resId));
    }

    public void showToastShort(final String text) {
        // Posted to the main looper so callers on any thread can show a toast, since a toast needs
        // a Looper thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setLockDevice(boolean lockDevice) {
        isLockDevice = lockDevice;
    }

    public boolean isLockDevice() {
        return isLockDevice;
    }

    public void setDeviceSpeeching(boolean deviceSpeeching) {
        isDeviceSpeeching = deviceSpeeching;
    }

    public boolean isDeviceSpeeching() {
        return isDeviceSpeeching;
    }

    /**
     * @return 1024 移动网络，1025 无网络，1026 WiFi，1027 WiFi不可上网（util.Constant）；0 未知
     */
    public int getNetworkMode() {
        return mNetworkMode;
    }

    public void setNetworkMode(int networkMode) {
        mNetworkMode = networkMode;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    public String getMac() {
        return mMac;
    }

    /**
     * 外部存储中保存文件的目录名
     */
    public String getAppName() {
        return getString(R.string.app_name);
    }

    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package manager cannot find this package.
            return "";
        }
    }

    /**
     * Only create and destroy change the list; the other callbacks do nothing.
     */
    private final ActivityLifecycleCallbacks mLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (mActivities) {
                // Added at creation rather than at resume, so order follows creation, not which
                // screen is in front.
                mActivities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (mActivities) {
                // Removed on destroy so the list never holds a destroyed activity and peekActivity
                // skips it.
                mActivities.remove(activity);
            }
        }
    };
}
