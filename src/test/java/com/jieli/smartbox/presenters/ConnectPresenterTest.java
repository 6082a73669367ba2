package com.jieli.smartbox.presenters;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.smartbox.AppTestBase;
import com.jieli.smartbox.contracts.ConnectContract;
import com.jieli.smartbox.util.PreferencesHelper;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.device.SpeakerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Scan, connect, remember, reconnect and classic audio, as the connection screens drive ConnectPresenter. */
public class ConnectPresenterTest extends AppTestBase {
    /** What the view was told, e.g. "found C4:..", "connected". */
    private final List<String> view = new CopyOnWriteArrayList<>();
    private ConnectPresenter presenter;

    private String remembered() {
        return PreferencesHelper.getSharedPreferences(app).getString("current_device", "");
    }

    /**
     * The screens' part, until they run in step 7: DeviceConnectActivity remembers the connected
     * speaker (DeviceConnectActivity:136); BtStateActivity reconnects to it after a lost link and
     * makes the classic link when the speaker asks with 0xA5 (BtStateActivity:85-93, 139-141).
     */
    private final ConnectContract.ConnectionView screen = new ConnectContract.ConnectionView() {
        @Override
        public void setmPresenter(ConnectContract.ConnectPrester mPresenter) {
        }

        @Override
        public void onSearchStart() {
            view.add("search start");
        }

        @Override
        public void onSearchStop(List<BluetoothDevice> bluetoothDevices) {
            view.add("search stop " + bluetoothDevices.size());
        }

        @Override
        public void onFound(BluetoothDevice device) {
            view.add("found " + device.getAddress());
        }

        @Override
        public void onConnecting() {
            view.add("connecting");
        }

        @Override
        public void onConnectSuccessed() {
            view.add("connected");
            PreferencesHelper.putStringValue(app, "current_device", rcsp.getConnectedDevice().getAddress());
        }

        @Override
        public void onConnectToHfp() {
            view.add("hfp");
        }

        @Override
        public void onConnectToA2dp() {
            view.add("a2dp");
        }

        @Override
        public void onConnectFiled() {
            view.add("failed");
        }
    };

    private final JL_BluetoothRcspCallback screenCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            if (rcsp.getConnectedDevice() == null && status == 2 && !remembered().isEmpty()) {
                presenter.connectToDevice(rcsp.getRemoteDevice(remembered()));
            }
        }

        @Override
        public boolean onDeviceCommand(byte[] command, byte[] data) {
            if ((command[0] & 0xFF) == 0xA5 && rcsp.getConnectedDevice() != null) {
                presenter.startConnectByBreProfiles(rcsp.getConnectedDevice());
            }
            return false;
        }
    };

    @Test
    public void findsConnectsRemembersReconnectsAndConnectsClassicAudio() {
        presenter = new ConnectPresenter(screen, app);
        rcsp.registerBluetoothCallback(screenCallback);
        presenter.startScan();
        waitFor("the speaker found", () -> view.contains("found " + SpeakerStandIn.BLE_ADDRESS));
        presenter.connectToDevice(speaker.bleDevice());
        waitFor("connected", () -> view.contains("connected"));
        assertEquals(SpeakerStandIn.BLE_ADDRESS, remembered());
        BluetoothDevice classic = speaker.classicDevice();
        waitFor("classic audio", () -> rcsp.isConnectedByProfile(classic));
        assertEquals(Arrays.asList("A8 02", "80", "85", "A5"), commands().subList(0, 4));

        speaker.dropLink();
        waitFor("connected again", () -> Collections.frequency(view, "connected") == 2);
        assertEquals(SpeakerStandIn.BLE_ADDRESS, rcsp.getConnectedDevice().getAddress());
        assertTrue(speaker.isAuthenticated());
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
        presenter = new ConnectPresenter(screen, app);
        rcsp.enable();
        waitFor("adapter on", rcsp::isEnabled);
        presenter.connectToDevice(speaker.bleDevice());
        waitFor("failed", () -> view.contains("failed"));
        assertEquals(1, Collections.frequency(view, "connecting"));
        assertEquals(Arrays.asList(2, 2, 2), statuses);
    }
}
