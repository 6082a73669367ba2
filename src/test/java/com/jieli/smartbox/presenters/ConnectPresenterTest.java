package com.jieli.smartbox.presenters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.smartbox.AppTestBase;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.DeviceConnectActivity;
import com.jieli.smartbox.ui.MainActivity;
import com.jieli.smartbox.ui.dialog.NotifyDialog;
import com.jieli.smartbox.util.PreferencesHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.device.SpeakerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan and choose, connect, remember, reconnect, classic audio and disconnect, as the
 * connection screens drive ConnectPresenter: MainActivity (BtStateActivity) and DeviceConnectActivity.
 */
public class ConnectPresenterTest extends AppTestBase {

    private String remembered() {
        return PreferencesHelper.getSharedPreferences(app).getString("current_device", "");
    }

    private static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** The drawer's connect item: MainActivity stops under the connect screen. */
    private ActivityController<DeviceConnectActivity> connectScreen(ActivityController<MainActivity> main) {
        waitFor("Bluetooth on", rcsp::isEnabled);
        drawer(main.get()).performIdentifierAction(R.id.connect_device, 0);
        main.pause().stop();
        return openNext();
    }

    /** Taps search; the devices passing by are heard only during this scan. Returns the chooser. */
    private NotifyDialog search(DeviceConnectActivity connect, BluetoothDevice... passing) {
        connect.findViewById(R.id.btn_connect_state).performClick();
        idle();
        for (BluetoothDevice d : passing) {
            byte[] adv = ((char) (d.getName().length() + 1) + "\u0009" + d.getName()).getBytes(StandardCharsets.US_ASCII);
            for (ScanCallback c : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
                c.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(d, ScanRecord.parseFromBytes(adv), -60, 0));
            }
        }
        advance(6000);
        waitFor("the chooser", () -> shown(connect, "choose_device") != null);
        return shown(connect, "choose_device");
    }

    /**
     * Runs the main looper task by task until the condition holds (10 s at most): the test's next
     * step follows the task that brought the condition about, before the looper runs anything else.
     */
    private static void stepUntil(String what, BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("no " + what, System.currentTimeMillis() < end);
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    @Test
    public void findsConnectsRemembersReconnectsAndConnectsClassicAudio() {
        ActivityController<MainActivity> main = launch();
        ActivityController<DeviceConnectActivity> screen = connectScreen(main);
        DeviceConnectActivity connect = screen.get();
        NotifyDialog chooser = search(connect);
        assertEquals(" 搜索到的设备 AI Speaker 取消 连接", texts(chooser.getDialog().getWindow().getDecorView()));
        chooser.getDialog().findViewById(R.id.btn_notify_positive).performClick();
        stepUntil("MainActivity again", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // the system's next step, before the looper runs on: the connect screen pauses and MainActivity (singleTask,
        // below) comes back with the intent; its BtStateActivity callback, off since the drawer's goToConnect, is on
        // again before the speaker's 0xA5 (the ask for classic audio) can come
        screen.pause();
        main.restart().newIntent(again).resume();
        assertTrue(connect.isFinishing());
        screen.stop().destroy();
        assertEquals(SpeakerStandIn.BLE_ADDRESS, remembered());
        BluetoothDevice classic = speaker.classicDevice();
        waitFor("classic audio", () -> rcsp.isConnectedByProfile(classic));
        // MainActivity's presenter, still registered below, sends the same first commands
        assertEquals(Arrays.asList("A8 02", "80", "85", "A5"), new ArrayList<>(new LinkedHashSet<>(commands())).subList(0, 4));
        assertEquals(app.getString(R.string.disconnect_device), drawer(main.get()).getItem(0).getTitle());

        speaker.dropLink();
        waitFor("connected again", () -> ShadowToast.showedToast("蓝牙设备连接已断开") && ShadowToast.showedToast("蓝牙连接成功!"));
        assertEquals(SpeakerStandIn.BLE_ADDRESS, rcsp.getConnectedDevice().getAddress());
        assertTrue(speaker.isAuthenticated());
    }

    @Test
    public void theDrawerDisconnectsARememberedSpeakerAndForgetsIt() {
        PreferencesHelper.putStringValue(app, "current_device", SpeakerStandIn.BLE_ADDRESS);
        MainActivity main = this.<MainActivity>launch().get();
        waitFor("the remembered speaker connected at start", speaker::isAuthenticated);
        idle();
        assertEquals(app.getString(R.string.disconnect_device), drawer(main).getItem(0).getTitle());
        drawer(main).performIdentifierAction(R.id.connect_device, 0);
        waitFor("the link dropped", () -> rcsp.getConnectedDevice() == null);
        idle();
        assertEquals("", remembered());
        assertEquals(app.getString(R.string.connect_device), drawer(main).getItem(0).getTitle());
        advance(7000);
        assertNull(rcsp.getConnectedDevice());
        drawer(main).performIdentifierAction(R.id.connect_device, 0);
        assertEquals(DeviceConnectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailingConnectionIsTriedThreeTimesThenReported() {
        final List<Integer> statuses = new CopyOnWriteArrayList<>();
        rcsp.registerBluetoothCallback(new JL_BluetoothRcspCallback() {
            @Override
            public void onConnection(BluetoothDevice device, int status) {
                statuses.add(status);
            }
        });
        rcsp.setDeviceConnectionLinkKey("not-the-speakers".getBytes(StandardCharsets.US_ASCII));
        DeviceConnectActivity connect = connectScreen(launch()).get();
        tap(search(connect).getDialog(), R.id.btn_notify_positive);
        waitFor("failed", () -> texts(connect.findViewById(R.id.tv_connect_tip)).equals(" " + app.getString(R.string.bt_connect_failed)));
        assertEquals(Arrays.asList(2, 2, 2), statuses);
        assertEquals(" " + app.getString(R.string.bt_search_again), texts(connect.findViewById(R.id.btn_connect_state)));
    }

    @Test
    public void connectWithNoSpeakerChosenShowsTheToastAndTheChooserStays() {
        DeviceConnectActivity connect = connectScreen(launch()).get();
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:5A:10:00:2E:02");
        shadowOf(other).setName("Other Speaker");
        NotifyDialog chooser = search(connect, other);
        assertEquals(" 搜索到的设备 AI Speaker Other Speaker 取消 连接", texts(chooser.getDialog().getWindow().getDecorView()));
        RecyclerView rows = chooser.getDialog().findViewById(R.id.device_rc);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        tap(chooser.getDialog(), R.id.btn_notify_negative);
        assertNull(shown(connect, "choose_device"));
        // searched again, the other speaker is gone: the one chosen is no longer in the list
        chooser = search(connect);
        tap(chooser.getDialog(), R.id.btn_notify_positive);
        assertEquals(app.getString(R.string.bt_select_device), ShadowToast.getTextOfLatestToast());
        assertNotNull(shown(connect, "choose_device"));
        advance(3000);
        assertFalse(speaker.isAuthenticated());
    }
}
