/*
 * Saves a slice end to end with the host's ffmpeg and ffprobe programs. VideoConverter builds the
 * save intent, and SavingActivity runs it while the test pumps the main looper by hand until the
 * text stops reading "Saving". The results are checked against the saved file's duration, and a
 * missing input must be reported.
 */
package com.fenberio.motionpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavingActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The last "Saving" text seen by save, kept across the call so the test can check how far
     * progress got.
     */
    private static String lastProgress;

    /**
     * Stdout is read to its end before waiting; stderr is dropped, and a nonzero exit fails the
     * test.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor());
        return out;
    }

    // Saves 1.0 s to 2.5 s of the input as .mov and waits for FFmpeg to end, noting the progress.
    private static SavingActivity save(String inputPath) throws InterruptedException {
        // A 3 000 ms video with thumbs at 1 000 and 2 500 gives a 1 500 ms slice, which is also
        // the total for progress.
        VideoConverter converter = VideoConverterTest.openVideo(inputPath, 3_000);
        VideoSliceSeekBarH bar = converter.findViewById(R.id.tmbProgress);
        bar.setLeftProgress(1_000);
        bar.setRightProgress(2_500);
        converter.findViewById(R.id.type5).performClick();
        converter.findViewById(R.id.save).performClick();
        SavingActivity saving = Robolectric.buildActivity(SavingActivity.class,
                shadowOf(converter).getNextStartedActivity()).create().get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // At most 2 000 rounds, each running one due main-looper task, such as a posted progress
        // or end callback, or sleeping 20 ms when none is due; the loop ends once the text no
        // longer starts with "Saving".
        for (int i = 0; i < 2_000 && shown(saving).startsWith("Saving"); i++) {
            lastProgress = shown(saving);
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
        }
        return saving;
    }

    private static String shown(SavingActivity saving) {
        return ((TextView) saving.findViewById(R.id.progress)).getText().toString();
    }

    @Test
    public void theSliceIsWrittenInTheChosenContainer() throws Exception {
        File clip = folder.newFile("clip.mp4");
        // Makes a 3 s clip with test video and a sine tone; -g 1 makes every frame a keyframe, so
        // the stream-copied cut can start at 1.0 s.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120:rate=10", "-f", "lavfi",
                "-i", "sine=duration=3", "-c:v", "mpeg4", "-g", "1", "-c:a", "aac", clip.getPath());

        SavingActivity saving = save(clip.getPath());
        String output = saving.getIntent().getStringExtra("output");
        assertEquals("Saved to " + output, shown(saving));
        // All non-digits are stripped, so "Saving 93%" gives 93, which must be at least 90.
        assertTrue(lastProgress, Integer.parseInt(lastProgress.replaceAll("\\D", "")) >= 90);
        assertEquals(1.5, Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", output).trim()), 0.1);
    }

    @Test
    public void aMissingInputIsReportedAndWritesNothing() throws Exception {
        // ffmpeg exits nonzero on a missing input, so the failure text shows and no output file
        // appears.
        SavingActivity saving = save(new File(folder.getRoot(), "missing.mp4").getPath());
        assertEquals("Conversion failed", shown(saving));
        assertFalse(new File(saving.getIntent().getStringExtra("output")).exists());
    }
}
