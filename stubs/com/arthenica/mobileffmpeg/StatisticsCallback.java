// Replacement of the FFmpeg for Android library's StatisticsCallback: see FFmpeg.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
