/*
 * The start: the app in its host, the way a phone runs it. Robolectric plays the phone: the
 * application is the manifest's MainApplication, the app's permissions are granted, GPS, Wi-Fi and
 * Bluetooth are on, the speaker stand-in is in range, the stand-in web server runs with its
 * setting, the media store holds the host's songs and services bind. The launcher's activity opens
 * and every further screen opens from the intent the app sends, as the system would; the run taps
 * through the app as a user does, prints what each screen shows and writes it as a PNG under
 * target/screens/. Kept out of `mvn -B test`; run it with
 *     mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.device.SpeakerStandIn;
import standin.host.MediaHost;
import standin.host.ServiceHost;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private static final File SCREENS = new File("target/screens");
    private final Application app = RuntimeEnvironment.getApplication();
    private int shots;
    /** The window in front, and the canvas its frames are drawn on. */
    private View screen;
    private Canvas frame;

    @Test
    public void start() throws Exception {
        phone();
        SpeakerStandIn speaker = SpeakerStandIn.attach(app);

        Activity welcome = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        show("splash", welcome);
        run(3000);
        ActivityController<FragmentActivity> mainController = openNext();
        FragmentActivity main = mainController.get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        show("update", main);
        tap(ShadowDialog.getLatestDialog().findViewById(id("up_no")));
        show("main-music", main);
        tap(main.findViewById(id("tab_skill")));
        show("skills", main);
        press(main.findViewById(id("bottom_center")), 10, 10);
        show("speech", main);
        tap(main.findViewById(id("top_left_view")));
        show("drawer", main);

        NavigationView nav = main.findViewById(id("nav_view"));
        nav.getMenu().performIdentifierAction(id("about"), 0);
        ActivityController<Activity> about = openOver(mainController);
        show("about", about.get());
        about.get().onBackPressed();
        back(about, mainController);

        tap(main.findViewById(id("top_left_view")));
        nav.getMenu().performIdentifierAction(id("connect_device"), 0);
        ActivityController<Activity> connectController = openOver(mainController);
        Activity connect = connectController.get();
        show("connect", connect);
        tap(connect.findViewById(id("btn_connect_state")));
        run(6000);
        waitFor(() -> chooser(connect) != null);
        show("chooser", connect);
        tap(chooser(connect).getDialog().findViewById(id("btn_notify_positive")));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // MainActivity is singleTask: the one below comes back with the intent
        mainController.restart().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        connectController.pause().stop().destroy();
        screen = main.getWindow().getDecorView();
        tap(main.findViewById(id("top_left_view")));
        show("connected", main);
        press(screen, screen.getWidth() - 10, screen.getHeight() / 2);

        speaker.speak("播放小星星");
        waitFor(() -> texts(screen).contains("为你找到:小星星 小星星"));
        show("speech-record", main);
    }

    /** The phone's side, as a user's phone has it. */
    private void phone() throws Exception {
        List<String> wanted = new ArrayList<>();
        for (String p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            wanted.add(p);
        }
        // on Android 12 and later an app targeting SDK 30 or lower holds these with BLUETOOTH
        wanted.add(Manifest.permission.BLUETOOTH_CONNECT);
        wanted.add(Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app).grantPermissions(wanted.toArray(new String[0]));
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BluetoothAdapter.getDefaultAdapter().enable();
        System.out.println("stand-in server: " + StandInServer.start());
        MediaHost.install();
        ServiceHost.install();
    }

    /** Opens the activity an intent names: the class the package manager resolves for it. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
        Class<T> c = (Class<T>) Class.forName(app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        screen = controller.get().getWindow().getDecorView();
        run(100);
        return controller;
    }

    private <T extends Activity> ActivityController<T> openNext() throws ClassNotFoundException {
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** The activity the app started, over the one below, which pauses and stops. */
    private <T extends Activity> ActivityController<T> openOver(ActivityController<?> below) throws ClassNotFoundException {
        below.pause().stop();
        return openNext();
    }

    /** Back from a finished activity to the one below. */
    private void back(ActivityController<?> finished, ActivityController<?> below) {
        finished.pause();
        below.restart().resume();
        finished.stop().destroy();
        screen = below.get().getWindow().getDecorView();
        run(100);
    }

    private static DialogFragment chooser(Activity activity) {
        Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("choose_device");
        return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing() ? (DialogFragment) f : null;
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void tap(View view) {
        view.performClick();
        run(500);
    }

    /** A short press of a finger at x, y of the view (the centre button takes touches only). */
    private void press(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(500);
    }

    /** Prints the texts on the screen (the activity and its dialogs) and writes it as a PNG. */
    private void show(String name, Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        StringBuilder texts = new StringBuilder(texts(decor));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            View v = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
            texts.append(" | dialog:").append(texts(v));
        }
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, name));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + file + ":" + texts);
    }

    /** The texts of the views that are on the screen. */
    private static String texts(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return "";
        String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " " + ((TextView) v).getText() : "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s.replace('\n', ' ');
    }

    /**
     * The phone runs for ms: the looper clock moves on and the window in front is drawn 60 times a
     * second, as a display does (animations such as the drawer's move on when a frame is drawn).
     */
    private void run(long ms) {
        if (frame == null || frame.getWidth() != screen.getWidth() || frame.getHeight() != screen.getHeight()) {
            frame = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
        }
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(frame);
        }
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the screen did not come");
            run(16);
            Thread.sleep(5);
        }
    }
}
