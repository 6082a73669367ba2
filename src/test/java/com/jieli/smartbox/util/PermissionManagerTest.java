/*
 * Builds a PermissionManager for three permissions on a bare Robolectric activity and records
 * every callback it gets as a string in answers. The test denies the write-settings app op before
 * onResume. It then checks that only the two runtime permissions reach the system request, and
 * answers that request with both granted. The only callback expected afterwards is onFailed for
 * WRITE_SETTINGS, carrying the system settings intent for this package.
 */
package com.jieli.smartbox.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start's permission check on WRITE_SETTINGS, the branch the start from the launcher (WelcomeActivityTest) does not take. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    /**
     * The order matters: the assertion expects the runtime request to list RECORD_AUDIO, then
     * ACCESS_FINE_LOCATION, with WRITE_SETTINGS left out.
     */
    private static final String[] WANTED = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_SETTINGS};
    /**
     * Field initializers and the instance block run in the order written, so the activity exists
     * before the manager is built, and the callback is set right after.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();
    private final PermissionManager manager = new PermissionManager(WANTED, activity);

    {
        manager.setOnPermissionStateCallback(new PermissionManager.OnPermissionStateCallback() {
            @Override
            public void onSuccess() {
                answers.add("success");
            }

            @Override
            public void onFailed(String permission, Intent settingIntent) {
                // Records the permission, action and data joined by spaces, e.g.
                // "android.permission.WRITE_SETTINGS android.settings.action.MANAGE_WRITE_SETTINGS
                // package:<app package>".
                answers.add(permission + " " + settingIntent.getAction() + " " + settingIntent.getData());
            }
        });
    }

    /** WRITE_SETTINGS is never requested at run time: it is the system's write-settings switch. */
    @Test
    public void writeSettingsIsCheckedOnItsOwn() {
        AppOpsManager ops = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED marks the write-settings op as denied for this process's uid and package,
        // which is the branch under test.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        manager.onResume();
        // The request code and array from the last requestPermissions call are fed back unchanged,
        // so the result matches what was asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);
        manager.onRequestResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A list of exactly one failure string; a "success" entry or a second failure would break
        // the match.
        assertEquals("[" + Manifest.permission.WRITE_SETTINGS + " " + Settings.ACTION_MANAGE_WRITE_SETTINGS
                + " package:" + activity.getPackageName() + "]", answers.toString());
    }
}
