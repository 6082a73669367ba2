/*
 * Stand-in for the wire format of the speaker's RCSP protocol, shared by the stand-in of the RCSP
 * native library (ShadowRcspNatives) and the speaker stand-in (standin.device.SpeakerStandIn).
 * The format is this stand-in's own:
 *   frame      = 0xFE type sn lenHi lenLo body... sum     (sum: low byte of the sum of type..body)
 *   type       = COMMAND (either way) or ANSWER (to the command with the same sn)
 *   command    = op paramCount params... data...
 *   answer     = op status attributes...                    (status 0 ok)
 *   attribute  = lenHi lenLo id value...                     (len counts id and value; ints big-endian)
 * Authentication: a challenge is 17 bytes, 0x00 then 16 random bytes; its answer is 0x01 then those
 * bytes run through a small keyed transform (a stand-in, not a cipher); "\x02pass" accepts.
 */
package standin.rcsp;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class Rcsp {
    public static final int COMMAND = 0;
    public static final int ANSWER = 1;
    public static final byte[] PASS = {0x02, 'p', 'a', 's', 's'};
    public static final byte[] DEFAULT_KEY = "standin-rcsp-key".getBytes(StandardCharsets.US_ASCII);

    // attribute ids
    public static final int MAX_VOLUME = 0x01, VOLUME = 0x02, EQ = 0x03, EQ_VALUES = 0x04, CHANNEL = 0x05,
            FREQ = 0x06, CHANNEL_LIST = 0x07, LIGHT_MODE = 0x08, LIGHT_BRIGHT = 0x09, LIGHT_EFFECTS = 0x0A,
            RED = 0x0B, GREEN = 0x0C, BLUE = 0x0D, DIR = 0x10, CLUSTER = 0x11, FILE_NAME = 0x12,
            DEVICE_INDEX = 0x13, FILE_INDEX = 0x14, FILE_TOTAL = 0x15, PLAY_TIME = 0x16, START_TIME = 0x17,
            TOTAL_TIME = 0x18, PLAY_MODE = 0x19, CURRENT_PLAY_MODE = 0x1A, MODE_LIST = 0x1B;

    private Rcsp() {
    }

    public static byte[] frame(int type, int sn, byte[] body) {
        byte[] f = new byte[body.length + 6];
        f[0] = (byte) 0xFE;
        f[1] = (byte) type;
        f[2] = (byte) sn;
        f[3] = (byte) (body.length >> 8);
        f[4] = (byte) body.length;
        System.arraycopy(body, 0, f, 5, body.length);
        f[f.length - 1] = sum(f, 1, f.length - 1);
        return f;
    }

    public static byte[] command(int op, byte[] params, byte[] data) {
        params = params != null ? params : new byte[0];
        data = data != null ? data : new byte[0];
        byte[] b = new byte[2 + params.length + data.length];
        b[0] = (byte) op;
        b[1] = (byte) params.length;
        System.arraycopy(params, 0, b, 2, params.length);
        System.arraycopy(data, 0, b, 2 + params.length, data.length);
        return b;
    }

    /** The command's op and parameters: body[0..paramCount+1]. */
    public static byte[] commandHead(byte[] body) {
        byte[] head = Arrays.copyOfRange(body, 1, 2 + (body[1] & 0xFF));
        head[0] = body[0];
        return head;
    }

    public static byte[] commandData(byte[] body) {
        return Arrays.copyOfRange(body, 2 + (body[1] & 0xFF), body.length);
    }

    private static byte sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) s += b[i] & 0xFF;
        return (byte) s;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** A received frame. */
    public static final class Frame {
        public final int type;
        public final int sn;
        public final byte[] body;

        Frame(int type, int sn, byte[] body) {
            this.type = type;
            this.sn = sn;
            this.body = body;
        }
    }

    /** Collects frames from the pieces they arrive in; bytes that do not make a frame are skipped. */
    public static final class Parser {
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        public synchronized List<Frame> feed(byte[] piece) {
            buffer.write(piece, 0, piece.length);
            byte[] b = buffer.toByteArray();
            List<Frame> frames = new ArrayList<>();
            int i = 0;
            while (i < b.length) {
                if ((b[i] & 0xFF) != 0xFE) {
                    i++;
                    continue;
                }
                if (b.length - i < 6) break;
                int len = ((b[i + 3] & 0xFF) << 8) | (b[i + 4] & 0xFF);
                if (b.length - i < len + 6) break;
                if (sum(b, i + 1, i + 5 + len) == b[i + 5 + len]) {
                    frames.add(new Frame(b[i + 1], b[i + 2] & 0xFF, Arrays.copyOfRange(b, i + 5, i + 5 + len)));
                    i += len + 6;
                } else {
                    i++;
                }
            }
            buffer.reset();
            buffer.write(b, i, b.length - i);
            return frames;
        }

        public synchronized void reset() {
            buffer.reset();
        }
    }

    /** Writes attributes. */
    public static final class Attributes {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Attributes add(int id, byte[] value) {
            out.write((value.length + 1) >> 8);
            out.write(value.length + 1);
            out.write(id);
            out.write(value, 0, value.length);
            return this;
        }

        /** An int in 4 bytes. */
        public Attributes add(int id, int value) {
            return add(id, new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
        }

        public byte[] bytes() {
            return out.toByteArray();
        }
    }

    /** Reads an int from big-endian bytes. */
    public static int readInt(byte[] b, int from, int count) {
        int v = 0;
        for (int i = 0; i < count; i++) v = (v << 8) | (b[from + i] & 0xFF);
        return v;
    }

    public static byte[] challenge(Random random) {
        byte[] c = new byte[17];
        random.nextBytes(c);
        c[0] = 0;
        return c;
    }

    /** The answer to a 17-byte challenge under the key. */
    public static byte[] answer(byte[] key, byte[] challenge) {
        byte[] a = new byte[17];
        a[0] = 1;
        int x = 0x5A;
        for (int i = 1; i < 17; i++) {
            x = ((challenge[i] ^ key[(i - 1) % key.length]) + x * 7 + i) & 0xFF;
            a[i] = (byte) ((x << 3) | (x >>> 5));
        }
        return a;
    }
}
