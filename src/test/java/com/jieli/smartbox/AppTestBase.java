package com.jieli.smartbox;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;

import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.jl_ai.bean.AlarmEvent;
import com.jieli.jl_ai.database.AlarmDBManager;
import com.jieli.smartbox.bean.SpeechRecord;
import com.jieli.smartbox.task.SpeexHandler;
import com.jieli.smartbox.util.Actions;
import com.jieli.smartbox.util.AsrQueue;
import com.jieli.smartbox.util.RecordUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.device.SpeakerStandIn;
import standin.host.MediaHost;
import standin.host.ServiceHost;
import standin.server.StandInServer;
import standin.speech.SpeechChannel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it stands after the start screen: permissions granted, the stand-in server, media
 * store and service binding on the host, the speaker beside the phone, and MainApplication.init()
 * called (Robolectric's application is the manifest's MainApplication). init() is done when the
 * player has bound and com.jieli.aimate.bind_music_service went out. Override beforeInit() to
 * prepare the host before init (e.g. stored alarms).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainApplication app;
    protected SpeakerStandIn speaker;
    protected JL_BluetoothRcsp rcsp;
    protected String base;
    /** The app's broadcasts of util.Actions, in order. */
    protected final List<String> broadcasts = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };

    @Before
    public void startApp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        base = StandInServer.start();
        MediaHost.install();
        ServiceHost.install();
        SpeechChannel.clear();
        RecordUtil.clearRecord();
        AsrQueue.getInstance().clear();
        speaker = SpeakerStandIn.attach(app);
        rcsp = JL_BluetoothRcsp.instantiate(app);
        IntentFilter filter = new IntentFilter(Actions.ACTION_BIND_MUSIC_SERVICE);
        filter.addAction(Actions.ACTION_ALARM_HANDLER);
        app.registerReceiver(receiver, filter);
        beforeInit();
        app.init();
        waitFor("the player bound", () -> broadcasts.contains(Actions.ACTION_BIND_MUSIC_SERVICE));
    }

    protected void beforeInit() {
    }

    @After
    public void stopApp() {
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        app.release();
        if (player != null) player.release();
        ReflectionHelpers.setStaticField(JL_MediaPlayer.class, "mJLMusicPlayer", null);
        AlarmDBManager.getInstance(app).closeDB();
    }

    /** Turns the adapter on, finds the speaker and connects to it. */
    protected void connectSpeaker() {
        final List<String> seen = new CopyOnWriteArrayList<>();
        JL_BluetoothRcspCallback callback = new JL_BluetoothRcspCallback() {
            @Override
            public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {
                seen.add("adapter " + bEnabled);
            }

            @Override
            public void onDiscovery(BluetoothDevice device, byte[] scanRecord) {
                seen.add("found");
            }

            @Override
            public void onConnection(BluetoothDevice device, int status) {
                seen.add("connection " + status);
            }
        };
        rcsp.registerBluetoothCallback(callback);
        rcsp.enable();
        waitFor("adapter on", () -> seen.contains("adapter true"));
        rcsp.startBLEScan(6000);
        waitFor("the speaker found", () -> seen.contains("found"));
        rcsp.connectToDevice(speaker.bleDevice());
        waitFor("the speaker connected", () -> seen.contains("connection 0"));
        rcsp.unregisterBluetoothCallback(callback);
    }

    /**
     * What MainActivity does with the speaker's voice and with a due alarm (MainActivity:94-116,
     * 165-166, 427-466), for the tests that run before the screens do: a SpeexHandler saving the
     * speaker's frames between 0xA0 and 0xA1 (0xA0 pauses playback, 0xA3 cancels and resumes), and
     * the alarm broadcast answered with 0xA4 0x01 and the reminder spoken as utterance 233.
     */
    protected SpeexHandler listenLikeMainActivity() {
        final SpeexHandler speex = new SpeexHandler();
        rcsp.registerBluetoothCallback(new JL_BluetoothRcspCallback() {
            @Override
            public void onDeviceVoiceCallback(byte[] data) {
                if (speex.isSaveFile()) speex.saveFile(data);
            }

            @Override
            public boolean onDeviceCommand(byte[] cmd, byte[] data) {
                SpeechAiHandler handler = app.getSpeechAiHandler();
                if ((cmd[0] & 0xff) == 0xa0) {
                    app.setDeviceSpeeching(true);
                    handler.pauseAudioPlay();
                    speex.startFileThread();
                } else if ((cmd[0] & 0xff) == 0xa1) {
                    app.setDeviceSpeeching(false);
                    speex.stopSaveFile();
                } else if ((cmd[0] & 0xff) == 0xa3) {
                    speex.cancelSaveFile();
                    app.setDeviceSpeeching(false);
                    handler.resumePlay();
                }
                return false;
            }
        });
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AlarmEvent event = intent.getBundleExtra("alarm_data").<AlarmEvent>getParcelable("alarm_event");
                String message = event.getEvent();
                app.getSpeechAiHandler().sendCmdToBtDevice(new byte[]{(byte) 0xa4, 0x01});
                app.setLockDevice(true);
                app.getSpeechAiHandler().pauseAudioPlay();
                String temp = "小杰提醒你,";
                if (!TextUtils.isEmpty(message)) {
                    temp = temp + "该" + (message.endsWith("了") ? message : message + "了");
                } else {
                    temp = temp + "时间到了";
                }
                app.getSpeechAiHandler().speakText(233, temp);
            }
        }, new IntentFilter(Actions.ACTION_ALARM_HANDLER));
        return speex;
    }

    /** The phone's songs as the player's list, the first one playing. */
    protected JL_MediaPlayer playPhoneSong() {
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        player.setData(player.getPhoneMusicList());
        player.play(0);
        waitFor("a phone song playing", player::isPlaying);
        return player;
    }

    /** The speaker's received commands in hex, e.g. "A2", "A4 01". */
    protected List<String> commands() {
        List<String> out = new ArrayList<>();
        for (byte[] c : speaker.commandsReceived()) {
            StringBuilder sb = new StringBuilder();
            for (byte b : c) sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", b));
            out.add(sb.toString());
        }
        return out;
    }

    /** The speech records: "type text" (type 0 the user, 1 the assistant) or "2 [titles]" for a song list. */
    protected static List<String> records() {
        List<String> out = new ArrayList<>();
        List<SpeechRecord> list = RecordUtil.getRecordList();
        if (list == null) return out;
        for (SpeechRecord r : new ArrayList<>(list)) {
            if (r.getItemType() == 2) {
                List<String> titles = new ArrayList<>();
                for (int i = 0; i < r.getMusicList().size(); i++) titles.add(r.getMusicList().get(i).getTitle());
                out.add("2 " + titles);
            } else {
                out.add(r.getItemType() + " " + r.getText());
            }
        }
        return out;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("no " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the looper clock on (delayed work comes due). */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
