package com.jieli.bluetooth.rcsp;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.device.SpeakerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionTest {

    @Test
    public void connectsAndAuthenticates() {
        Bt bt = new Bt().connected();
        assertEquals(SpeakerStandIn.BLE_ADDRESS, bt.rcsp.getConnectedDevice().getAddress());
        assertTrue(bt.speaker.isAuthenticated());
    }
}
