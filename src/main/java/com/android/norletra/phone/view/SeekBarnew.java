/*
 * Makes the platform SeekBar vertical by giving it swapped dimensions and rotating its canvas. Its
 * touch handling is replaced by a mapping based on y, which reports through this class's own
 * listener interface.
 */
package com.android.norletra.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的音量条: the top is the maximum.
 */
public class SeekBarnew extends SeekBar {
    /**
     * Set through the overload below, which takes this class's interface rather than SeekBar's;
     * only this class's touch handling calls it.
     */
    private OnVolumeSeekBarChangeListener mListener;

    public interface OnVolumeSeekBarChangeListener {
        void onProgressChanged(SeekBarnew bar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBarnew bar);

        void onStopTrackingTouch(SeekBarnew bar);
    }

    public SeekBarnew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnVolumeSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped so the superclass lays out the track along this view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with swapped specs and the result swapped back, so a horizontal bar's length
        // becomes this view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90 and then shifting by the height puts the bar's start at the bottom edge
        // and its far end at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            // A cancelled gesture ends tracking without changing the progress.
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Every event is consumed while enabled, so the whole gesture stays with this bar.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        // Inverts y, since y grows downward: with max 100 and height 400, a touch at y 100 gives
        // 100 - 25 = 75; touches above or below the view are clamped to max or 0.
        int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
        setProgress(Math.max(0, Math.min(getMax(), progress)));
        HandleAfterKeyEvent();
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), true);
        }
    }

    /**
     * Redraws the thumb after the progress was set from outside, such as by the volume keys.
     */
    public void HandleAfterKeyEvent() {
        // onSizeChanged swaps these sizes again before handing them to SeekBar, letting it lay out
        // its track and thumb for the current progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        invalidate();
    }
}
