package com.jieli.smartbox;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.jl_ai.database.AlarmDBManager;
import com.jieli.smartbox.bean.SpeechRecord;
import com.jieli.smartbox.ui.BtStateActivity;
import com.jieli.smartbox.ui.dialog.NotifyDialog;
import com.jieli.smartbox.util.Actions;
import com.jieli.smartbox.util.AsrQueue;
import com.jieli.smartbox.util.PreferencesHelper;
import com.jieli.smartbox.util.RecordUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.device.SpeakerStandIn;
import standin.host.MediaHost;
import standin.host.ServiceHost;
import standin.server.StandInServer;
import standin.speech.SpeechChannel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it stands after the start screen: permissions granted, the stand-in server, media
 * store and service binding on the host, the speaker beside the phone, and MainApplication.init()
 * called (Robolectric's application is the manifest's MainApplication). init() is done when the
 * player has bound and com.jieli.aimate.bind_music_service went out. Override beforeInit() to
 * prepare the host before init (e.g. stored alarms).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainApplication app;
    protected SpeakerStandIn speaker;
    protected JL_BluetoothRcsp rcsp;
    protected String base;
    /** The app's broadcasts of util.Actions, in order. */
    protected final List<String> broadcasts = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };

    @Before
    public void startApp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        base = StandInServer.start();
        MediaHost.install();
        ServiceHost.install();
        SpeechChannel.clear();
        RecordUtil.clearRecord();
        AsrQueue.getInstance().clear();
        speaker = speakerInRange() ? SpeakerStandIn.attach(app) : null;
        rcsp = JL_BluetoothRcsp.instantiate(app);
        IntentFilter filter = new IntentFilter(Actions.ACTION_BIND_MUSIC_SERVICE);
        filter.addAction(Actions.ACTION_ALARM_HANDLER);
        app.registerReceiver(receiver, filter);
        beforeInit();
        app.init();
        waitFor("the player bound", () -> broadcasts.contains(Actions.ACTION_BIND_MUSIC_SERVICE));
    }

    protected void beforeInit() {
    }

    /** Whether the speaker is beside the phone. */
    protected boolean speakerInRange() {
        return true;
    }

    @After
    public void stopApp() {
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        app.release();
        if (player != null) player.release();
        ReflectionHelpers.setStaticField(JL_MediaPlayer.class, "mJLMusicPlayer", null);
        AlarmDBManager.getInstance(app).closeDB();
    }

    /** The phone's songs as the player's list, the first one playing. */
    protected JL_MediaPlayer playPhoneSong() {
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        player.setData(player.getPhoneMusicList());
        player.play(0);
        waitFor("a phone song playing", player::isPlaying);
        return player;
    }

    /** The speaker's received commands in hex, e.g. "A2", "A4 01". */
    protected List<String> commands() {
        List<String> out = new ArrayList<>();
        for (byte[] c : speaker.commandsReceived()) {
            StringBuilder sb = new StringBuilder();
            for (byte b : c) sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", b));
            out.add(sb.toString());
        }
        return out;
    }

    /** The speech records: "type text" (type 0 the user, 1 the assistant) or "2 [titles]" for a song list. */
    protected static List<String> records() {
        List<String> out = new ArrayList<>();
        List<SpeechRecord> list = RecordUtil.getRecordList();
        if (list == null) return out;
        for (SpeechRecord r : new ArrayList<>(list)) {
            if (r.getItemType() == 2) {
                List<String> titles = new ArrayList<>();
                for (int i = 0; i < r.getMusicList().size(); i++) titles.add(r.getMusicList().get(i).getTitle());
                out.add("2 " + titles);
            } else {
                out.add(r.getItemType() + " " + r.getText());
            }
        }
        return out;
    }

    /** Runs the main looper until the condition holds (10 s at most). The library tests use it too. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("no " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the looper clock on (delayed work comes due). */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    //---------------- the screens ----------------

    /** The phone as its user has it: GPS on, the app may write settings, Wi-Fi up. */
    protected void phoneReady() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The phone's network becomes a ConnectivityManager type (-1: none), as the system broadcasts it. */
    protected void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Opens the activity an intent names, as the system does: the class the package manager resolves for it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity the app started last, opened. */
    protected <T extends Activity> ActivityController<T> openNext() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return open(intent);
    }

    /**
     * The app started from its launcher icon on a ready phone, the splash passed: MainActivity. A
     * speaker remembered before is reconnected by the screen.
     */
    protected <T extends Activity> ActivityController<T> launch() {
        // a static of the process: each test is a new start of the app
        ReflectionHelpers.setStaticField(BtStateActivity.class, "currentDeviceAdress", null);
        phoneReady();
        open(launcherIntent());
        advance(3000);
        return openNext();
    }

    /** launch() with the speaker remembered from before: MainActivity connects it at start. */
    protected <T extends Activity> ActivityController<T> launchWithSpeaker() {
        PreferencesHelper.putStringValue(app, "current_device", SpeakerStandIn.BLE_ADDRESS);
        ActivityController<T> main = launch();
        waitFor("the remembered speaker connected", speaker::isAuthenticated);
        return main;
    }

    /** The NotifyDialog an activity shows under a tag, or null. */
    protected static NotifyDialog shown(Activity activity, String tag) {
        Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof NotifyDialog && ((NotifyDialog) f).isShowing() ? (NotifyDialog) f : null;
    }

    /** Taps a view of a dialog. */
    protected static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** The texts a view shows (itself and the views inside it that are shown), space-separated. */
    protected static String texts(View v) {
        if (!v.isShown()) return "";
        String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " " + ((TextView) v).getText() : "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s.replace('\n', ' ');
    }

    /** A finger's short press on a view (RecordImageButton takes touches only). */
    protected static void press(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The display's frames for ms: the window is drawn as the clock moves on (animations such as the drawer's move on a draw). */
    protected static void frames(Activity activity, long ms) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            advance(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
