// Replacement of the FFmpeg for Android library's Statistics: see FFmpeg.
package com.arthenica.mobileffmpeg;

/**
 * Carries only the time, while the library's Statistics also reports frames, size, bitrate and
 * speed.
 */
public class Statistics {

    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    // The time of the output written so far, in milliseconds.
    public int getTime() {
        return time;
    }
}
