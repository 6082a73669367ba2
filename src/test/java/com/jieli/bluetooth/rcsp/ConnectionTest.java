/*
 * Checks what connectToDevice returns over one connection attempt. It returns 1 with the adapter
 * off and 0 when the attempt starts. A second call while it is under way gets 112, and a call once
 * connected gets 107.
 */
package com.jieli.bluetooth.rcsp;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** connectToDevice's answers, which ConnectPresenter reads (connecting itself: ConnectPresenterTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionTest {

    @Test
    public void connectToDeviceFailsWhenItCannotStartIsBusyWhileUnderWayAndSaysWhenConnected() {
        Bt bt = new Bt();
        BluetoothDevice speaker = bt.speaker.bleDevice();
        assertEquals(1, bt.rcsp.connectToDevice(speaker));//adapter off
        bt.rcsp.enable();
        bt.waitFor("adapter true");
        // The adapter must be reported on before an attempt can start.
        assertEquals(0, bt.rcsp.connectToDevice(speaker));
        assertEquals(112, bt.rcsp.connectToDevice(speaker));
        bt.waitFor("connection 0");
        assertEquals(107, bt.rcsp.connectToDevice(speaker));
    }
}
