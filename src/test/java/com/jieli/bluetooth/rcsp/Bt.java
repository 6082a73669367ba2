/*
 * Shared setup for the Bluetooth tests. It grants the Bluetooth permissions, attaches
 * SpeakerStandIn to the application, creates JL_BluetoothRcsp and registers a callback that
 * records each event as a short string in events. connected() walks the order a connection needs:
 * enable the adapter, scan until the speaker's BLE address is reported, then connect. waitFor
 * polls through AppTestBase.waitFor until an event appears, and on timeout its error lists every
 * event seen.
 */
package com.jieli.bluetooth.rcsp;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.SparseIntArray;

import com.jieli.smartbox.AppTestBase;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.device.SpeakerStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the Bluetooth tests: the speaker beside the phone, a recording callback, waiting. */
final class Bt {
    final Application app = RuntimeEnvironment.getApplication();
    final SpeakerStandIn speaker;
    final JL_BluetoothRcsp rcsp;
    /** What the callbacks saw, e.g. "connection 0", "command A0 main", "volume 12". */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Running total of voice bytes received; volatile so the test thread sees writes made from
     * another thread.
     */
    volatile int voiceBytes;

    Bt() {
        // Granted first, so the Bluetooth calls made after this point are permitted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        speaker = SpeakerStandIn.attach(app);
        rcsp = JL_BluetoothRcsp.instantiate(app);
        rcsp.registerBluetoothCallback(callback);
    }

    /** Turns the adapter on, finds the speaker and connects to it. */
    Bt connected() {
        rcsp.enable();
        waitFor("adapter true");
        // Starts scanning; the wait below ends as soon as the speaker's BLE address appears in
        // events.
        rcsp.startBLEScan(6000);
        waitFor("found " + SpeakerStandIn.BLE_ADDRESS);
        // The call must return 0, and the link counts as up only once onConnection reports status
        // 0.
        assertEquals(0, rcsp.connectToDevice(speaker.bleDevice()));
        waitFor("connection 0");
        return this;
    }

    void waitFor(String event) {
        waitFor(event, () -> events.contains(event));
    }

    /** AppTestBase.waitFor, its failure naming what the callbacks saw. */
    void waitFor(String what, BooleanSupplier condition) {
        try {
            AppTestBase.waitFor(what, condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in " + events);
        }
    }

    private String thread() {
        // Gives "main" when running on the main looper and otherwise the thread's name, so tests
        // can check which thread delivers device commands.
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : Thread.currentThread().getName();
    }

    final JL_BluetoothRcspCallback callback = new JL_BluetoothRcspCallback() {
        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
            events.add("adapter " + bEnabled);
        }

        @Override
        public void onDiscovery(BluetoothDevice device, byte[] scanRecord) {
            events.add("found " + device.getAddress());
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            events.add("connection " + status);
        }

        @Override
        public boolean onDeviceCommand(byte[] command, byte[] data) {
            // Records only the first command byte, as two uppercase hex digits.
            events.add(String.format("command %02X %s", command[0], thread()));
            return false;
        }

        @Override
        public void onDeviceVoiceCallback(byte[] data) {
            voiceBytes += data.length;
        }

        @Override
        public void onBondStatus(BluetoothDevice device, int status) {
            events.add("bond " + status);
        }

        @Override
        public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {
            events.add("uuids " + uuids.length);
        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int status) {
            events.add("hfp " + status);
        }

        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {
            events.add("a2dp " + status);
        }

        @Override
        public void onCurrentVolumeCallback(int iCurrent) {
            events.add("volume " + iCurrent);
        }

        @Override
        public void onChannelListCallback(SparseIntArray channelList) {
            events.add("channels " + channelList.size());
        }

        @Override
        public void onDeviceDirInfoCallback(List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> fileInfoItems) {
            // Records the item count and the first item's name; an empty list would throw here.
            events.add("files " + fileInfoItems.size() + " " + fileInfoItems.get(0).name);
        }

        @Override
        public void onDeviceModeListCallback(List<String> modeLists) {
            // The list is written through its toString, inside square brackets.
            events.add("modes " + modeLists);
        }
    };
}
