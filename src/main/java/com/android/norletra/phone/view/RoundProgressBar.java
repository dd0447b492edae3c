/*
 * Custom view that draws a full thin ring and, over it, a clockwise arc whose sweep is
 * proportional to a clamped progress value.
 */
package com.android.norletra.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a grey ring, and an orange arc for the progress of 0 to 100.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 3 dp wide, e.g. 6 px at density 2.
        float width = 3 * getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(width);
        ring.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(width);
        arc.setColor(Color.rgb(0xF5, 0x7C, 0x00));
    }

    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0; postInvalidate
        // lets this be called off the UI thread.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the whole stroke inside the view bounds.
        float inset = ring.getStrokeWidth() / 2;
        RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, ring);
        // Starts at -90 degrees, the top; progress 25 sweeps 360 * 25 / 100 = 90 degrees, ending
        // at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, arc);
    }
}
