/*
 * Writes a MusicHead into an int array used as an in-memory byte stream, reads a new MusicHead
 * back from that array and prints the header length the reader parsed.
 */
package com.jieli.audio.test;

import com.jieli.audio.media_player.proxy.MusicHead;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

public class MusicHeadUnitTest {
    /**
     * Holds at most 1024 written values; writing more throws ArrayIndexOutOfBoundsException.
     */
    int[] buffer = new int[1024];
    int index = 0;

    @Test
    public void test() {
        MusicHead musicHead = new MusicHead();
        musicHead.contentLength = 10000;
        musicHead.ETag = "\"9c38e0-55c1b887821c0\"";
        musicHead.writeToOutputStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                buffer[index++] = b;
            }
        });


        // Appends 0x0A after the bytes writeToOutputStream produced, so it is the reader's next
        // byte after the header.
        buffer[index++] = 0x0A;


        // Resets the shared cursor so reading starts at the first written byte.
        index = 0;

        MusicHead musicHead2 = MusicHead.readFromInputStream(new InputStream() {
            @Override
            public int read() throws IOException {
                return buffer[index++];
            }
        });

        System.out.println(musicHead2.getHeadLen());


    }
}
