/*
 * Takes an FFmpeg argument array, a slice length and an output path from the starting intent. Each
 * statistics report becomes a percentage of that length, and the outcome replaces the text when
 * the run ends. The callback is registered before executeAsync so that early reports already reach
 * the text.
 */
package com.fenberio.motionpicture;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

/**
 * Runs the FFmpeg command that VideoConverter's save hands over and shows its progress against
 * "total", the slice's length, then whether the "output" file was saved.
 */
public class SavingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving);
        TextView progress = findViewById(R.id.progress);
        String[] cmd = getIntent().getStringArrayExtra("cmd");
        // At least 1 keeps the division from failing on a missing or zero extra; e.g. 750 ms of a
        // 1 500 ms slice shows 75 000 / 1 500 = 50%, and the 100L makes the product a long.
        long total = Math.max(1, getIntent().getLongExtra("total", 0));
        String output = getIntent().getStringExtra("output");

        progress.setText("Saving 0%");
        // Statistics come from FFmpeg's own thread, the end of the run on the main thread.
        Config.enableStatisticsCallback(statistics -> runOnUiThread(() ->
                progress.setText("Saving " + statistics.getTime() * 100L / total + "%")));
        FFmpeg.executeAsync(cmd, (executionId, returnCode) -> progress.setText(
                returnCode == Config.RETURN_CODE_SUCCESS ? "Saved to " + output : "Conversion failed"));
    }
}
