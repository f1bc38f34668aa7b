/*
 * Draws a trim track with two draggable thumbs and an optional playback marker, and reports thumb
 * changes to one listener. toX and toProgress map values to pixels and back over a track inset by
 * thumbRadius at each end, so whole thumbs fit in the view. A touch down picks the nearer thumb,
 * each move sets it while keeping progressMinDiff between the thumbs, and up or cancel releases
 * it. Both the setters and moves go through changed, which redraws and notifies.
 */
package com.fenberio.motionpicture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The trim seek bar: a left and a right thumb mark the slice, in milliseconds from 0 to the max
 * value, and a status thumb shows the playing position while it is shown.
 */
public class VideoSliceSeekBarH extends View {

    private static final int SELECT_THUMB_NONE = 0;
    private static final int SELECT_THUMB_LEFT = 1;
    private static final int SELECT_THUMB_RIGHT = 2;

    public interface SeekBarChangeListener {
        void seekBarValueChanged(long leftThumb, long rightThumb);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels: the thumb radius, the track's inset at each end and the base of the stroke
     * width.
     */
    private final float thumbRadius;
    private SeekBarChangeListener listener;
    private long maxValue;
    private long leftProgress, rightProgress, videoStatusProgress;
    /**
     * Only touch moves keep this gap; the setters place thumbs anywhere, and it starts at 0.
     */
    private int progressMinDiff;
    private int selectedThumb = SELECT_THUMB_NONE;
    private boolean sliceBlocked, videoStatusShown;

    public VideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Neither clamps the thumbs to the new range nor notifies the listener.
     */
    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /**
     * The value is taken as given, with no range or order check, and the listener is still
     * notified.
     */
    public void setLeftProgress(long leftProgress) {
        this.leftProgress = leftProgress;
        changed();
    }

    public void setRightProgress(long rightProgress) {
        this.rightProgress = rightProgress;
        changed();
    }

    public long getLeftProgress() {
        return leftProgress;
    }

    public long getRightProgress() {
        return rightProgress;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    // SELECT_THUMB_LEFT (1) while the left thumb is held.
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void videoPlayingProgress(long progress) {
        videoStatusProgress = progress;
        videoStatusShown = true;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        videoStatusShown = false;
        invalidate();
    }

    /**
     * e.g. a 1 000 px view with a 30 px radius has a 940 px track, so 5 000 of 10 000 sits at 30 +
     * 940 × 0.5 = 500; the max with 1 keeps a zero maxValue from dividing by zero.
     */
    private float toX(long progress) {
        return thumbRadius + (getWidth() - 2 * thumbRadius) * progress / Math.max(maxValue, 1);
    }

    /**
     * Inverse of toX, rounded and clamped to 0..maxValue, so touches past either end give that
     * end's value; in the example above x = 500 gives 470 / 940 = 0.5, so 5 000.
     */
    private long toProgress(float x) {
        float fraction = (x - thumbRadius) / (getWidth() - 2 * thumbRadius);
        return Math.max(0, Math.min(maxValue, Math.round(fraction * maxValue)));
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.seekBarValueChanged(leftProgress, rightProgress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means the view gets no further events of that gesture,
        // so no thumb moves.
        if (sliceBlocked) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - toX(leftProgress)), toRight = Math.abs(x - toX(rightProgress));
                // Where the thumbs meet, a touch left of them takes the left one.
                selectedThumb = toLeft < toRight || (toLeft == toRight && x <= toX(leftProgress))
                        ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    // e.g. with the right thumb at 10 000 and a 1 000 gap, dragging to the far end
                    // gives min(10 000, 9 000) = 9 000.
                    leftProgress = Math.min(toProgress(x), rightProgress - progressMinDiff);
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    rightProgress = Math.max(toProgress(x), leftProgress + progressMinDiff);
                }
                // Also runs when no thumb is selected, passing unchanged values to the listener.
                changed();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = SELECT_THUMB_NONE;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order matters: the orange slice covers the grey track, the thumbs cover the
        // slice ends, and the red marker lies on top.
        float y = getHeight() / 2f;
        float left = toX(leftProgress), right = toX(rightProgress);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(255, 160, 0));
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(left, y, thumbRadius, paint);
        canvas.drawCircle(right, y, thumbRadius, paint);
        if (videoStatusShown) {
            paint.setColor(Color.RED);
            canvas.drawCircle(toX(videoStatusProgress), y, thumbRadius / 2, paint);
        }
    }
}
