package com.jieli.bluetooth.rcsp;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import standin.device.SpeakerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Adapter, scan, connection and its end, as ConnectPresenter and BtStateActivity drive them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionTest {

    @Test
    public void enableReportsTheAdapterOn() {
        Bt bt = new Bt();
        assertFalse(bt.rcsp.isEnabled());
        assertTrue(bt.rcsp.enable());
        bt.waitFor("adapter true");
        assertTrue(bt.rcsp.isEnabled());
    }

    @Test
    public void scanFindsTheSpeakerAndEndsInTime() {
        Bt bt = new Bt();
        bt.rcsp.enable();
        bt.waitFor("adapter true");
        assertEquals(0, bt.rcsp.startBLEScan(6000));
        bt.waitFor("found " + SpeakerStandIn.BLE_ADDRESS);
        assertTrue(bt.rcsp.isScanning());
        bt.advance(6000);
        bt.waitFor("scan false");
        assertFalse(bt.rcsp.isScanning());
    }

    @Test
    public void connectsAndAuthenticates() {
        Bt bt = new Bt().connected();
        assertEquals(SpeakerStandIn.BLE_ADDRESS, bt.rcsp.getConnectedDevice().getAddress());
        assertEquals(SpeakerStandIn.BLE_ADDRESS, bt.rcsp.getConnectedBLEDevice().getAddress());
        assertTrue(bt.speaker.isAuthenticated());
    }

    @Test
    public void disconnectEndsTheLink() {
        Bt bt = new Bt().connected();
        assertEquals(0, bt.rcsp.disconnectFromDevice(bt.rcsp.getConnectedDevice()));
        bt.waitFor("connection 2");
        assertNull(bt.rcsp.getConnectedDevice());
        assertNull(bt.rcsp.getConnectedBLEDevice());
    }

    @Test
    public void droppedLinkIsReported() {
        Bt bt = new Bt().connected();
        bt.speaker.dropLink();
        bt.waitFor("connection 2");
        assertNull(bt.rcsp.getConnectedDevice());
    }

    @Test
    public void wrongAuthenticationAnswerFailsTheConnection() {
        Bt bt = new Bt();
        bt.rcsp.setDeviceConnectionLinkKey("not-the-speakers".getBytes(StandardCharsets.US_ASCII));
        bt.rcsp.enable();
        bt.waitFor("adapter true");
        assertEquals(0, bt.rcsp.connectToDevice(bt.speaker.bleDevice()));
        bt.waitFor("connection 2");
        assertFalse(bt.events.contains("connection 0"));
        assertNull(bt.rcsp.getConnectedDevice());
        assertFalse(bt.speaker.isAuthenticated());
    }

    @Test
    public void connectToDeviceFailsWhenItCannotStartIsBusyWhileUnderWayAndSaysWhenConnected() {
        Bt bt = new Bt();
        BluetoothDevice speaker = bt.speaker.bleDevice();
        assertEquals(1, bt.rcsp.connectToDevice(speaker));//adapter off
        bt.rcsp.enable();
        bt.waitFor("adapter true");
        assertEquals(0, bt.rcsp.connectToDevice(speaker));
        assertEquals(112, bt.rcsp.connectToDevice(speaker));
        bt.waitFor("connection 0");
        assertEquals(107, bt.rcsp.connectToDevice(speaker));
    }
}
