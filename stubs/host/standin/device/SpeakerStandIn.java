/*
 * Stand-in for the speaker: a BLE device (with a classic side for A2DP and HFP) on Robolectric's
 * Bluetooth shadows and the host stack of HostBluetooth. It advertises while the adapter is on (a
 * scan finds it), accepts connectGatt, offers the RCSP service and characteristics of
 * JL_BluetoothRcspBase, answers the authentication and the commands in the shared format of
 * standin.rcsp.Rcsp, keeps its state (volume, EQ, radio channel, lights, music files, modes) and
 * reports it, and can be told to speak (0xA0, speex frames on the voice characteristic, 0xA1), to
 * cancel (0xA3), to ask for classic audio (0xA5), and to drop the link.
 * Everything it does runs on its own thread, as a device beside the phone would; notifications go
 * out in blocks of 20 bytes.
 *
 * Use: SpeakerStandIn speaker = SpeakerStandIn.attach(context); speaker.speak("播放小星星");
 * speaker.commandsReceived() lists the phone's commands (code then parameters).
 * Its commands: 0x80 device info (answer: all attributes), 0x84 m (switch to mode m), 0x85
 * [m ids...] (attributes of mode m, all of the current mode without parameters), 0x90 inquiry (the attributes changed since the last one),
 * 0xA2 (the phone answers the speech), 0xA4 1|0 (alarm lock on/off), 0xA5 (the phone wants the
 * classic link: the speaker answers and asks for classic audio), 0xA8 x (phone setting); other
 * codes are refused (status 1). Modes: 0 Bluetooth, 1 music, 2 radio, 3 line in.
 */
package standin.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcspBase;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.xiph.speex.SpeexEncoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.host.MediaHost;
import standin.rcsp.Rcsp;
import standin.server.StandInServer;
import standin.speech.SpeechChannel;

public final class SpeakerStandIn {
    public static final String NAME = "AI Speaker";
    public static final String BLE_ADDRESS = "C4:5A:10:00:2E:01";
    /** The classic address: the BLE one with the top two bits of the first octet flipped. */
    public static final String CLASSIC_ADDRESS = "04:5A:10:00:2E:01";
    /** Speex wideband (mode 1), 16 kHz, 320 samples a frame, quality 8: every frame is 70 bytes. */
    public static final int SPEEX_QUALITY = 8;
    public static final int MODE_BLUETOOTH = 0, MODE_MUSIC = 1, MODE_RADIO = 2, MODE_LINE_IN = 3;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final int BLOCK = 20;
    private static final long FIRST_FRAME_MS = 60, FRAME_MS = 20;
    private static final int[] COMMON = {Rcsp.MAX_VOLUME, Rcsp.VOLUME, Rcsp.EQ, Rcsp.EQ_VALUES, Rcsp.LIGHT_MODE,
            Rcsp.LIGHT_BRIGHT, Rcsp.LIGHT_EFFECTS, Rcsp.RED, Rcsp.GREEN, Rcsp.BLUE};
    private static final int[] MUSIC = {Rcsp.DIR, Rcsp.CLUSTER, Rcsp.FILE_NAME, Rcsp.DEVICE_INDEX, Rcsp.FILE_INDEX,
            Rcsp.FILE_TOTAL, Rcsp.PLAY_TIME, Rcsp.START_TIME, Rcsp.TOTAL_TIME, Rcsp.PLAY_MODE, Rcsp.CURRENT_PLAY_MODE};
    private static final int[] RADIO = {Rcsp.CHANNEL, Rcsp.FREQ, Rcsp.CHANNEL_LIST};
    private static final int[] FREQUENCIES = {887, 971, 1036};//0.1 MHz
    private static final byte[][] EQ_PRESETS = {{0, 0, 0, 0, 0}, {4, 2, -1, 2, 4}, {-2, 1, 4, 1, -2}, {5, 3, 0, -2, -4}};
    private static final String[] MODES = {"bluetooth", "music", "radio", "linein"};

