/*
 * Runs the connect flow with no speaker advertising. MainActivity is launched, the drawer's
 * connect item opens DeviceConnectActivity, and a tapped search is left to run its 6 s scan to the
 * end. The test then checks the tip, the button's text and that no chooser dialog is shown.
 */
package com.jieli.smartbox.presenters;

import android.support.design.widget.NavigationView;

import com.jieli.smartbox.AppTestBase;
import com.jieli.smartbox.R;
import com.jieli.smartbox.ui.DeviceConnectActivity;
import com.jieli.smartbox.ui.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A search with no speaker in range: the tip says none was found and offers a new search. */
public class NoSpeakerTest extends AppTestBase {

    /**
     * Returning false here is what leaves the scan with nothing to report.
     */
    @Override
    protected boolean speakerInRange() {
        return false;
    }

    @Test
    public void aSearchThatFindsNothingShowsItsTip() {
        ActivityController<MainActivity> main = launch();
        waitFor("Bluetooth on", rcsp::isEnabled);
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.connect_device, 0);
        // MainActivity is paused and stopped by hand so that the next started activity,
        // DeviceConnectActivity, can be opened over it.
        main.pause().stop();
        DeviceConnectActivity connect = this.<DeviceConnectActivity>openNext().get();
        connect.findViewById(R.id.btn_connect_state).performClick();
        idle();
        // Running 6 s of the clock lets the scan end, so the empty result is handled before the
        // texts are read.
        advance(6000);
        assertEquals(" " + app.getString(R.string.bt_search_null), texts(connect.findViewById(R.id.tv_connect_tip)));
        assertEquals(" " + app.getString(R.string.bt_search_again), texts(connect.findViewById(R.id.btn_connect_state)));
        assertNull(shown(connect, "choose_device"));
    }
}
