/*
 * Hosts the main screen: a side drawer, a top bar whose center icon animates while music plays,
 * and music, skills and speech sub-fragments switched from the bottom bar. A broadcast receiver,
 * registered in onStart and removed in onStop, picks up the music player once it becomes available
 * and turns alarm events into spoken reminders. A Bluetooth callback routes device voice data and
 * the start, stop and cancel commands to the Speex handler and the speech handler. A Wi-Fi
 * callback feeds network changes through checkChangeNetWorkMode, which stores the mode in the
 * application and broadcasts the change. mJL_MusicPlayer is shared by onStart, the receiver and
 * updateCenterTvAnim; once it is non-null it is never fetched again.
 */
package com.jieli.smartbox.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.jl_ai.SpeechAiManager;
import com.jieli.jl_ai.baidu.util.IStatus;
import com.jieli.jl_ai.bean.AlarmEvent;
import com.jieli.jl_ai.util.CommonUtil;
import com.jieli.jlspeex.utils.BufChangeHex;
import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;
import com.jieli.smartbox.SpeechAiHandler;
import com.jieli.smartbox.baiduautoupdate.UpDate;
import com.jieli.smartbox.task.SpeexHandler;
import com.jieli.smartbox.ui.dialog.NotifyDialog;
import com.jieli.smartbox.ui.dialog.RadioAnimView;
import com.jieli.smartbox.ui.entertainment.MusicFragment;
import com.jieli.smartbox.ui.entertainment.music.MusicDetailFragment;
import com.jieli.smartbox.ui.settings.AboutFragment;
import com.jieli.smartbox.ui.skills.SkillsFragment;
import com.jieli.smartbox.ui.skills.YySkillsFragment;
import com.jieli.smartbox.ui.speech.SpeechFragment;
import com.jieli.smartbox.ui.widget.RecordImageButton;
import com.jieli.smartbox.util.AsrQueue;
import com.jieli.smartbox.util.Constant;
import com.jieli.smartbox.util.Logcat;
import com.jieli.smartbox.util.NetWorkUtil;
import com.jieli.smartbox.util.WifiHelper;

public class MainActivity extends BtStateActivity implements IStatus {

    private static final String TAG = "MainActivity";
    private static final int TIME_INTERVAL = 2000;//双击退出应用的时间间隔
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press always shows the toast.
     */
    private long mBackPressedTimes = 0;

    private TextView tabMusic, tabSkill;
    private ImageView ivCenter;
    /**
     * Created with the activity, so it posts to the thread that built it; it runs btReconnectTask
     * and is emptied in onDestroy.
     */
    private Handler mHandler = new Handler();
    private RecordImageButton mSpeechBtn;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    private RadioAnimView radioAnimView;
    private ImageView bgMasked;
    /**
     * Sub-fragment currently in the container, handed to changeFragment as the one to swap out;
     * null until the first switch.
     */
    private Fragment lastFragment;
    /**
     * Cached so that every switch to the skills tab reuses a single YySkillsFragment instance
     * instead of creating a new one.
     */
    private YySkillsFragment yySkillsFragment;
    private NotifyDialog openNetworkDialog;

