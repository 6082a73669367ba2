/*
 * Runs the splash screen: it shows a zoom animation, asks for the runtime permissions in
 * mPermissions through PermissionManager, and then checks that GPS is on before moving to
 * MainActivity. PermissionManager reports back through the callback registered in onCreate. A
 * failed permission shows a dialog that leads to app settings. A disabled GPS provider shows a
 * second dialog that leads to location settings. Only when both checks pass is the application
 * initialised and a delayed handler message posted that starts MainActivity and finishes this
 * screen. onResume re-enters the manager unless the permission dialog is up, and onDestroy drops
 * the pending message.
 */
package com.jieli.smartbox.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jieli.smartbox.MainApplication;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.dialog.NotifyDialog;
import com.jieli.smartbox.util.Logcat;
import com.jieli.smartbox.util.PermissionManager;

public class WelcomeActivity extends AppCompatActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Delay in milliseconds between a successful check and the switch to MainActivity, passed to
     * sendEmptyMessageDelayed.
     */
    private final static int LAUNCHER_TIME = 3000;
    private final static int MSG_TO_MAIN_ACTIVITY = 8738;
    private int mRequestCode = 0x1bcd;
    private int CHECK_GPS_CODE = 0x1fb6;
    private ImageView ivWelcome;
    private PermissionManager mPermissionManager;
    private boolean isGrantPermissions = false;

    /**
     * Built in a field initialiser, so it binds to the looper of the thread that creates the
     * activity, the main thread. toMainActivity therefore runs on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) return false;
            switch (msg.what) {
                case MSG_TO_MAIN_ACTIVITY:
                    toMainActivity();
                    break;
            }
            return false;
        }
    });

    private NotifyDialog notifyDialog;

    AudioManager audioManager;

    ComponentName mRemoteControlClientReceiverComponent;

    /**
     * Every entry has a matching message branch in showToPermissionSettingDialog. A permission
     * added here without a branch there produces no dialog when it is refused.
     */
    private String[] mPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.WRITE_SETTINGS
    };
    static long time = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// Hiding the Header
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // Full screen
        setContentView(R.layout.activity_welcome);
        ivWelcome = (ImageView) findViewById(R.id.welcome_text);
        showAnim();

        Logcat.e("onCreate", "onCreate 1");

        // The manager holds this activity and the permission list. It signals onSuccess once it is
        // satisfied, or onFailed with the refused permission and an intent for the settings
        // screen.
        mPermissionManager = new PermissionManager(mPermissions, this);
        mPermissionManager.setOnPermissionStateCallback(new PermissionManager.OnPermissionStateCallback() {
            @Override
            public void onSuccess() {
                Logcat.e(TAG, "onSuccess ");
                LocationManager locManager =
                        (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // If the location service is unavailable the GPS check is skipped and startup
                // continues.
                if (null != locManager) {
                    if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // Returning here means neither init nor the delayed switch happens until
                        // the checks pass again after the user comes back from settings.
                        showNotifyGPSDialog();
                        return;
                    }
                }

                // Application setup runs only after permissions and GPS are confirmed, just before
                // the timed hand-off.
                MainApplication.getApplication().init();

                // After 3000 ms the handler calls toMainActivity. onDestroy removes this message
                // so a destroyed splash never launches MainActivity.
                handler.sendEmptyMessageDelayed(MSG_TO_MAIN_ACTIVITY, LAUNCHER_TIME);
            }

            @Override
            public void onFailed(String permission, Intent settingIntent) {
                showToPermissionSettingDialog(permission, settingIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the permission dialog is visible the manager is not re-run, which avoids stacking
        // a second request over it. Once the dialog has been dismissed (onStop or the positive
        // button), the next resume checks again.
        if (null == notifyDialog || !notifyDialog.isShowing()) {
            mPermissionManager.onResume();
        }
    }

    private void showToPermissionSettingDialog(String permission, final Intent wantToActivityIntent) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("为了能正常的使用软件，请");
        // Coarse and fine location share one message, as do both Bluetooth permissions and both
        // storage permissions.
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            stringBuilder.append("允许使用麦克风");
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            stringBuilder.append("允许读取手机信息");
        } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            stringBuilder.append("允许获取定位信息");
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            stringBuilder.append("允许获取定位信息");
        } else if (permission.equals(Manifest.permission.BLUETOOTH)) {
            stringBuilder.append("允许使用蓝牙");
        } else if (permission.equals(Manifest.permission.BLUETOOTH_ADMIN)) {
            stringBuilder.append("允许使用蓝牙");
        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            stringBuilder.append("允许文件读写");
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            stringBuilder.append("允许文件读写");
        } else if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
            stringBuilder.append("允许使用修改手机设置");
        } else {
            // A permission without a branch leaves without showing any dialog.
            return;
        }
        stringBuilder.append("操作路径为：");
        stringBuilder.append("设置>应用管理>" + getString(R.string.app_name) + ">权限");
        // One dialog instance is reused. Its button listeners are built only here, so the positive
        // button always opens the intent passed on the first call; later calls only replace the
        // text.
        if (notifyDialog == null) {
            notifyDialog = NotifyDialog.newInstance(getString(R.string.tips), stringBuilder.toString(),
                    R.string.cancel, R.string.to_setting,
                    new NotifyDialog.OnNegativeClickListener() {
                        @Override
                        public void onClick() {
                            // Cancelling closes the splash screen instead of continuing without
                            // the permission.
                            finish();
                        }
                    }, new NotifyDialog.OnPositiveClickListener() {
                        @Override
                        public void onClick() {
                            startActivity(wantToActivityIntent);
                            if (notifyDialog != null) {
                                notifyDialog.dismiss();
                            }
                        }
                    });
        } else {
            Logcat.e(TAG, stringBuilder.toString());
            notifyDialog.setContent(stringBuilder.toString());
        }

        // Guards against showing the same fragment twice when onFailed fires while the dialog is
        // already up.
        if (!notifyDialog.isShowing()) {
            Logcat.e(TAG, stringBuilder.toString());
            notifyDialog.show(getSupportFragmentManager(), "request_permission");
        }
    }

    private void dismissNotifyDialog() {
        if (null != notifyDialog) {
            // Dismissing after destruction is skipped; the reference is cleared either way so the
            // next request builds a fresh dialog.
            if (notifyDialog.isShowing() && !isDestroyed()) {
                notifyDialog.dismiss();
            }
            notifyDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runtime permission results are forwarded so the manager can decide between onSuccess and
        // onFailed.
        mPermissionManager.onRequestResult(requestCode, permissions, grantResults);
    }

    private void toMainActivity() {
        Logcat.e("SpeechAiManager", "toMainActivity");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logcat.e("onStop", "onStop 1");
        // The reference is kept after dismissing, so onResume sees a non-showing dialog and lets
        // the manager check again.
        if (null != notifyDialog && notifyDialog.isShowing()) {
            notifyDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the dialog and the pending message before super.onDestroy stops a late handler
        // message from starting MainActivity.
        notifyDialog = null;
        handler.removeMessages(MSG_TO_MAIN_ACTIVITY);
        super.onDestroy();
    }

    /**
     * @Description 启动页面文本的动画效果
     **/
    private void showAnim() {
        ivWelcome.setVisibility(View.VISIBLE);
        Animation zoomsAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_anim);
        ivWelcome.startAnimation(zoomsAnim);
        zoomsAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    /**
     * @Description 显示GPS提醒对话框
     **/
    private void showNotifyGPSDialog() {
        if (null == notifyGpsDialog) {
            notifyGpsDialog = NotifyDialog.newInstance(R.string.tips, R.string.open_gpg_tip,
                    R.string.exit, R.string.to_setting, new NotifyDialog.OnNegativeClickListener() {
                        @Override
                        public void onClick() {
                            dismissNotifyGPSDialog();
                            finish();
                            // Exiting the process as well as finishing ends the app when the user
                            // declines to enable GPS.
                            System.exit(0);
                        }
                    }, new NotifyDialog.OnPositiveClickListener() {
                        @Override
                        public void onClick() {
                            dismissNotifyGPSDialog();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The dialog is already cleared; on return from location settings
                            // onResume runs the permission check again, which re-tests GPS in
                            // onSuccess.
                            startActivityForResult(intent, CHECK_GPS_CODE);
                        }
                    });
        }

        if (!notifyGpsDialog.isShowing()) {
            notifyGpsDialog.show(getSupportFragmentManager(), "notify_gps_dialog");
        }
    }

    private NotifyDialog notifyGpsDialog;


    private void dismissNotifyGPSDialog() {
        if (null != notifyGpsDialog) {
            if (notifyGpsDialog.isShowing() && !isDestroyed()) {
                notifyGpsDialog.dismiss();
            }
            // Nulling forces showNotifyGPSDialog to build a new dialog next time.
            notifyGpsDialog = null;
        }
    }
}
