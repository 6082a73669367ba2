/*
 * Stand-in for the RCSP protocol native library of JL_BluetoothRcspCommunication: a Robolectric
 * shadow giving its natives Java bodies. It frames the commands in the shared format (Rcsp), keeps
 * the list of commands waiting for their answers (one of each code at a time; an answer is due
 * within COMMAND_TIMEOUT_MS), parses what the device sends, and calls back into the Java side as the
 * library does: sendDataToDevice, onCommandCswRespond, onCommandDataRespond, onDeviceCommand and the
 * onDevice*Callback family for the attributes an answer carries. Authentication uses Rcsp.challenge
 * and Rcsp.answer under the link key (Rcsp.DEFAULT_KEY unless setLinkKey changed it).
 */
package standin.rcsp;

import android.os.SystemClock;
import android.util.SparseIntArray;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@Implements(className = ShadowRcspNatives.COMMUNICATION, isInAndroidSdk = false)
public class ShadowRcspNatives {
    static final String COMMUNICATION = "com.jieli.bluetooth.rcsp.JL_BluetoothRcspCommunication";
    /** How long a command waits for its answer (on the looper clock). */
    public static final long COMMAND_TIMEOUT_MS = 2000;
    private static final int NO_ANSWER = 0xFF;
    private static final String[] INT_CALLBACKS = new String[0x20];

    static {
        String[][] table = {
                {"1", "onDeviceMaxVolumeCallback"}, {"2", "onDeviceCurrentVolumeCallback"},
                {"3", "onDeviceCurrentEQCallback"}, {"5", "onDeviceCurrentChannelCallback"},
                {"6", "onDeviceCurrentFreqCallback"}, {"8", "onDeviceLightModeCallback"},
                {"9", "onDeviceLightModeBrightCallback"}, {"10", "onDeviceLightModeEffectsCallback"},
                {"11", "onDeviceLightColorRedCallback"}, {"12", "onDeviceLightColorGreenCallback"},
                {"13", "onDeviceLightColorBlueCallback"}, {"17", "onDeviceMusicCurrentFileClusterNumberCallback"},
                {"19", "onDeviceMusicDeviceIndexNumCallback"}, {"20", "onDeviceMusicPlayFileIndexNumCallback"},
                {"21", "onDeviceMusicFileTotalNumCallback"}, {"22", "onDeviceMusicCurrentPlayTimeCallback"},
                {"23", "onDeviceMusicStartTimeCallback"}, {"24", "onDeviceMusicTotalTimeCallback"},
                {"25", "onDeviceMusicPlayModeCallback"}, {"26", "onDeviceMusicCurrentPlayModeCallback"}};
        for (String[] row : table) INT_CALLBACKS[Integer.parseInt(row[0])] = row[1];
    }

    @RealObject
    private Object real;
    private Class<?> communication;
    private byte[] key = Rcsp.DEFAULT_KEY;
    private final Rcsp.Parser parser = new Rcsp.Parser();
    private final Map<Integer, Pending> pending = new LinkedHashMap<>();
    private final Random random = new Random();
    private int sn;

    private static final class Pending {
        final int op;
        final Object respond;
        final long deadline;

        Pending(int op, Object respond, long deadline) {
            this.op = op;
            this.respond = respond;
            this.deadline = deadline;
        }
    }

    @Implementation
    protected int jniModuleInitialize() {
        return 0;
    }

    @Implementation
    protected int jniSetLogStatus(int status) {
        return 0;
    }

    @Implementation
    protected void jniModuleFinalize() {
    }

    @Implementation
    protected synchronized int setLinkKey(byte[] key) {
        if (key == null || key.length == 0) return 1;
        this.key = key.clone();
        return 0;
    }

    /** Drops what was half received and the commands still waiting (they get no answer). */
    @Implementation
    protected synchronized int JL_bluetoothProtocolCleanupCache() {
        parser.reset();
        pending.clear();
        return 0;
    }

    @Implementation
    protected byte[] getRandomAuthData() {
        return Rcsp.challenge(random);
    }

    @Implementation
    protected synchronized byte[] getEncryptedAuthData(byte[] data) {
        return data != null && data.length == 17 ? Rcsp.answer(key, data) : null;
    }

    /** command = op, parameters...; data follows them. Returns 5 while the same op waits. */
    @Implementation
    protected synchronized int sendCommandToDevice(JL_BluetoothRcspRespond respond, boolean isExternCommand,
                                                   byte[] command, byte[] data) {
        return send(respond, command[0], Arrays.copyOfRange(command, 1, command.length), data);
    }

    /** 0x85 mode, attribute ids... (no ids: all of them). */
    @Implementation
    protected synchronized int sendGetModeAttrsCommand(JL_BluetoothRcspRespond callback, byte modeIndex, int[] attrs) {
        byte[] params = new byte[1 + (attrs != null ? attrs.length : 0)];
        params[0] = modeIndex;
        for (int i = 1; i < params.length; i++) params[i] = (byte) attrs[i - 1];
        return send(callback, 0x85, params, null);
    }

