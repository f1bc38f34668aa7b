// Replacement, not the FFmpeg for Android library (not served here, and its native code could not
// run under Robolectric): it hands the arguments to Debian's ffmpeg program.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final AtomicLong executions = new AtomicLong();

    // Runs ffmpeg on a thread of its own: each "time=" it prints goes to the statistics callback,
    // its exit code to the callback on the main thread.
    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long executionId = executions.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int returnCode;
            try {
                // Runs the host's ffmpeg program as a separate process with -nostdin first,
                // whereas the library runs FFmpeg natively inside the app.
                List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
                command.addAll(Arrays.asList(arguments));
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    Matcher time = TIME.matcher(line);
                    StatisticsCallback statistics = Config.statisticsCallback;
                    if (time.find() && statistics != null) {
                        statistics.apply(new Statistics((int) Math.round(((Long.parseLong(time.group(1)) * 60
                                + Long.parseLong(time.group(2))) * 60 + Double.parseDouble(time.group(3))) * 1000)));
                    }
                }
                returnCode = process.waitFor();
            } catch (IOException | InterruptedException e) {
                returnCode = 1;
            }
            int result = returnCode;
            main.post(() -> callback.apply(executionId, result));
        }).start();
        return executionId;
    }
}
