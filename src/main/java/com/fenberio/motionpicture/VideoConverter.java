/*
 * Lets the user trim a video and save the slice in another container or as MP3. The activity plays
 * the file named by the "input_path" extra. Once the player is prepared, it sizes the view to the
 * video's aspect ratio and sets the slice seek bar to cover the whole clip. The bar's two thumbs
 * bound the slice, a posted timer tracks playback against the right thumb, and nine type buttons
 * choose an entry of types through p. Saving turns the thumbs and the chosen type into an FFmpeg
 * argument array, hands it to SavingActivity and closes this screen.
 */
package com.fenberio.motionpicture;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

/**
 * Registered as the seek bar's listener in onCreate, so thumb drags arrive in seekBarValueChanged.
 */
public class VideoConverter extends AppCompatActivity implements VideoSliceSeekBarH.SeekBarChangeListener {

    /**
     * Delay in milliseconds between mytimer runs, also used by every post of mytimer from the play
     * and pause paths.
     */
    private static final long VIDEO_PLAYING_STATUS_UPDATE_INTERVAL = 300L;

    private RelativeLayout videoview_addaudio_parentLayout;
    private VideoView vedio;
    private ImageView smallplay;
    /**
     * Holds millisecond positions, since its max comes from getDuration and its thumbs are passed
     * to seekTo.
     */
    VideoSliceSeekBarH mTmbProgress;
    private TextView mTvProgress, mTvDuration;
    LinearLayout save;

    private Formatter formatter;
    private StringBuilder formatBuilder;
    /**
     * Clip length in ms, set once the player is prepared; the save handler declares its own local
     * duration that shadows this field.
     */
    private long duration;
    private String inputPath;
    private File output;
    private TextView format;
    /**
     * Index in types of the first extension the input path ends with; it stays at its default 0
     * when none matches.
     */
    private int pos;
    /**
     * Indexes 2 and 3 both hold ".mp4"; the button that sets p to n maps to index n - 1.
     */
    String types[] = {".mp3", ".3gp", ".mp4", ".mp4", ".mov", ".mkv", ".m2ts", ".mts",".ts"};
    // 1-based index of the selected output type in types
    private int p = 1;
    Button type1, type2, type3, type4, type5, type6,type7,type8,type9;

    /**
     * Reschedules itself only while the video plays, moving the status thumb along. It pauses
     * playback once the position reaches the right thumb. The run after playback stops unblocks
     * the slice and removes the status thumb.
     */
    private Runnable mytimer = new Runnable() {
        public void run() {
            if (vedio.isPlaying()) {

                long pos = vedio.getCurrentPosition();

                mTmbProgress.videoPlayingProgress(pos);

                // playPause pauses here, and the reschedule below still fires, so a later run
                // finds the video stopped.
                if (vedio.isPlaying() && pos >= mTmbProgress.getRightProgress()) {
                    if (vedio.isPlaying()) {
                        playPause();
                    }
                }
                vedio.postDelayed(mytimer, VIDEO_PLAYING_STATUS_UPDATE_INTERVAL);
            } else {
                mTmbProgress.setSliceBlocked(false);
                mTmbProgress.removeVideoStatusThumb();
            }
        }
    };

