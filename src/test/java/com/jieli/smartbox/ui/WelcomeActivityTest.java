/*
 * Launches WelcomeActivity through the launcher intent and checks each start-up step: the runtime
 * permission request and its answer, the GPS check, app initialisation and the start of
 * MainActivity 3 s later. Initialisation is seen through getSpeechAiHandler. startAnswering denies
 * the chosen permissions, opens the screen, answers the request it made and hands the activity
 * back for the checks. Tests that look at initialisation call app.release first, and phoneReady is
 * called before each launch.
 */
package com.jieli.smartbox.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.jieli.smartbox.AppTestBase;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.dialog.NotifyDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher: permissions, GPS, init, then MainActivity 3 s later. */
public class WelcomeActivityTest extends AppTestBase {

    /** The launcher opens with these permissions not yet granted; the user answers the request. */
    private Activity startAnswering(int answer, String... asked) {
        // Denying these first makes the launch request exactly them, in the order compared just
        // below.
        shadowOf(app).denyPermissions(asked);
        Activity welcome = open(launcherIntent()).get();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        // The shadow records the permission request as a started activity. Taking it here removes
        // it, so later getNextStartedActivity calls see only what starts after the answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        int[] results = new int[asked.length];
        Arrays.fill(results, answer);
        // On a grant the shadow's permissions are granted too, so any later permission check
        // agrees with the result passed in.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(asked);
        welcome.onRequestPermissionsResult(request.requestCode, asked, results);
        idle();
        return welcome;
    }

    @Test
    public void asksForThePermissionsThenInitsAndOpensMainActivity3sLater() {
        // release clears the earlier initialisation, so the non-null speech handler below must
        // come from this start.
        app.release();
        phoneReady();
        Activity welcome = startAnswering(PackageManager.PERMISSION_GRANTED, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        assertNotNull(app.getSpeechAiHandler());
        // At 2900 ms nothing has started yet. The next 100 ms reaches 3 s, when MainActivity
        // starts and the welcome screen finishes.
        advance(2900);
        assertNull(shadowOf(app).getNextStartedActivity());
        advance(100);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() {
        phoneReady();
        ActivityController<Activity> welcome = open(launcherIntent());
        // Back and destroy come before the 3 s are up. A full 3 s later nothing has started, so
        // the pending start must go away with the screen.
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        advance(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDeniedPermissionShowsTheDialogThatLeadsToSettings() {
        app.release();
        phoneReady();
        Activity welcome = startAnswering(PackageManager.PERMISSION_DENIED, Manifest.permission.RECORD_AUDIO);
        NotifyDialog dialog = shown(welcome, "request_permission");
        assertEquals("为了能正常的使用软件，请允许使用麦克风操作路径为：设置>应用管理>智能音箱>权限",
                texts(dialog.getDialog().findViewById(R.id.tv_notify_content)).trim());
        tap(dialog.getDialog(), R.id.btn_notify_positive);
        Intent settings = shadowOf(app).getNextStartedActivity();
        // The settings intent must target this package's details page; it is compared as the
        // action plus the data URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.jieli.smartbox",
                settings.getAction() + " " + settings.getData());
        // With the permission denied, 3 s bring no MainActivity and no initialisation.
        advance(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(app.getSpeechAiHandler());
    }

    @Test
    public void gpsOffShowsTheGpsDialogAndTheAppWaits() {
        app.release();
        phoneReady();
        // Turning the GPS provider off makes the start show the GPS dialog and wait instead of
        // going on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity welcome = open(launcherIntent()).get();
        NotifyDialog dialog = shown(welcome, "notify_gps_dialog");
        assertEquals(app.getString(R.string.open_gpg_tip), texts(dialog.getDialog().findViewById(R.id.tv_notify_content)).trim());
        advance(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(app.getSpeechAiHandler());
        tap(dialog.getDialog(), R.id.btn_notify_positive);
        // The GPS button starts the location settings for a result, so the intent is read from the
        // activity's shadow rather than the app's.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(welcome).getNextStartedActivityForResult().intent.getAction());
    }
}
