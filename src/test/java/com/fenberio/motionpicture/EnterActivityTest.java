/*
 * Drives EnterActivity under Robolectric: a click must start a pick of external videos, and a
 * cancelled result must start nothing. A video inserted into the media store and returned as the
 * result must open VideoConverter with its file path.
 */
package com.fenberio.motionpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnterActivityTest {

    @Test
    public void aPickedVideosPathGoesToVideoConverter() {
        EnterActivity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
        activity.findViewById(R.id.select).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // A cancelled result carries no data and must leave no activity started.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A second click starts a fresh pick intent, whose result then carries the inserted video.
        activity.findViewById(R.id.select).performClick();
        pick = shadowOf(activity).getNextStartedActivity();

        // The host's media provider files the video under a path of its own.
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        video.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        // The returned URI points at a row whose DATA column the activity reads as the path.
        Uri picked = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoConverter.class.getName(), next.getComponent().getClassName());
        // Any root before Movies and any characters after clip are accepted.
        assertTrue(next.getStringExtra("input_path").matches("/.*/Movies/clip.*\\.mp4"));
    }
}
