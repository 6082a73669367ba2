/*
 * Drives the classic link end to end over a connected speaker. The BLE address is exchanged for
 * the classic one and back again. The classic device is bonded and its SDP services are fetched.
 * HFP and then A2DP are connected, and one call tears both down.
 */
package com.jieli.bluetooth.rcsp;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.device.SpeakerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The classic link on 0xA5, as ConnectPresenter.startConnectByBreProfiles makes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassicAudioTest {

    @Test
    public void pairsReadsTheProfilesAndConnectsThem() {
        Bt bt = new Bt().connected();
        BluetoothDevice bre = bt.rcsp.getRemoteDevice(bt.rcsp.exchangeBluetoothAddress(SpeakerStandIn.BLE_ADDRESS));
        assertEquals(SpeakerStandIn.CLASSIC_ADDRESS, bre.getAddress());
        // The exchange works both ways, so mapping the classic address back must give the BLE
        // address again.
        assertEquals(SpeakerStandIn.BLE_ADDRESS, bt.rcsp.exchangeBluetoothAddress(bre.getAddress()));
        assertFalse(bt.rcsp.isPaired(bre));
        assertTrue(bt.rcsp.pair(bre));
        bt.waitFor("bond " + BluetoothDevice.BOND_BONDED);
        assertTrue(bt.rcsp.isPaired(bre));
        bre.fetchUuidsWithSdp();
        bt.waitFor("uuids 2");
        assertTrue(bt.rcsp.deviceHasHfp(bre));
        assertTrue(bt.rcsp.deviceHasA2dp(bre));
        // A null device is answered with false rather than an exception.
        assertFalse(bt.rcsp.deviceHasHfp(null));
        assertFalse(bt.rcsp.isConnectedByProfile(bre));
        assertTrue(bt.rcsp.connectByHfp(bre));
        bt.waitFor("hfp 2");
        assertTrue(bt.rcsp.connectByA2dp(bre));
        bt.waitFor("a2dp 2");
        // isConnectedByProfile is false before either profile connects and true once both have.
        assertTrue(bt.rcsp.isConnectedByProfile(bre));
        // One call drops both profiles; the test waits for both to reach 0 before checking.
        bt.rcsp.disconnectFromProfiles(bre);
        bt.waitFor("a2dp 0");
        bt.waitFor("hfp 0");
        assertFalse(bt.rcsp.isConnectedByProfile(bre));
    }
}
