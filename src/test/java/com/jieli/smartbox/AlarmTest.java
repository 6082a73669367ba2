/*
 * Checks that a stored alarm falling due makes the app send the speaker A4 01 and then A4 00
 * around one spoken reminder. It also checks that another package's broadcast of the alarm action
 * gets no response. The alarm is written in beforeInit, which startApp runs before app.init(), so
 * the app starts with it already stored.
 */
package com.jieli.smartbox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.jieli.jl_ai.bean.AlarmEvent;
import com.jieli.jl_ai.database.AlarmDBManager;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** An alarm stored before the start falls due: the speaker is locked while the reminder is spoken. */
public class AlarmTest extends AppTestBase {

    @Override
    protected void beforeInit() {
        // Set 8 s ahead of now, so it is still in the future when init reads the store.
        AlarmEvent alarm = new AlarmEvent().setDate(System.currentTimeMillis() + 8000);
        alarm.setEvent("吃药");
        AlarmDBManager.getInstance(app).insertAlarm(alarm);
    }

    @Test
    public void aDueAlarmLocksTheSpeakerWhileTheReminderIsSpoken() {
        launchWithSpeaker();
        // waitFor runs the main looper and gives up after 10 s.
        waitFor("the lock released", () -> commands().contains("A4 00"));
        List<String> commands = commands();
        // A4 00 must be the very next command after A4 01, so no other command reaches the speaker
        // in between.
        assertEquals(commands.indexOf("A4 01") + 1, commands.indexOf("A4 00"));
        // There is exactly one record, of type 1 (the assistant), with the stored event placed
        // into the reminder text.
        assertEquals("[1 小杰提醒你,该吃药了]", records().toString());
        assertFalse(app.isLockDevice());
        assertFalse(speaker.isLocked());
    }

    /** Another installed app sends the alarm action with an event of its own while the app is open. */
    @Test
    public void anotherAppsAlarmBroadcastDoesNotReachTheApp() throws Exception {
        launchWithSpeaker();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        Context sender = app.createPackageContext(other.packageName, 0);
        AlarmEvent alarm = new AlarmEvent();
        alarm.setEvent("开门");
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarm_event", alarm);
        // The alarm travels as a parcelable under alarm_event, inside the bundle put as
        // alarm_data, and is sent from the other package's context.
        sender.sendBroadcast(new Intent("com.jieli.aimate.alarm_handler").putExtra("alarm_data", bundle));
        // One second of looper time lets any delayed handling come due before the checks.
        advance(1000);
        assertFalse(commands().contains("A4 01"));
        assertEquals("[]", records().toString());
    }
}
