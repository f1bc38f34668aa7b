/*
 * Lets the user pick a video from the media store and opens VideoConverter on that video's file
 * path. The select click starts ACTION_PICK on the external video collection under PICK_VIDEO.
 * onActivityResult reads the returned URI's DATA column and passes it on as the "input_path"
 * extra. adRequest is built once, when the class loads.
 */
package com.fenberio.motionpicture;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;

public class EnterActivity extends AppCompatActivity {

    private static final int PICK_VIDEO = 1;

    // The banner request that VideoConverter loads.
    static AdRequest adRequest = new AdRequest.Builder().build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter);
        findViewById(R.id.select).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request code, a cancelled pick or a missing result intent returns before the
        // query, so nothing starts.
        if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null) {
            return;
        }
        // VideoConverter takes a file path, so the picked content URI is turned into its DATA row.
        try (Cursor cursor = getContentResolver().query(data.getData(),
                new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            // A null cursor or one with no row starts nothing; try-with-resources skips a null
            // cursor and closes a real one on every path.
            if (cursor != null && cursor.moveToFirst()) {
                startActivity(new Intent(this, VideoConverter.class)
                        .putExtra("input_path", cursor.getString(0)));
            }
        }
    }
}
