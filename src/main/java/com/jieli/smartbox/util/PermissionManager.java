/*
 * Runs a two-stage check driven by the activity. onResume requests every listed runtime permission
 * not yet granted, and the activity must pass its permission results on to onRequestResult. Only
 * when nothing is missing, or every requested permission comes back granted, does
 * checkWriteSettings run. It reports a failure through onFailed, with an Intent to the matching
 * settings screen, or otherwise calls onSuccess. With no callback set, the outcome is dropped.
 */
package com.jieli.smartbox.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理：onResume时检查权限，缺少的向用户申请；全部允许回调onSuccess，
 * 被拒绝的回调onFailed（该权限和去设置界面的Intent）。
 * WRITE_SETTINGS不能通过requestPermissions获得，单独用Settings.System.canWrite检查。
 */
public class PermissionManager {
    /**
     * Tags requests made by this class; onRequestResult ignores results that carry any other code.
     */
    private static final int REQUEST_CODE = 0x2b1c;
    private final String[] mPermissions;
    private final Activity mActivity;
    private OnPermissionStateCallback mCallback;

    public interface OnPermissionStateCallback {
        void onSuccess();

        void onFailed(String permission, Intent settingIntent);
    }

    public PermissionManager(String[] permissions, Activity activity) {
        mPermissions = permissions;
        mActivity = activity;
    }

    public void setOnPermissionStateCallback(OnPermissionStateCallback callback) {
        mCallback = callback;
    }

    public void onResume() {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!Manifest.permission.WRITE_SETTINGS.equals(permission)
                    && ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // With nothing to ask for, this goes straight to the WRITE_SETTINGS stage, so onSuccess
        // can follow onResume without any dialog.
        if (denied.isEmpty()) {
            checkWriteSettings();
        } else {
            ActivityCompat.requestPermissions(mActivity, denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        // Bounded by both arrays, so an empty result, as when the request is cancelled, falls
        // through to checkWriteSettings; only the first denied permission is reported.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + mActivity.getPackageName()));
                if (mCallback != null) mCallback.onFailed(permissions[i], intent);
                return;
            }
        }
        checkWriteSettings();
    }

    private void checkWriteSettings() {
        boolean wanted = false;
        for (String permission : mPermissions) {
            // Becomes true if WRITE_SETTINGS appears anywhere in the list, even more than once.
            wanted |= Manifest.permission.WRITE_SETTINGS.equals(permission);
        }
        // Below Android M, WRITE_SETTINGS is not checked and counts as granted.
        if (wanted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(mActivity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + mActivity.getPackageName()));
            if (mCallback != null) mCallback.onFailed(Manifest.permission.WRITE_SETTINGS, intent);
            return;
        }
        if (mCallback != null) mCallback.onSuccess();
    }
}