    /**
     * Toggles playback with the same steps as the play button's click handler; mytimer calls it to
     * stop at the right thumb.
     */
    private void playPause() {
        if (vedio.isPlaying()) {
            vedio.pause();
            mTmbProgress.setSliceBlocked(false);
            mTmbProgress.removeVideoStatusThumb();
            vedio.postDelayed(mytimer, VIDEO_PLAYING_STATUS_UPDATE_INTERVAL);
            smallplay.setImageResource(R.drawable.ic_pllay);
        } else {

            // Playback resumes from the left thumb rather than from the paused position, so every
            // play covers the slice from its start.
            vedio.seekTo((int) mTmbProgress.getLeftProgress());

            vedio.start();
            vedio.postDelayed(mytimer, VIDEO_PLAYING_STATUS_UPDATE_INTERVAL);
            mTmbProgress.videoPlayingProgress(mTmbProgress.getLeftProgress());
            smallplay.setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * Returns false when getActiveNetworkInfo returns null because there is no default network, or
     * when that network is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_convertor);


        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        vedio = findViewById(R.id.vedio);
        videoview_addaudio_parentLayout = findViewById(R.id.videoview_addaudio_parentLayout);
        smallplay = findViewById(R.id.playy);
        save = findViewById(R.id.save);
        type1 = findViewById(R.id.type1);
        type2 = findViewById(R.id.type2);
        type3 = findViewById(R.id.type3);
        type4 = findViewById(R.id.type4);
        type5 = findViewById(R.id.type5);
        type6 = findViewById(R.id.type6);
        type7 = findViewById(R.id.type7);
        type8 = findViewById(R.id.type8);
        type9 = findViewById(R.id.type9);
        AdView mAdView = findViewById(R.id.adView);
        // Only the banner's visibility depends on connectivity; loadAd below runs in both cases
        // with the request held by EnterActivity.
        if (!isNetworkAvailable()) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);

        }
        mAdView.loadAd(EnterActivity.adRequest);



        mTvProgress = findViewById(R.id.tvProgress);
        mTvDuration = findViewById(R.id.tvDuration);

        mTmbProgress = findViewById(R.id.tmbProgress);


        format = findViewById(R.id.format);

        // Null if the launching intent did not include the extra.
        inputPath = getIntent().getStringExtra("input_path");

        // A failure here is only logged, and the activity keeps running without a prepared video.
        try {

            vedio.setVideoPath(inputPath);
            vedio.setMediaController(null);
            vedio.requestFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Output folder under the public Movies directory, created when it does not exist yet.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VideoConverter");
        if (!f.exists())
            f.mkdirs();


        save.setOnClickListener(v -> {
            // Both thumb values are millisecond positions within the clip.
            long startMs = mTmbProgress.getLeftProgress();
            long endMs = mTmbProgress.getRightProgress();

            // For example, left 65050 and right 130500 give a duration of 65450, which becomes dt
            // "01:05.450" for -t.
            long duration = endMs - startMs;


            // getStringForTime rounds to the nearest second, so it gets whole seconds only.
            String startTime = Util.getStringForTime(formatBuilder, formatter, startMs / 1000 * 1000);
            String durationTime = Util.getStringForTime(formatBuilder, formatter, duration / 1000 * 1000);

            // The milliseconds are appended as three digits, so startMs 65050 gives "01:05.050".
            // The same applies to dt.
            String st = startTime + String.format(Locale.US, ".%03d", startMs % 1000);
            String dt = durationTime + String.format(Locale.US, ".%03d", duration % 1000);

            // p is 1-based, so the default p of 1 picks types[0], ".mp3".
            int index = p - 1;
            // Naming the file with the current millisecond gives saves made at different moments
            // different names.
            output = new File(f.getAbsolutePath(), "output" + System.currentTimeMillis() + types[index]);
            // Converting to the index the input already matched is refused. With p at its default
            // 1 and an input that matched no extension, index 0 also equals pos 0.
            if (index != pos) {
                String cmd[];
                if (output.getAbsolutePath().endsWith(".mp3")) {
                    // Placing -ss before -i seeks in the input. -vn drops the video, and the audio
                    // is re-encoded to 44.1 kHz stereo MP3 at 256 kbit/s.
                    cmd = new String[]{"-y", "-ss", st, "-i", inputPath, "-t", dt, "-vn","-ar","44100","-ac","2", "-b:a","256k","-f", "mp3", output.getAbsolutePath()};
                } else {
                    // Both streams are copied without re-encoding, so only the container changes,
                    // to the one the output extension implies.
                    cmd = new String[]{"-y", "-ss", st, "-i", inputPath, "-t", dt, "-acodec", "copy", "-vcodec", "copy", output.getAbsolutePath()};
                }

                Intent next = new Intent(this, SavingActivity.class);
                next.putExtra("cmd", cmd);
                // The slice's length, which FFmpeg's progress time runs up to.
                next.putExtra("total", duration);
                next.putExtra("output", output.getAbsolutePath());
                startActivity(next);
                // Calling finish removes this screen from the back stack, so leaving
                // SavingActivity does not return here.
                finish();


            } else {
                // Reached when the chosen type's index equals the index detected for the input.
                Toast.makeText(getApplicationContext(), "Select Convert type", Toast.LENGTH_SHORT).show();
            }


        });
        // Runs once the player has loaded the file, and playback starts at once from the
        // beginning.
        vedio.setOnPreparedListener(mp -> {
            int vw = mp.getVideoWidth();
            int vh = mp.getVideoHeight();
            vedio.start();
            // endsWith is case-sensitive and the loop stops at the first match, so an ".mp4" input
            // sets pos to 2, never 3.
            for (int i = 0; i < types.length; i++) {

                if (inputPath.endsWith(types[i])) {
                    pos = i;


                    format.setText(types[i]);
                    break;
                }
            }


            // Fits the video inside the parent while keeping its ratio. A 1920x1080 video (1.78)
            // in a 1080x1200 parent (0.9) is the wider of the two, so it gets width 1080 and
            // height 1080 / 1.78 = 607.
            float videoProportion = (float) vw / vh;
            int screenWidth = videoview_addaudio_parentLayout.getWidth();
            int screenHeight = videoview_addaudio_parentLayout.getHeight();
            float screenProportion = (float) screenWidth / screenHeight;


            ViewGroup.LayoutParams lp = vedio.getLayoutParams();

            if (videoProportion > screenProportion) {
                lp.width = screenWidth;
                lp.height = (int) (screenWidth / videoProportion);
            } else {
                lp.width = (int) (videoProportion * screenHeight);
                lp.height = screenHeight;
            }
            vedio.setLayoutParams(lp);
            // The parent is then resized to the same size with new FrameLayout params that replace
            // its previous ones.
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(lp.width, lp.height);
            videoview_addaudio_parentLayout.setLayoutParams(lparams);

            // Starts the polling loop that moves the status thumb during this automatic playback.
            vedio.postDelayed(mytimer, VIDEO_PLAYING_STATUS_UPDATE_INTERVAL);
            smallplay.setImageResource(R.drawable.ic_pause);


            // The thumbs cover the whole clip until the user drags them, and a min diff of 0 lets
            // them meet.
            duration = vedio.getDuration();
            mTmbProgress.setMaxValue(duration);
            mTmbProgress.setLeftProgress(0);
            mTmbProgress.setRightProgress(duration);
            mTmbProgress.setProgressMinDiff(0);


        });

        mTmbProgress.setSeekBarChangeListener(this);

        // Only the icon is reset here; the next run of mytimer sees that playback has stopped and
        // clears the status thumb.
        vedio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
                smallplay.setImageResource(R.drawable.ic_pllay);
            }
        });

        // Performs the same toggle as playPause, including restarting from the left thumb.
        smallplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vedio.isPlaying()) {
                    vedio.pause();
                    mTmbProgress.setSliceBlocked(false);
                    mTmbProgress.removeVideoStatusThumb();
                    vedio.postDelayed(mytimer, VIDEO_PLAYING_STATUS_UPDATE_INTERVAL);
                    smallplay.setImageResource(R.drawable.ic_pllay);
                } else {

                    vedio.seekTo((int) mTmbProgress.getLeftProgress());

                    vedio.start();
                    vedio.postDelayed(mytimer, VIDEO_PLAYING_STATUS_UPDATE_INTERVAL);
                    mTmbProgress.videoPlayingProgress(mTmbProgress.getLeftProgress());
                    smallplay.setImageResource(R.drawable.ic_pause);
                }


            }
        });


        TextView t1;
        t1 = findViewById(R.id.tv1);


        // Each type button sets p to its own number, highlights itself with backgroundbutton,
        // resets the other eight to share_bg and shows its extension in format. p is read only
        // when saving.
        type1.setOnClickListener(v -> {
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce2);

            type1.startAnimation(myAnim);
            type1.setBackgroundResource(R.drawable.backgroundbutton);
            type2.setBackgroundResource(R.drawable.share_bg);
            type3.setBackgroundResource(R.drawable.share_bg);
            type4.setBackgroundResource(R.drawable.share_bg);
            type5.setBackgroundResource(R.drawable.share_bg);
            type6.setBackgroundResource(R.drawable.share_bg);
            type7.setBackgroundResource(R.drawable.share_bg);
            type8.setBackgroundResource(R.drawable.share_bg);
            type9.setBackgroundResource(R.drawable.share_bg);
            p = 1;


            format.setText(types[0]);
        });
        // p = 2 selects types[1], ".3gp".
        type2.setOnClickListener(v -> {
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce2);
            type2.startAnimation(myAnim);
            p = 2;

            type2.setBackgroundResource(R.drawable.backgroundbutton);
            type1.setBackgroundResource(R.drawable.share_bg);
            type3.setBackgroundResource(R.drawable.share_bg);
            type4.setBackgroundResource(R.drawable.share_bg);
            type5.setBackgroundResource(R.drawable.share_bg);
            type6.setBackgroundResource(R.drawable.share_bg);
            type7.setBackgroundResource(R.drawable.share_bg);
            type8.setBackgroundResource(R.drawable.share_bg);
            type9.setBackgroundResource(R.drawable.share_bg);
            format.setText(types[1]);
        });


        // p = 3 selects types[2], the first ".mp4" entry, which an ".mp4" input also matches, so
        // saving with it is refused.
        type3.setOnClickListener(v -> {
            p = 3;
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce2);
            type3.startAnimation(myAnim);
            type3.setBackgroundResource(R.drawable.backgroundbutton);
            type2.setBackgroundResource(R.drawable.share_bg);
            type1.setBackgroundResource(R.drawable.share_bg);
            type4.setBackgroundResource(R.drawable.share_bg);
            type5.setBackgroundResource(R.drawable.share_bg);
            type6.setBackgroundResource(R.drawable.share_bg);
            type7.setBackgroundResource(R.drawable.share_bg);
            type8.setBackgroundResource(R.drawable.share_bg);
            type9.setBackgroundResource(R.drawable.share_bg);
            format.setText(types[2]);
        });



        // p = 4 selects types[3], the second ".mp4" entry, whose index differs from the pos of 2
        // that an ".mp4" input gets.
        type4.setOnClickListener(v -> {
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce2);
            type4.startAnimation(myAnim);
            p = 4;

            type4.setBackgroundResource(R.drawable.backgroundbutton);
            type2.setBackgroundResource(R.drawable.share_bg);
            type3.setBackgroundResource(R.drawable.share_bg);
            type1.setBackgroundResource(R.drawable.share_bg);
            type5.setBackgroundResource(R.drawable.share_bg);
            type6.setBackgroundResource(R.drawable.share_bg);
            type7.setBackgroundResource(R.drawable.share_bg);
            type8.setBackgroundResource(R.drawable.share_bg);
            type9.setBackgroundResource(R.drawable.share_bg);

            format.setText(types[3]);
        });
        // p = 5 selects types[4], ".mov".
        type5.setOnClickListener(v -> {
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce2);
            type5.startAnimation(myAnim);
            p = 5;

            type5.setBackgroundResource(R.drawable.backgroundbutton);
            type2.setBackgroundResource(R.drawable.share_bg);
            type3.setBackgroundResource(R.drawable.share_bg);
            type4.setBackgroundResource(R.drawable.share_bg);
            type1.setBackgroundResource(R.drawable.share_bg);
            type6.setBackgroundResource(R.drawable.share_bg);
            type7.setBackgroundResource(R.drawable.share_bg);
            type8.setBackgroundResource(R.drawable.share_bg);
            type9.setBackgroundResource(R.drawable.share_bg);

            format.setText(types[4]);
        });
        // p = 6 selects types[5], ".mkv".
        type6.setOnClickListener(v -> {
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce2);
            type6.startAnimation(myAnim);
            p = 6;

            type6.setBackgroundResource(R.drawable.backgroundbutton);
            type2.setBackgroundResource(R.drawable.share_bg);
            type3.setBackgroundResource(R.drawable.share_bg);
            type4.setBackgroundResource(R.drawable.share_bg);
            type5.setBackgroundResource(R.drawable.share_bg);
            type1.setBackgroundResource(R.drawable.share_bg);
            type7.setBackgroundResource(R.drawable.share_bg);
            type8.setBackgroundResource(R.drawable.share_bg);
            type9.setBackgroundResource(R.drawable.share_bg);


            format.setText(types[5]);
        });

        // p = 7 selects types[6], ".m2ts".
        type7.setOnClickListener(v -> {
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce2);
            type7.startAnimation(myAnim);
            p = 7;

            type7.setBackgroundResource(R.drawable.backgroundbutton);
            type2.setBackgroundResource(R.drawable.share_bg);
            type3.setBackgroundResource(R.drawable.share_bg);
            type4.setBackgroundResource(R.drawable.share_bg);
            type5.setBackgroundResource(R.drawable.share_bg);
            type6.setBackgroundResource(R.drawable.share_bg);
            type1.setBackgroundResource(R.drawable.share_bg);
            type8.setBackgroundResource(R.drawable.share_bg);
            type9.setBackgroundResource(R.drawable.share_bg);


            format.setText(types[6]);
        });
        // p = 8 selects types[7], ".mts".
        type8.setOnClickListener(v -> {
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce2);
            type8.startAnimation(myAnim);
            p = 8;

            type8.setBackgroundResource(R.drawable.backgroundbutton);
            type2.setBackgroundResource(R.drawable.share_bg);
            type3.setBackgroundResource(R.drawable.share_bg);
            type4.setBackgroundResource(R.drawable.share_bg);
            type5.setBackgroundResource(R.drawable.share_bg);
            type6.setBackgroundResource(R.drawable.share_bg);
            type7.setBackgroundResource(R.drawable.share_bg);
            type1.setBackgroundResource(R.drawable.share_bg);
            type9.setBackgroundResource(R.drawable.share_bg);


            format.setText(types[7]);
        });
        // p = 9 selects types[8], ".ts".
        type9.setOnClickListener(v -> {
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce2);
            type9.startAnimation(myAnim);
            p = 9;

            type9.setBackgroundResource(R.drawable.backgroundbutton);
            type2.setBackgroundResource(R.drawable.share_bg);
            type3.setBackgroundResource(R.drawable.share_bg);
            type4.setBackgroundResource(R.drawable.share_bg);
            type5.setBackgroundResource(R.drawable.share_bg);
            type6.setBackgroundResource(R.drawable.share_bg);
            type7.setBackgroundResource(R.drawable.share_bg);
            type8.setBackgroundResource(R.drawable.share_bg);
            type1.setBackgroundResource(R.drawable.share_bg);

            format.setText(types[8]);
        });

    }

    /**
     * Called by the seek bar as its thumbs move. Only a drag of the left thumb (selected thumb 1)
     * seeks the video, so the frame shown is the start of the slice.
     */
    @Override
    public void seekBarValueChanged(long leftThumb, long rightThumb) {


        if (mTmbProgress.getSelectedThumb() == 1) {

            vedio.seekTo((int) leftThumb);
        }


        // mTvDuration shows the right thumb's end position, not the slice length, and both texts
        // are rounded to whole seconds.
        mTvDuration.setText(Util.getStringForTime(formatBuilder, formatter, rightThumb));
        mTvProgress.setText(Util.getStringForTime(formatBuilder, formatter, leftThumb));
    }
}
