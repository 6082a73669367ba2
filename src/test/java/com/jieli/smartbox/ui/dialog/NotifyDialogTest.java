/*
 * Shows a NotifyDialog built with newInstance on a bare FragmentActivity and checks three things.
 * Each button calls only its own listener, neither click dismisses the dialog, and setContent
 * replaces the content text while the dialog is showing. dismiss followed by an idle looper then
 * leaves the dialog not showing.
 */
package com.jieli.smartbox.ui.dialog;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.jieli.smartbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.jieli.smartbox.AppTestBase.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotifyDialogTest {

    @Test
    public void buttonsOnlyCallTheirListenersAndTheContentCanChange() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        final NotifyDialog dialog = NotifyDialog.newInstance("提示", "第一段", R.string.cancel, R.string.to_setting,
                () -> clicks.add("negative"), () -> clicks.add("positive"));
        dialog.show(activity.getSupportFragmentManager(), "notify");
        assertTrue(dialog.isShowing());
        idle();
        // Positive is clicked before negative, so the recorded order shows which listener each
        // button reached.
        dialog.getDialog().findViewById(R.id.btn_notify_positive).performClick();
        dialog.getDialog().findViewById(R.id.btn_notify_negative).performClick();
        assertEquals("[positive, negative]", clicks.toString());
        assertTrue(dialog.isShowing() && dialog.getDialog().isShowing());
        dialog.setContent("第二段");
        assertEquals("第二段", ((TextView) dialog.getDialog().findViewById(R.id.tv_notify_content)).getText().toString());
        dialog.dismiss();
        idle();
        assertFalse(dialog.isShowing());
    }
}