    private int send(Object respond, int op, byte[] params, byte[] data) {
        op &= 0xFF;
        for (Pending p : pending.values()) {
            if (p.op == op) return 5;
        }
        sn = (sn + 1) & 0xFF;
        byte[] frame = Rcsp.frame(Rcsp.COMMAND, sn, Rcsp.command(op, params, data));
        int ret = (Integer) call("sendDataToDevice", byte[].class, frame);
        if (ret != 0) {
            call("onCommandCswRespond", Object.class, respond, int.class, 1, int.class, NO_ANSWER);
            return ret;
        }
        pending.put(sn, new Pending(op, respond, SystemClock.uptimeMillis() + COMMAND_TIMEOUT_MS));
        return 0;
    }

    @Implementation
    protected synchronized int handleReceivedData(byte[] data) {
        for (Rcsp.Frame f : parser.feed(data)) {
            if (f.body.length < 2) continue;
            if (f.type == Rcsp.ANSWER) {
                Pending p = pending.remove(f.sn);
                if (p == null) continue;
                int status = f.body[1] & 0xFF;
                byte[] attributes = Arrays.copyOfRange(f.body, 2, f.body.length);
                if (status == 0) report(attributes);
                call("onCommandCswRespond", Object.class, p.respond, int.class, status == 0 ? 0 : 1, int.class, status);
                if (attributes.length > 0) call("onCommandDataRespond", Object.class, p.respond, byte[].class, attributes);
            } else if (f.type == Rcsp.COMMAND) {
                call("onDeviceCommand", byte[].class, Rcsp.commandHead(f.body), byte[].class, Rcsp.commandData(f.body));
            }
        }
        return 0;
    }

    /** Fails the commands whose answer is overdue; returns how many. */
    @Implementation
    protected synchronized int commandListTimeoutCheck() {
        long now = SystemClock.uptimeMillis();
        int expired = 0;
        for (Iterator<Pending> it = pending.values().iterator(); it.hasNext(); ) {
            Pending p = it.next();
            if (p.deadline <= now) {
                it.remove();
                expired++;
                call("onCommandCswRespond", Object.class, p.respond, int.class, 1, int.class, NO_ANSWER);
            }
        }
        return expired;
    }

    private void report(byte[] a) {
        int i = 0;
        while (i + 3 <= a.length) {
            int len = Rcsp.readInt(a, i, 2);
            int id = a[i + 2] & 0xFF;
            if (len < 1 || i + 2 + len > a.length) break;
            byte[] v = Arrays.copyOfRange(a, i + 3, i + 2 + len);
            i += 2 + len;
            if (id < INT_CALLBACKS.length && INT_CALLBACKS[id] != null) {
                call(INT_CALLBACKS[id], int.class, Rcsp.readInt(v, 0, v.length));
            } else if (id == Rcsp.EQ_VALUES && v.length > 0 && v[0] > 0) {
                List<int[]> presets = new ArrayList<>();
                for (int p = 1; p + v[0] <= v.length; p += v[0]) {
                    int[] gains = new int[v[0]];
                    for (int k = 0; k < gains.length; k++) gains[k] = v[p + k];
                    presets.add(gains);
                }
                call("onDeviceEQValuesCallback", int.class, (int) v[0], List.class, presets);
            } else if (id == Rcsp.CHANNEL_LIST) {
                SparseIntArray channels = new SparseIntArray();
                for (int p = 0; p + 3 <= v.length; p += 3) channels.put(v[p] & 0xFF, Rcsp.readInt(v, p + 1, 2));
                call("onDeviceChannelListCallback", SparseIntArray.class, channels);
            } else if (id == Rcsp.DIR) {
                List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> files = new ArrayList<>();
                for (int p = 0; p + 5 <= v.length; p += 5 + (v[p + 4] & 0xFF)) {
                    files.add(new JL_BluetoothRcspDeviceMusic.JL_FileInfoItem(Rcsp.readInt(v, p, 4),
                            new String(v, p + 5, v[p + 4] & 0xFF, StandardCharsets.UTF_8)));
                }
                call("onDeviceMusicDirInfoCallback", List.class, files);
            } else if (id == Rcsp.FILE_NAME) {
                call("onDeviceMusicPlayFileNameCallback", String.class, new String(v, StandardCharsets.UTF_8));
            } else if (id == Rcsp.MODE_LIST) {
                call("onDeviceModeListCallback", List.class,
                        new ArrayList<>(Arrays.asList(new String(v, StandardCharsets.UTF_8).split("\0"))));
            }
        }
    }

    /** Calls a method of JL_BluetoothRcspCommunication: pairs of parameter type and value. */
    private Object call(String method, Object... typesAndValues) {
        if (communication == null) {
            try {
                communication = Class.forName(COMMUNICATION, false, real.getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        ClassParameter<?>[] parameters = new ClassParameter<?>[typesAndValues.length / 2];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = ClassParameter.from((Class<?>) typesAndValues[2 * i], typesAndValues[2 * i + 1]);
        }
        return ReflectionHelpers.callInstanceMethod(communication, real, method, parameters);
    }
}