    private final BluetoothDevice ble;
    private final BluetoothDevice classic;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "speaker " + BLE_ADDRESS);
        t.setDaemon(true);
        return t;
    });
    private final Random random = new Random();
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    private final List<String> files = new ArrayList<>();
    private final List<Integer> seconds = new ArrayList<>();
    private final Set<Integer> changed = new LinkedHashSet<>();
    private volatile boolean holdAnswers;
    private volatile boolean locked;

    // the link (radio thread)
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattService service;
    private final Set<UUID> notifying = new HashSet<>();
    private Rcsp.Parser parser;
    private boolean authenticated;
    private byte[] expected;
    private int sn;
    private ScheduledFuture<?> speech;

    // the state
    private int volume = 8, eq, channel, lightMode = 1, lightBright = 80, lightEffects, red = 255, green = 160, blue;
    private int mode = MODE_BLUETOOTH, fileIndex, playTime, currentPlayMode;

    private SpeakerStandIn(Context app) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ble = adapter.getRemoteDevice(BLE_ADDRESS);
        classic = adapter.getRemoteDevice(CLASSIC_ADDRESS);
        ShadowBluetoothDevice b = Shadow.extract(ble);
        b.setName(NAME);
        b.setType(BluetoothDevice.DEVICE_TYPE_LE);
        b.setGattConnectionInterceptor(this::onGattConnection);
        ShadowBluetoothDevice c = Shadow.extract(classic);
        c.setName(NAME);
        c.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        c.setUuids(new ParcelUuid[]{HostBluetooth.HFP, HostBluetooth.A2DP_SINK});
        c.setCreatedBond(true);
        c.setFetchUuidsWithSdpResult(true);
        loadFiles();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                advertise();
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        advertise();
    }

    /** Puts the speaker beside the phone of this application. */
    public static SpeakerStandIn attach(Context context) {
        return new SpeakerStandIn(context.getApplicationContext());
    }

    public BluetoothDevice bleDevice() {
        return ble;
    }

    public BluetoothDevice classicDevice() {
        return classic;
    }

    /** True once the phone has passed the authentication on the current link. */
    public boolean isAuthenticated() {
        return call(() -> authenticated);
    }

    public boolean isLocked() {
        return locked;
    }

    /** The phone's commands so far: each its code, then its parameters. */
    public List<byte[]> commandsReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** While set, the speaker takes commands without answering them. */
    public void holdAnswers(boolean hold) {
        holdAnswers = hold;
    }

    /** Presses the AI key and says the words: 0xA0, the speech as speex frames, then 0xA1. */
    public void speak(String words) {
        int[] tones = new int[words.length()];
        for (int i = 0; i < tones.length; i++) tones[i] = 300 + words.charAt(i) % 500;
        stream(words, tones);
    }

    /** Presses the AI key and stays silent for a second: 0xA0, silent frames, 0xA1. */
    public void pressAiKeyAndSaySilence() {
        stream(null, new int[]{0, 0, 0, 0});
    }

    /** Cancels the speech (stopping one under way): 0xA3. */
    public void cancel() {
        radio.execute(() -> {
            stopSpeech();
            command(0xA3);
        });
    }

    /** Asks the phone for the classic audio link: 0xA5. */
    public void askForClassicAudio() {
        radio.execute(() -> command(0xA5));
    }

    /** Ends the link as a device that goes out of range. */
    public void dropLink() {
        radio.execute(() -> {
            if (gatt != null) ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(BLE_ADDRESS);
        });
    }

    public void setVolume(int volume) {
        radio.execute(() -> {
            this.volume = volume;
            changed.add(Rcsp.VOLUME);
        });
    }

    private <T> T call(java.util.concurrent.Callable<T> c) {
        try {
            return radio.submit(c).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    //---------------- the air ----------------

    private void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) return;
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] adv = new byte[3 + 2 + name.length + 18];
        adv[0] = 2;
        adv[1] = 0x01;//flags
        adv[2] = 0x06;
        adv[3] = (byte) (name.length + 1);
        adv[4] = 0x09;//complete local name
        System.arraycopy(name, 0, adv, 5, name.length);
        int p = 5 + name.length;
        adv[p] = 17;
        adv[p + 1] = 0x07;//128-bit service UUID, little-endian
        UUID u = JL_BluetoothRcspBase.UUID_SERVICE;
        for (int i = 0; i < 8; i++) {
            adv[p + 2 + i] = (byte) (u.getLeastSignificantBits() >>> (8 * i));
            adv[p + 10 + i] = (byte) (u.getMostSignificantBits() >>> (8 * i));
        }
        ((ShadowBluetoothLeScanner) Shadow.extract(scanner)).addScanResult(
                new ScanResult(ble, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos()));
    }

    private void onGattConnection(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = Shadow.extract(g);
        BluetoothGattCallback phoneCallback = shadow.getGattCallback();
        BluetoothGattService s = new BluetoothGattService(JL_BluetoothRcspBase.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID u : new UUID[]{JL_BluetoothRcspBase.UUID_WRITE, JL_BluetoothRcspBase.UUID_WRITE_AUTH}) {
            s.addCharacteristic(new BluetoothGattCharacteristic(u, BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        for (UUID u : new UUID[]{JL_BluetoothRcspBase.UUID_NOTIFICATION, JL_BluetoothRcspBase.UUID_NOTIFICATION_AUTH,
                JL_BluetoothRcspBase.UUID_NOTIFICATION_SPEEX}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(u, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(s);
        shadow.setGattCallback(new Link(phoneCallback));
        radio.execute(() -> {
            stopSpeech();
            gatt = g;
            phone = phoneCallback;
            service = s;
            notifying.clear();
            parser = new Rcsp.Parser();
            authenticated = false;
            expected = null;
            shadow.notifyConnection(BLE_ADDRESS);
        });
    }

    /** Sits between the phone's GATT client and its callback: the speaker sees what the phone writes. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phoneCallback;

        Link(BluetoothGattCallback phoneCallback) {
            this.phoneCallback = phoneCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                radio.execute(() -> {
                    if (gatt != g) return;
                    stopSpeech();
                    gatt = null;
                    authenticated = false;
                });
            }
            phoneCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phoneCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            UUID u = d.getCharacteristic().getUuid();
            boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            radio.execute(() -> {
                if (on) notifying.add(u);
                else notifying.remove(u);
            });
            phoneCallback.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            UUID u = c.getUuid();
            byte[] value = c.getValue().clone();
            radio.execute(() -> {
                if (gatt == g) written(u, value);
            });
            phoneCallback.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            phoneCallback.onMtuChanged(g, mtu, status);
        }
    }

    private void written(UUID u, byte[] value) {
        if (JL_BluetoothRcspBase.UUID_WRITE_AUTH.equals(u)) {
            if (value.length == 17 && value[0] == 0) {
                notify(JL_BluetoothRcspBase.UUID_NOTIFICATION_AUTH, Rcsp.answer(Rcsp.DEFAULT_KEY, value));
            } else if (Arrays.equals(value, Rcsp.PASS) && !authenticated) {
                byte[] challenge = Rcsp.challenge(random);
                expected = Rcsp.answer(Rcsp.DEFAULT_KEY, challenge);
                notify(JL_BluetoothRcspBase.UUID_NOTIFICATION_AUTH, challenge);
            } else if (expected != null && Arrays.equals(value, expected)) {
                authenticated = true;
                expected = null;
                notify(JL_BluetoothRcspBase.UUID_NOTIFICATION_AUTH, Rcsp.PASS);
            } else {
                ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(BLE_ADDRESS);//a wrong answer ends the link
            }
        } else if (JL_BluetoothRcspBase.UUID_WRITE.equals(u) && authenticated) {
            for (Rcsp.Frame f : parser.feed(value)) {
                if (f.type == Rcsp.COMMAND && f.body.length >= 2) commandFromPhone(f.sn, Rcsp.commandHead(f.body));
            }
        }
    }

    private void commandFromPhone(int sn, byte[] head) {
        received.add(head);
        if (holdAnswers) return;
        int op = head[0] & 0xFF;
        int status = 0;
        byte[] attributes = new byte[0];
        switch (op) {
            case 0x80:
                changed.clear();
                attributes = attributes(COMMON, MUSIC, RADIO, new int[]{Rcsp.MODE_LIST});
                break;
            case 0x84:
                if (head.length > 1 && head[1] >= 0 && head[1] < MODES.length) mode = head[1];
                else status = 1;
                break;
            case 0x85:
                int m = head.length > 1 ? head[1] : mode;
                int[] ids = new int[Math.max(0, head.length - 2)];
                for (int i = 0; i < ids.length; i++) ids[i] = head[i + 2];
                attributes = ids.length > 0 ? attributes(ids) : attributes(COMMON, m == MODE_MUSIC ? MUSIC : m == MODE_RADIO ? RADIO : new int[0]);
                break;
            case 0x90:
                int[] now = new int[changed.size()];
                int i = 0;
                for (int id : changed) now[i++] = id;
                changed.clear();
                attributes = attributes(now);
                break;
            case 0xA4:
                locked = head.length > 1 && head[1] == 1;
                break;
            case 0xA2:
            case 0xA5:
            case 0xA8:
                break;
            default:
                status = 1;
        }
        notify(JL_BluetoothRcspBase.UUID_NOTIFICATION, Rcsp.frame(Rcsp.ANSWER, sn, Rcsp.concat(new byte[]{(byte) op, (byte) status}, attributes)));
        if (op == 0xA5) command(0xA5);
    }

    private void command(int op, int... params) {
        byte[] p = new byte[params.length];
        for (int i = 0; i < p.length; i++) p[i] = (byte) params[i];
        sn = (sn + 1) & 0xFF;
        notify(JL_BluetoothRcspBase.UUID_NOTIFICATION, Rcsp.frame(Rcsp.COMMAND, sn, Rcsp.command(op, p, null)));
    }

    private void notify(UUID u, byte[] bytes) {
        if (gatt == null || !notifying.contains(u)) return;
        BluetoothGattCharacteristic c = service.getCharacteristic(u);
        for (int i = 0; i < bytes.length; i += BLOCK) {
            byte[] block = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + BLOCK));
            c.setValue(block);
            phone.onCharacteristicChanged(gatt, c, block);
        }
    }

    //---------------- the state ----------------

    private byte[] attributes(int[]... groups) {
        Rcsp.Attributes a = new Rcsp.Attributes();
        for (int[] group : groups) {
            for (int id : group) {
                switch (id) {
                    case Rcsp.MAX_VOLUME: a.add(id, 16); break;
                    case Rcsp.VOLUME: a.add(id, volume); break;
                    case Rcsp.EQ: a.add(id, eq); break;
                    case Rcsp.EQ_VALUES:
                        byte[] v = {(byte) EQ_PRESETS[0].length};
                        for (byte[] preset : EQ_PRESETS) v = Rcsp.concat(v, preset);
                        a.add(id, v);
                        break;
                    case Rcsp.CHANNEL: a.add(id, channel); break;
                    case Rcsp.FREQ: a.add(id, FREQUENCIES[channel % FREQUENCIES.length]); break;
                    case Rcsp.CHANNEL_LIST:
                        byte[] list = new byte[3 * FREQUENCIES.length];
                        for (int i = 0; i < FREQUENCIES.length; i++) {
                            list[3 * i] = (byte) i;
                            list[3 * i + 1] = (byte) (FREQUENCIES[i] >> 8);
                            list[3 * i + 2] = (byte) FREQUENCIES[i];
                        }
                        a.add(id, list);
                        break;
                    case Rcsp.LIGHT_MODE: a.add(id, lightMode); break;
                    case Rcsp.LIGHT_BRIGHT: a.add(id, lightBright); break;
                    case Rcsp.LIGHT_EFFECTS: a.add(id, lightEffects); break;
                    case Rcsp.RED: a.add(id, red); break;
                    case Rcsp.GREEN: a.add(id, green); break;
                    case Rcsp.BLUE: a.add(id, blue); break;
                    case Rcsp.DIR:
                        byte[] dir = new byte[0];
                        for (int i = 0; i < files.size(); i++) {
                            byte[] name = files.get(i).getBytes(StandardCharsets.UTF_8);
                            byte[] entry = {0, 0, (byte) (cluster(i) >> 8), (byte) cluster(i), (byte) name.length};
                            dir = Rcsp.concat(dir, Rcsp.concat(entry, name));
                        }
                        a.add(id, dir);
                        break;
                    case Rcsp.CLUSTER: a.add(id, cluster(fileIndex)); break;
                    case Rcsp.FILE_NAME: a.add(id, files.isEmpty() ? new byte[0] : files.get(fileIndex).getBytes(StandardCharsets.UTF_8)); break;
                    case Rcsp.DEVICE_INDEX: a.add(id, 1); break;//the SD card
                    case Rcsp.FILE_INDEX: a.add(id, fileIndex); break;
                    case Rcsp.FILE_TOTAL: a.add(id, files.size()); break;
                    case Rcsp.PLAY_TIME: a.add(id, playTime); break;
                    case Rcsp.START_TIME: a.add(id, 0); break;
                    case Rcsp.TOTAL_TIME: a.add(id, files.isEmpty() ? 0 : seconds.get(fileIndex)); break;
                    case Rcsp.PLAY_MODE: a.add(id, 0x0F); break;//all loop, one loop, random, folder loop
                    case Rcsp.CURRENT_PLAY_MODE: a.add(id, currentPlayMode); break;
                    case Rcsp.MODE_LIST: a.add(id, String.join("\0", MODES).getBytes(StandardCharsets.UTF_8)); break;
                    default: break;
                }
            }
        }
        return a.bytes();
    }

    private static int cluster(int index) {
        return 0x100 + 0x10 * index;
    }

    /** The speaker's SD card holds the host's songs, named by their titles. */
    private void loadFiles() {
        File media = new File(StandInServer.DATA, "media");
        try {
            for (String line : Files.readAllLines(new File(media, "songs.tsv").toPath(), StandardCharsets.UTF_8)) {
                String[] cells = line.split("\t");
                if (line.startsWith("#") || cells.length < 2) continue;
                files.add(cells[1] + ".wav");
                seconds.add(MediaHost.duration(new File(media, cells[0]).getPath()) / 1000);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    //---------------- the voice ----------------

    private void stream(String words, int[] tones) {
        List<byte[]> frames = encode(tones);
        radio.execute(() -> {
            stopSpeech();
            command(0xA0);
            int[] next = {0};
            speech = radio.scheduleAtFixedRate(() -> {
                if (next[0] < frames.size()) {
                    notify(JL_BluetoothRcspBase.UUID_NOTIFICATION_SPEEX, frames.get(next[0]++));
                    return;
                }
                stopSpeech();
                if (words != null) SpeechChannel.say(words);
                command(0xA1);
            }, FIRST_FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
        });
    }

    private void stopSpeech() {
        if (speech != null) speech.cancel(false);
        speech = null;
    }

    /** A quarter second of each tone (0: silence), then 50 ms of silence, as speex frames. */
    private static List<byte[]> encode(int[] tones) {
        SpeexEncoder encoder = new SpeexEncoder();
        encoder.init(1, SPEEX_QUALITY, 16000, 1);
        List<byte[]> frames = new ArrayList<>();
        byte[] pcm = new byte[640];
        byte[] out = new byte[200];
        for (int tone : tones) {
            for (int f = 0; f < 15; f++) {
                for (int i = 0; i < 320; i++) {
                    int n = f * 320 + i;
                    short s = (short) (n < 4000 ? 6000 * Math.sin(2 * Math.PI * tone * n / 16000.0) : 0);
                    pcm[2 * i] = (byte) s;
                    pcm[2 * i + 1] = (byte) (s >> 8);
                }
                encoder.processData(pcm, 0, pcm.length);
                frames.add(Arrays.copyOf(out, encoder.getProcessedData(out, 0)));
            }
        }
        return frames;
    }
}
