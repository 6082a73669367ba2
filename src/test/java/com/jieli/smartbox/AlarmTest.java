package com.jieli.smartbox;

import com.jieli.jl_ai.bean.AlarmEvent;
import com.jieli.jl_ai.database.AlarmDBManager;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** An alarm stored before the start falls due: the speaker is locked while the reminder is spoken. */
public class AlarmTest extends AppTestBase {

    @Override
    protected void beforeInit() {
        AlarmEvent alarm = new AlarmEvent().setDate(System.currentTimeMillis() + 8000);
        alarm.setEvent("吃药");
        AlarmDBManager.getInstance(app).insertAlarm(alarm);
    }

    @Test
    public void aDueAlarmLocksTheSpeakerWhileTheReminderIsSpoken() {
        launchWithSpeaker();
        waitFor("the lock released", () -> commands().contains("A4 00"));
        List<String> commands = commands();
        assertEquals(commands.indexOf("A4 01") + 1, commands.indexOf("A4 00"));
        assertEquals("[1 小杰提醒你,该吃药了]", records().toString());
        assertFalse(app.isLockDevice());
        assertFalse(speaker.isLocked());
    }
}