    private SpeechAiManager mSpeechAiManager;
    private JL_MediaPlayer mJL_MusicPlayer;
    private SpeexHandler mSpeexHandler;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both null checks and the empty-action check make the receiver ignore malformed
            // deliveries instead of failing in the switch.
            if (context == null || intent == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case "com.jieli.aimate.bind_music_service":  //注册音乐回调
                    Logcat.i(TAG, "-ACTION_BIND_MUSIC_SERVICE-  >> ");
                    // Same lazy lookup as in onStart. It covers the case where the player was
                    // still null when the activity started and only became available later.
                    // Because it only runs while the field is null, the callback is registered at
                    // most once.
                    if (mJL_MusicPlayer == null) {
                        mJL_MusicPlayer = MainApplication.getApplication().getJL_MusicPlayer();
                        if (mJL_MusicPlayer != null) {
                            Logcat.i(TAG, "register music callback...");
                            mJL_MusicPlayer.registerMusicPlayerCallback(mediaPlayerCallback);
                            updateCenterTvAnim();
                        }
                    }
                    break;
                case "com.jieli.aimate.alarm_handler":  //闹钟事件回调
                    Bundle bundle = intent.getBundleExtra("alarm_data");
                    if (bundle != null) {
                        AlarmEvent event = bundle.getParcelable("alarm_event");
                        if (event != null) {
                            String message = event.getEvent();
                            Logcat.w("zzc", "send cmd : 0xa4 0x01");
                            // The bytes are sent to the device before the application is locked
                            // and playback is paused, so the reminder is spoken over silence.
                            MainApplication.getApplication().getSpeechAiHandler().sendCmdToBtDevice(new byte[]{(byte) 0xa4, 0x01});
                            MainApplication.getApplication().setLockDevice(true);
                            MainApplication.getApplication().getSpeechAiHandler().pauseAudioPlay();
                            String reminder = "小杰提醒你,";//播报前缀
                            // Builds the spoken sentence. An event "X" becomes prefix + "该" + "X"
                            // + "了". An event already ending in "了" keeps its ending. An empty
                            // event falls back to prefix + "时间到了".
                            if (!TextUtils.isEmpty(message)) {
                                reminder = reminder + "该";
                                if (!message.endsWith("了")) {
                                    message = message + "了";
                                }
                                reminder = reminder + message;
                            } else {
                                reminder = reminder + "时间到了";
                            }
                            MainApplication.getApplication().getSpeechAiHandler().speakText(SpeechAiHandler.ALARM_SPEAK_ID, reminder);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * One listener serves the two tabs and the top center icon; it tells them apart by comparing
     * view identity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            if (v == tabMusic) {
                switchSubFragment("music");
            } else if (v == tabSkill) {
                switchSubFragment("skills");
            } else if (v == ivCenter) {
                toMusicDetailFragment();
            }
        }
    };

    @Override
    protected void onStart() {
        // The receiver is registered with a permission string, so it only gets broadcasts from
        // senders holding that permission. It is paired with unregisterBroadcast in onStop.
        registerBroadcast();
        super.onStart();
        if (mJL_MusicPlayer == null) {
            mJL_MusicPlayer = MainApplication.getApplication().getJL_MusicPlayer();
            if (mJL_MusicPlayer != null) {
                Logcat.i(TAG, "register music callback...");
                mJL_MusicPlayer.registerMusicPlayerCallback(mediaPlayerCallback);
                updateCenterTvAnim();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initBaiDuAutoUpdate();
        setImmersiveStateBar();
        mSpeechAiManager = MainApplication.getApplication().getSpeechAiManager();
        mWifiHelper.registerOnWifiCallback(mWifiCallBack);
        initView();
        setupDrawerContent();
        initTopBar();
        // Selects the music tab by default. This goes through mOnClickListener into
        // switchSubFragment("music"), so initView must already have assigned tabMusic and its
        // listener.
        tabMusic.performClick();
        mSpeexHandler = new SpeexHandler();
        // The Bluetooth callback is registered here and removed in onDestroy, so it stays active
        // while the activity is stopped.
        mJL_BluetoothRcsp.registerBluetoothCallback(mJL_BluetoothRcspCallback);
    }

    private void initBaiDuAutoUpdate() {
        UpDate manager = UpDate.getBaiDuUpdate();
        manager.cpUpdateCheck(this);
    }

    @Override
    protected void onResume() {
        // Location lookup starts only when no location is cached yet, and is stopped again in
        // onStop.
        if (CommonUtil.getLocation() == null && mSpeechAiManager != null) {
            mSpeechAiManager.startLocation();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (mSpeechAiManager != null) {
            mSpeechAiManager.stopLocation();
        }
        unregisterBroadcast();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        dismissNetworkDialog();
        if (mSpeexHandler != null) {
            mSpeexHandler.release();
            mSpeexHandler = null;
        }
        // Drops any pending btReconnectTask so it cannot resume playback after teardown.
        mHandler.removeCallbacksAndMessages(null);
        disconnectBTDevice();
        mJL_BluetoothRcsp.unregisterBluetoothCallback(mJL_BluetoothRcspCallback);
        MainApplication.getApplication().release();
        lastFragment = null;
        super.onDestroy();
        //强制结束应用进程
        System.exit(0);
    }

    /**
     * 监听返回键
     */
    @Override
    public void onBackPressed() {
        // Two presses within TIME_INTERVAL finish the activity. For example, a press at t=10000
        // stores 10000. A second press at 11500 passes because 12000 > 11500. A press at 12500
        // instead shows the toast again and restarts the window.
        if (mBackPressedTimes + TIME_INTERVAL > System.currentTimeMillis()) {
            Logcat.e(TAG, "exit app, main activity finished.");
            finish();
        } else {
            MainApplication.getApplication().showToastShort(R.string.double_tap_to_exit);
            mBackPressedTimes = System.currentTimeMillis();
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    private void setImmersiveStateBar() {
        // On API 19 and 20 the status and navigation bars are made translucent. The layout flags
        // let the content draw behind the status bar.
        if (getWindow() != null && Build.VERSION.SDK_INT >= 19) {
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(visibility);
            }
            // From API 21 the translucent flags are cleared again and a transparent status-bar
            // color is used instead; the fullscreen layout flags stay in effect.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    private void initTopBar() {
        ivCenter = (ImageView) findViewById(R.id.top_center_iv);
        if (ivCenter != null) {
            ivCenter.setOnClickListener(mOnClickListener);
            // Syncs the icon animation with the current playback state right away, because no
            // player callback may fire until the next state change.
            updateCenterTvAnim();
        }
    }

    private void initView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        tabMusic = (TextView) findViewById(R.id.tab_music);
        tabSkill = (TextView) findViewById(R.id.tab_skill);
        mSpeechBtn = (RecordImageButton) findViewById(R.id.bottom_center);
        bgMasked = (ImageView) findViewById(R.id.masked_view);
        tabMusic.setOnClickListener(mOnClickListener);
        mSpeechBtn.setRecordButtonListener(mRecordButtonListener);
        tabSkill.setOnClickListener(mOnClickListener);
        // The center button acts as a tap target that opens the speech tab; its record-related
        // callbacks below only log.
        mSpeechBtn.setNotNeedRecord(true);
    }

    /**
     * 设置侧边栏菜单选项点击事件监听器
     */
    private void setupDrawerContent() {
        if (navigationView != null) {
            navigationView.refreshDrawableState();
            navigationView.setNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            refreshNav();
        }
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter("com.jieli.aimate.bind_music_service");
        filter.addAction("com.jieli.aimate.alarm_handler");
        // Both actions handled in mReceiver must be in this filter; an action missing here would
        // never reach the receiver.
        registerReceiver(mReceiver, filter, "com.jieli.smartbox.permission.BROADCAST", null);
    }

    private void unregisterBroadcast() {
        // Assumes registerBroadcast ran first. The onStart/onStop pairing keeps the two calls
        // balanced.
        unregisterReceiver(mReceiver);
    }

    /**
     * 根据蓝牙连接状态刷新侧边栏菜单标题
     */
    private void refreshNav() {
        // The first menu item doubles as the connect and disconnect entry; its title follows
        // whether a BLE device is currently connected.
        if (navigationView != null) {
            if (mJL_BluetoothRcsp.getConnectedBLEDevice() == null) {
                navigationView.getMenu().getItem(0).setTitle(getString(R.string.connect_device));
            } else {
                navigationView.getMenu().getItem(0).setTitle(getString(R.string.disconnect_device));
            }
        }
    }


    /**
     * 切换子Fragment
     *
     * @param fragmentTag FragmentTag
     */
    private void switchSubFragment(String fragmentTag) {
        // An empty tag does nothing. Otherwise the fragment is looked up by tag, and a new one is
        // created only when the lookup fails or finds the wrong type. For a tag not in the switch,
        // the found fragment (if any) is shown as is.
        if (!TextUtils.isEmpty(fragmentTag)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            switch (fragmentTag) {
                case "music":
                    if (fragment == null || !(fragment instanceof MusicFragment)) {
                        fragment = MusicFragment.newInstance();
                    }
                    break;
                case "speech":
                    if (fragment == null || !(fragment instanceof SpeechFragment)) {
                        fragment = SpeechFragment.newInstance();
                    }
                    break;
                case "skills":
                    if (fragment == null || !(fragment instanceof SkillsFragment)) {
                        // Reuses the cached skills fragment when there is one. initYYTopBar then
                        // reconfigures the shared top bar for this tab.
                        if (yySkillsFragment == null) {
                            fragment = YySkillsFragment.newInstance();
                            yySkillsFragment = (YySkillsFragment) fragment;
                        } else {
                            fragment = yySkillsFragment;
                        }
                        initYYTopBar();
                    }
                    break;
            }
            if (fragment != null) {
                // The first switch has no previous fragment, so the overload without one is used.
                // Later switches pass lastFragment so it is swapped out.
                if (lastFragment != null) {
                    changeFragment(R.id.container, lastFragment, fragment, fragmentTag);
                } else {
                    changeFragment(R.id.container, fragment, fragmentTag);
                }
                lastFragment = fragment;
            }
            // The bottom bar is updated even when no fragment was found, so the icons always
            // follow the requested tag.
            updateBottomBar(fragmentTag);
        }
    }

    /**
     * 切换子Fragment时改变底部导航栏图标
     *
     * @param fragmentTag FragmentTag
     */
    private void updateBottomBar(String fragmentTag) {
        // Only the active tab gets its selected icon. For "speech" neither tab is highlighted. The
        // center button image is the same in every case.
        if (!TextUtils.isEmpty(fragmentTag)) {
            switch (fragmentTag) {
                case "music":
                    tabMusic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_music_selected, 0, 0);
                    mSpeechBtn.setImageResource(R.mipmap.ai);
                    tabSkill.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_skills, 0, 0);
                    break;
                case "speech":
                    tabMusic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_music, 0, 0);
                    mSpeechBtn.setImageResource(R.mipmap.ai);
                    tabSkill.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_skills, 0, 0);
                    break;
                case "skills":
                    tabMusic.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_music, 0, 0);
                    mSpeechBtn.setImageResource(R.mipmap.ai);
                    tabSkill.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.ic_skills_selected, 0, 0);
                    break;
            }
        }
    }


    /**
     * 跳转去连接页面
     */
    private void goToConnect() {
        // Disconnects any current device before the connect screen opens, so the connection starts
        // fresh there.
        disconnectBTDeviceActived();
        Intent intent = new Intent(this, DeviceConnectActivity.class);
        startActivity(intent);
    }

    /**
     * 侧边栏菜单选项点击事件监听器
     */
    private NavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.connect_device:
                    //进入连接或断开连接界面
                    if (mJL_BluetoothRcsp.getConnectedBLEDevice() == null) {
                        goToConnect();
                    } else {
                        disconnectBTDeviceActived();
                    }
                    break;
                case R.id.about:
                    //进入关于界面
                    goToAbout();
                    break;
                default:
                    break;
            }
            // The drawer closes for any item, and returning true marks the item as handled.
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
    };

    /**
     * Each playback state change re-reads isPlaying in updateCenterTvAnim, so the top icon
     * animation follows the player.
     */
    private JL_MediaPlayerCallback mediaPlayerCallback = new JL_MediaPlayerCallback() {

        @Override
        public void onMusicPlay() {
            Logcat.i(TAG, "play music");
            updateCenterTvAnim();
            super.onMusicPlay();
        }

        @Override
        public void onMusicPause() {
            Logcat.i(TAG, "pause music");
            updateCenterTvAnim();
            super.onMusicPause();
        }

        @Override
        public void onMusicCompletion() {
            updateCenterTvAnim();
            super.onMusicCompletion();
        }
    };

    private JL_BluetoothRcspCallback mJL_BluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onDeviceVoiceCallback(byte[] data) {
            // Voice data is written only while the Speex handler reports it is saving; otherwise
            // the data is passed on unsaved.
            if (mSpeexHandler != null && mSpeexHandler.isSaveFile()) {
                mSpeexHandler.saveFile(data);
            }
            super.onDeviceVoiceCallback(data);
        }

        /**
         * 设备返回命令回调
         *
         * @param cmd  命令
         * @param data 返回的数据
         * @return 是否回调
         */
        @Override
        public boolean onDeviceCommand(byte[] cmd, byte[] data) {
            Logcat.e(tag, "onDeviceCommand : " + BufChangeHex.encodeHexStr(cmd));
            // Java bytes are signed, so the mask turns the first byte into an unsigned value
            // before comparing. For example, 0xa0 read as a byte is -96, and -96 & 0xff = 160 =
            // 0xa0. cmd must hold at least one byte.
            if ((cmd[0] & 0xff) == 0xa0) {   //开启AI
                Logcat.i("zzc", "recv cmd 0xa0 ~~~~~~~~~~~~");
                MainApplication.getApplication().setDeviceSpeeching(true);
                // Playback is paused and speaking is flagged before the file thread starts, so
                // incoming voice data is captured while the audio is quiet.
                MainApplication.getApplication().getSpeechAiHandler().pauseAudioPlay();
                if (mSpeexHandler != null) {
                    mSpeexHandler.startFileThread();
                }
            } else if ((cmd[0] & 0xff) == 0xa1) {   //停止AI
                Logcat.i("zzc", "recv cmd 0xa1.");
                MainApplication.getApplication().setDeviceSpeeching(false);
                if (mSpeexHandler != null) {
                    mSpeexHandler.stopSaveFile();
                }
            } else if ((cmd[0] & 0xff) == 0xa3) {   //取消AI
                Logcat.i("zzc", "recv cmd 0xa3.");
                if (mSpeexHandler != null) {
                    mSpeexHandler.cancelSaveFile();
                }
                MainApplication.getApplication().setDeviceSpeeching(false);
                // A cancel discards the saved voice data and resumes playback. A stop keeps the
                // file and leaves playback as it is.
                MainApplication.getApplication().getSpeechAiHandler().resumePlay();
            }
            return super.onDeviceCommand(cmd, data);
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Any non-zero status pauses audio. Status 0 schedules btReconnectTask after 1000 ms,
            // and removing a pending copy first keeps repeated events from stacking. The menu
            // title is refreshed in both cases.
            if (status != 0) {
                if (MainApplication.getApplication() != null && MainApplication.getApplication().getSpeechAiHandler() != null) {
                    MainApplication.getApplication().getSpeechAiHandler().pauseAudioPlay();
                }
            } else {
                mHandler.removeCallbacks(btReconnectTask);
                mHandler.postDelayed(btReconnectTask, 1000);
            }
            refreshNav();
        }
    };

    private Runnable btReconnectTask = new Runnable() {
        @Override
        public void run() {
            // Clears the queued recognition results and then resumes playback, provided the speech
            // handler exists when the delayed task runs.
            if (mApplication != null && mApplication.getSpeechAiHandler() != null) {
                AsrQueue.getInstance().clear();
                mApplication.getSpeechAiHandler().resumePlay();
            }
        }
    };

    /**
     * 根据音乐播放状态更新顶部中间图标动画
     */
    private void updateCenterTvAnim() {
        boolean isOpen = false;
        if (mJL_MusicPlayer != null && mJL_MusicPlayer.isPlaying()) {
            isOpen = true;
        }
        if (ivCenter != null) {
            try {
                // The cast throws if the icon drawable is not an AnimationDrawable. The catch only
                // logs, so a wrong drawable simply leaves the icon static.
                AnimationDrawable anim = (AnimationDrawable) ivCenter.getDrawable();
                if (anim != null) {
                    if (isOpen) {
                        anim.start();
                    } else {
                        anim.stop();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转音乐详情界面
     */
    private void toMusicDetailFragment() {
        // GenericActivity receives the fragment's simple class name under "fragment_tag";
        // goToAbout uses the same pattern.
        Intent intent = new Intent(this, GenericActivity.class);
        intent.putExtra("fragment_tag", MusicDetailFragment.class.getSimpleName());
        startActivity(intent);
    }

    private RecordImageButton.RecordButtonListener mRecordButtonListener = new RecordImageButton.RecordButtonListener() {
        @Override
        public void onClick() {
            // A tap on the center button shows the speech fragment instead of recording.
            switchSubFragment("speech");
        }

        @Override
        public void onLongClick() {
            Logcat.i(TAG, "onLongClick -- > ");
        }

        @Override
        public void onRecordStart() {
            Logcat.i(TAG, "onRecordStart -- > ");
        }

        @Override
        public void onRecordEnd(String recordFilePath) {
            Logcat.i(TAG, "onRecordEnd -- > path : " + recordFilePath);
        }

        @Override
        public void onRecordError(int errorCode, String errMsg) {
            String msg = "错误码：" + errorCode + ",错误描述: " + errMsg;
            Logcat.i(TAG, "onRecordError -- >  " + msg);
            MainApplication.getApplication().showToastShort(msg);
            // Also hides the mask, so an error leaves no overlay on screen.
            dismissRadioAnim();
        }
    };

    private void showRadioAnim(View view) {
        if (view != null) {
            // The view is created lazily. dismissRadioAnim nulls it, so each show after a dismiss
            // builds a new instance.
            if (radioAnimView == null) {
                radioAnimView = new RadioAnimView(this);
            }
            radioAnimView.showView(view);
            bgMasked.setVisibility(View.VISIBLE);
        }
    }

    private void dismissRadioAnim() {
        if (radioAnimView != null) {
            radioAnimView.dismissView();
            radioAnimView = null;
        }
        bgMasked.setVisibility(View.GONE);
    }

    private void showOpenNetworkDialog() {
        // The dialog is shown through the top activity's fragment manager so it appears on
        // whichever screen is in front. Nothing is shown when there is no top activity.
        if (MainApplication.getApplication().getTopActivity() == null) return;
        // Created once and reused while it exists. Both buttons call dismissNetworkDialog, which
        // nulls the reference, so the next show builds a fresh dialog.
        if (openNetworkDialog == null) {
            openNetworkDialog = NotifyDialog.newInstance(R.string.tips, R.string.none_network_tip, R.string.cancel, R.string.to_setting, new NotifyDialog.OnNegativeClickListener() {
                @Override
                public void onClick() {
                    dismissNetworkDialog();
                }
            }, new NotifyDialog.OnPositiveClickListener() {
                @Override
                public void onClick() {
                    dismissNetworkDialog();
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
        }
        if (!openNetworkDialog.isShowing()) {
            openNetworkDialog.show(MainApplication.getApplication().getTopActivity().getSupportFragmentManager(), "open_network_dialog");
        }
    }

    private void dismissNetworkDialog() {
        if (openNetworkDialog != null) {
            // dismiss is skipped once the activity is destroyed; the reference is cleared either
            // way so no stale dialog is kept.
            if (openNetworkDialog.isShowing() && !isDestroyed()) {
                openNetworkDialog.dismiss();
            }
            openNetworkDialog = null;
        }
    }

    private void checkChangeNetWorkMode(int mode) {
        // Only a real mode change does anything. For example, stored WIFI_MODE and a STATE_NONE
        // event give NONE_NETWORK_MODE: the dialog opens, the mode is stored and the change is
        // broadcast. A second STATE_NONE then matches the stored mode and is ignored.
        if (MainApplication.getApplication().getNetworkMode() != mode) {
            if (mode == Constant.NONE_NETWORK_MODE) {
                showOpenNetworkDialog();
            } else {
                dismissNetworkDialog();
                // Mobile data also shows a short toast. Every mode except no-network closes the
                // dialog first.
                if (mode == Constant.NETWORK_MODE) {
                    MainApplication.getApplication().showToastShort(R.string.mobile_network_tip);
                }
            }
            MainApplication.getApplication().setNetworkMode(mode);
            sendBroadcast(new Intent("com.jieli.aimate.change_network_mode"));
        }
    }

    private WifiHelper.OnWifiCallBack mWifiCallBack = new WifiHelper.OnWifiCallBack() {
        @Override
        public void onState(int state) {
            // Only the mobile and no-network states are mapped here. Wi-Fi modes come through
            // onConnected, and other states are ignored.
            switch (state) {
                case WifiHelper.STATE_MOBILE:
                    checkChangeNetWorkMode(Constant.NETWORK_MODE);
                    break;
                case WifiHelper.STATE_NONE:
                    checkChangeNetWorkMode(Constant.NONE_NETWORK_MODE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onConnected(WifiInfo info) {
            if (info != null) {
                // A connected Wi-Fi without a working network is stored as WIFI_NOT_AVAIL, not
                // WIFI_MODE. A null info is ignored.
                if (!NetWorkUtil.checkNetworkIsAvailable()) {
                    checkChangeNetWorkMode(Constant.WIFI_NOT_AVAIL);
                } else {
                    checkChangeNetWorkMode(Constant.WIFI_MODE);
                }
            }
        }
    };

    /**
     * 跳转关于界面
     */
    private void goToAbout() {
        Intent intent = new Intent(this, GenericActivity.class);
        intent.putExtra("fragment_tag", AboutFragment.class.getSimpleName());
        startActivity(intent);
    }

    private void initYYTopBar() {
        ImageView leftBtn = (ImageView) findViewById(R.id.top_left_view);
        ImageView rightBtn = (ImageView) findViewById(R.id.top_right_view);
        // Declared final so the click listener below can capture it. It is looked up again rather
        // than taken from mDrawerLayout.
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        LinearLayout centerLayout = (LinearLayout) findViewById(R.id.top_center_view);
        TextView tvCenter = (TextView) findViewById(R.id.top_center_tv);
        if (leftBtn != null) {
            if (leftBtn.getVisibility() != View.VISIBLE) {
                leftBtn.setVisibility(View.VISIBLE);
            }
            // A new listener replaces the old one each time this runs, so repeated switches to the
            // skills tab leave a single handler.
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerLayout != null) {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            });
        }
        if (tvCenter != null) {
            if (tvCenter.getVisibility() != View.VISIBLE) {
                tvCenter.setVisibility(View.VISIBLE);
            }
            tvCenter.setText(getString(R.string.tab_skill));
        }

        // The right button and the center layout are hidden and only the text title stays visible.
        // The visibility checks skip calls when the state is already right.
        if (rightBtn != null && rightBtn.getVisibility() != View.GONE) {
            rightBtn.setVisibility(View.GONE);
        }

        if (centerLayout != null && centerLayout.getVisibility() != View.GONE) {
            centerLayout.setVisibility(View.GONE);
        }

    }

}
