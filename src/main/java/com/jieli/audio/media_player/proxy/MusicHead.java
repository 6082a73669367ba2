package com.jieli.audio.media_player.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * The head at the front of each cached file: text lines "Content-Length: n" and "ETag: x",
 * ended by a blank line. The audio bytes follow it, from getHeadLen() on.
 */
public class MusicHead {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String LENGTH = "Content-Length: ";
    private static final String ETAG = "ETag: ";

    public long contentLength;
    public String ETag;
    private int headLen;

    private byte[] toBytes() {
        String text = LENGTH + contentLength + "\n" + (ETag != null ? ETAG + ETag + "\n" : "") + "\n";
        return text.getBytes(UTF8);
    }

    public void writeToOutputStream(OutputStream out) {
        byte[] head = toBytes();
        try {
            out.write(head);
            headLen = head.length;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads lines up to the blank line that ends the head and reads no further. Returns null when
     * the stream fails or ends first.
     */
    public static MusicHead readFromInputStream(InputStream in) {
        MusicHead head = new MusicHead();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int b;
            while ((b = in.read()) != -1) {
                head.headLen++;
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                String text = new String(line.toByteArray(), UTF8);
                if (text.isEmpty()) {
                    return head;
                }
                if (text.startsWith(LENGTH)) {
                    head.contentLength = Long.parseLong(text.substring(LENGTH.length()).trim());
                } else if (text.startsWith(ETAG)) {
                    head.ETag = text.substring(ETAG.length());
                }
                line.reset();
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getHeadLen() {
        return headLen;
    }
}
