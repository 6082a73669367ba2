/*
 * Prints the path and the host that java.net.URI parses from a sample media URL, and builds an
 * open-ended range string.
 */
package com.jieli.audio.test;

import java.net.URI;

import org.junit.Test;

public class URITest {
    @Test
    public void test1() {
        String url = "http://fdfs.xmcdn.com:90/group34/M00/E0/64/wKgJYVqOIoWBaf8ZADxUXTDmcLw657.mp3";
        System.out.println(URI.create(url).getPath());
        System.out.println(URI.create(url).getHost());
    }

    @Test
    public void test2() {
        long start = 1, end = start + 10;
        // With start 1, end is 11 and range becomes "11-".
        String range = end + "-";
    }
}
