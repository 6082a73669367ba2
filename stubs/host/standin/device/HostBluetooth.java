/*
 * Stand-in for the phone's Bluetooth stack where Robolectric's shadows stay silent: it sends the
 * broadcasts a real stack sends (adapter on/off, bond state, the UUIDs found by SDP, A2DP and HFP
 * connection state) and connects A2DP as a real stack would. Each class extends Robolectric's own
 * shadow and is listed under shadows= in robolectric.properties. A profile connects only to a bonded
 * device that offers it (its SDP UUIDs).
 */
package standin.device;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.ParcelUuid;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothHeadset;

import java.util.Arrays;

public final class HostBluetooth {
    static final ParcelUuid HFP = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    static final ParcelUuid A2DP_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");

    private HostBluetooth() {
    }

    static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    static void sendState(String action, BluetoothDevice device, int previous, int state) {
        send(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous).putExtra(BluetoothProfile.EXTRA_STATE, state));
    }

    static boolean offers(BluetoothDevice device, ParcelUuid profile) {
        ParcelUuid[] uuids = device.getUuids();
        return device.getBondState() == BluetoothDevice.BOND_BONDED && uuids != null && Arrays.asList(uuids).contains(profile);
    }

    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            boolean wasOn = isEnabled();
            boolean r = super.enable();
            // Goes straight from STATE_OFF to STATE_ON in one broadcast. Android first broadcasts
            // STATE_TURNING_ON, so a receiver waiting for that state never sees it here.
            if (!wasOn) adapterState(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON);
            return r;
        }

        @Implementation
        protected boolean disable() {
            boolean wasOn = isEnabled();
            boolean r = super.disable();
            if (wasOn) adapterState(BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF);
            return r;
        }

        private static void adapterState(int previous, int state) {
            send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected boolean createBond() {
            if (!super.createBond()) return false;
            // Sends a single change from BOND_NONE to BOND_BONDED. On Android, pairing first
            // broadcasts BOND_BONDING and reaches BOND_BONDED only after the peer answers.
            send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            return true;
        }

        @Implementation
        protected boolean fetchUuidsWithSdp() {
            if (!super.fetchUuidsWithSdp()) return false;
            send(new Intent(BluetoothDevice.ACTION_UUID).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_UUID, getUuids()));
            return true;
        }
    }

    @Implements(BluetoothA2dp.class)
    public static class A2dp extends ShadowBluetoothA2dp {
        @Implementation
        protected boolean connect(BluetoothDevice device) {
            if (!offers(device, A2DP_SINK) || getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) return false;
            addDevice(device, BluetoothProfile.STATE_CONNECTED);
            // Marks the device connected at once and broadcasts DISCONNECTED to CONNECTED. Android
            // passes through STATE_CONNECTING and reports that in its own broadcast first.
            sendState(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, device, BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED);
            return true;
        }

        @Implementation
        protected boolean disconnect(BluetoothDevice device) {
            if (getConnectionState(device) != BluetoothProfile.STATE_CONNECTED) return false;
            removeDevice(device);
            sendState(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, device, BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED);
            return true;
        }
    }

    @Implements(BluetoothHeadset.class)
    public static class Headset extends ShadowBluetoothHeadset {
        @Implementation
        protected boolean connect(BluetoothDevice device) {
            if (!offers(device, HFP) || !super.connect(device)) return false;
            sendState(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, device, BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED);
            return true;
        }

        @Implementation
        protected boolean disconnect(BluetoothDevice device) {
            if (!super.disconnect(device)) return false;
            sendState(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, device, BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED);
            return true;
        }
    }
}
