// Replacement of the FFmpeg for Android library's ExecuteCallback: see FFmpeg.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
