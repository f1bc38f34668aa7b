/*
 * Checks VideoConverter under Robolectric with a fixed screen size. start opens it on an input
 * path, and prepare fires the video view's prepared listener with a fixed 320x180 size and a set
 * duration. Tests then drive the trim bar, play button, type buttons and save button, and check
 * the started intents, toasts and shown texts.
 */
package com.fenberio.motionpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class VideoConverterTest {

    /**
     * setup runs the activity through create, start and resume, so its views have sizes.
     */
    static VideoConverter start(String inputPath) {
        return Robolectric.buildActivity(VideoConverter.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoConverter.class).putExtra("input_path", inputPath)).setup().get();
    }

    // The player prepares a 320x180 video of the given length.
    static VideoConverter prepare(VideoConverter activity, int durationMs) {
        VideoView video = activity.findViewById(R.id.vedio);
        // The duration is set before onPrepared fires, so the prepared handling already sees the
        // length.
        shadowOf(video).setDuration(durationMs);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 320;
            }

            @Override
            public int getVideoHeight() {
                return 180;
            }
        });
        return activity;
    }

    static VideoConverter openVideo(String inputPath, int durationMs) {
        return prepare(start(inputPath), durationMs);
    }

    private static String text(VideoConverter activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int createdFrom(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * A single move jumps the thumb straight to toX, so the final value is whatever toProgress
     * gives there.
     */
    private static void drag(View bar, float fromX, float toX) {
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void openedVideoPlaysFittedToTheWidthOfItsBoxWithTheWholeLengthSliced() {
        VideoConverter activity = start("/sdcard/clip.mkv");
        View box = activity.findViewById(R.id.videoview_addaudio_parentLayout);
        int boxWidth = box.getWidth();
        // The box is relatively taller than 320:180, so fitting is bound by its width.
        assertTrue(boxWidth * 180 < box.getHeight() * 320);
        prepare(activity, 90_000);
        VideoView video = activity.findViewById(R.id.vedio);
        VideoSliceSeekBarH bar = activity.findViewById(R.id.tmbProgress);

        assertTrue(video.isPlaying());
        assertEquals(".mkv", text(activity, R.id.format));
        assertEquals(boxWidth, video.getLayoutParams().width);
        // e.g. a 1 000 px wide box gives 1 000 × 180 / 320 = 562 px, by integer division.
        assertEquals(boxWidth * 180 / 320, video.getLayoutParams().height);
        assertEquals(0, bar.getLeftProgress());
        assertEquals(90_000, bar.getRightProgress());
        assertEquals("00:00", text(activity, R.id.tvProgress));
        // 90 000 ms is 1 minute 30 seconds.
        assertEquals("01:30", text(activity, R.id.tvDuration));
    }

    @Test
    public void playPlaysFromTheLeftThumbUntilTheRightOne() {
        VideoConverter activity = openVideo("/sdcard/clip.mp4", 10_000);
        VideoView video = activity.findViewById(R.id.vedio);
        ImageView play = activity.findViewById(R.id.playy);
        VideoSliceSeekBarH bar = activity.findViewById(R.id.tmbProgress);
        bar.setLeftProgress(2_000);
        bar.setRightProgress(5_000);

        // The video already plays after prepare, so the first click pauses and shows the play
        // icon, and the second plays from the left thumb.
        play.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_pllay, createdFrom(play.getDrawable()));
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(2_000, video.getCurrentPosition());
        assertEquals(R.drawable.ic_pause, createdFrom(play.getDrawable()));

        video.seekTo(5_000);
        // The activity must notice within 300 ms of main-looper time that the position reached the
        // right thumb, then pause and show the play icon.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_pllay, createdFrom(play.getDrawable()));

        play.performClick();
        // Completion during playback switches the icon back to play.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(R.drawable.ic_pllay, createdFrom(play.getDrawable()));
    }

    @Test
    public void draggingTheLeftThumbSeeksAndShowsTheSlice() {
        VideoConverter activity = openVideo("/sdcard/clip.mp4", 10_000);
        VideoSliceSeekBarH bar = activity.findViewById(R.id.tmbProgress);

        // The left thumb sits at the track start, so a touch at 0 picks it; half the width maps to
        // (w/2 − r) / (w − 2r) = 0.5, so 5 000.
        drag(bar, 0, bar.getWidth() / 2f);
        assertEquals(5_000, bar.getLeftProgress());
        assertEquals(5_000, ((VideoView) activity.findViewById(R.id.vedio)).getCurrentPosition());
        assertEquals("00:05", text(activity, R.id.tvProgress));
        assertEquals("00:10", text(activity, R.id.tvDuration));
    }

    @Test
    public void thumbsKeepToTheTrackAndTheGapAndABlockedSliceHolds() {
        VideoSliceSeekBarH bar = openVideo("/sdcard/clip.mp4", 10_000).findViewById(R.id.tmbProgress);
        int width = bar.getWidth();
        bar.setProgressMinDiff(1_000);

        // The right thumb sits near x = width, so it is picked; 2 × width clamps to the max, 10
        // 000.
        drag(bar, width, width * 2);
        assertEquals(10_000, bar.getRightProgress());
        // A quarter of the width is nearer the left thumb; −width clamps to 0.
        drag(bar, width / 4f, -width);
        assertEquals(0, bar.getLeftProgress());
        // Width maps to 10 000, but the 1 000 gap limits the left thumb to 10 000 − 1 000 = 9 000.
        drag(bar, 0, width);
        assertEquals(9_000, bar.getLeftProgress());

        bar.setSliceBlocked(true);
        // The blocked bar ignores the drag, so the left thumb stays at 9 000.
        drag(bar, width / 2f, 0);
        assertEquals(9_000, bar.getLeftProgress());
    }

    @Test
    public void aTypeButtonBecomesTheTarget() {
        VideoConverter activity = openVideo("/sdcard/clip.mp4", 10_000);
        View mov = activity.findViewById(R.id.type5);

        // The clicked type shows as the format and takes the selected background, while the other
        // types keep share_bg.
        mov.performClick();
        assertEquals(".mov", text(activity, R.id.format));
        assertEquals(R.drawable.backgroundbutton, createdFrom(mov.getBackground()));
        assertEquals(R.drawable.share_bg, createdFrom(activity.findViewById(R.id.type1).getBackground()));
        assertTrue(mov.getAnimation() != null);
    }

    @Test
    public void saveHandsTheSliceToSavingActivity() {
        VideoConverter activity = openVideo("/sdcard/clip.mp4", 120_000);
        VideoSliceSeekBarH bar = activity.findViewById(R.id.tmbProgress);
        bar.setLeftProgress(65_050);
        bar.setRightProgress(70_000);
        activity.findViewById(R.id.type5).performClick();
        activity.findViewById(R.id.save).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        String output = next.getStringExtra("output");
        assertEquals(SavingActivity.class.getName(), next.getComponent().getClassName());
        // -ss 01:05.050 is 65 050 ms as minutes, seconds and milliseconds, and -t 00:04.950 is 70
        // 000 − 65 050 = 4 950 ms, which also goes as total; both streams are copied, not
        // re-encoded.
        assertEquals(Arrays.asList("-y", "-ss", "01:05.050", "-i", "/sdcard/clip.mp4", "-t", "00:04.950",
                "-acodec", "copy", "-vcodec", "copy", output), Arrays.asList(next.getStringArrayExtra("cmd")));
        assertEquals(4_950, next.getLongExtra("total", 0));
        assertTrue(output.endsWith(".mov"));
        assertEquals("VideoConverter", new File(output).getParentFile().getName());
    }

    @Test
    public void theMp3TargetDropsVideoAndTheInputsOwnTypeIsRefused() {
        VideoConverter activity = openVideo("/sdcard/clip.mp4", 10_000);
        // With no type clicked the target is .mp3, and the command drops the video stream with
        // -vn.
        activity.findViewById(R.id.save).performClick();
        List<String> cmd = Arrays.asList(shadowOf(activity).getNextStartedActivity().getStringArrayExtra("cmd"));
        assertTrue(cmd.contains("-vn"));
        assertTrue(cmd.get(cmd.size() - 1).endsWith(".mp3"));

        activity = openVideo("/sdcard/clip.mov", 10_000);
        activity.findViewById(R.id.type5).performClick();
        activity.findViewById(R.id.save).performClick();
        // A .mov input with the .mov target starts nothing and shows the toast instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Select Convert type", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBannerShowsOnlyWithANetwork() {
        assertEquals(View.VISIBLE, start("/sdcard/clip.mp4").findViewById(R.id.adView).getVisibility());
        // Clearing the active network makes a newly started activity hide the banner.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, start("/sdcard/clip.mp4").findViewById(R.id.adView).getVisibility());
    }
}
