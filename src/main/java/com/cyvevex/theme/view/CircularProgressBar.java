/*
 * onDraw computes the arc's angle from the uptime clock and requests the next frame itself. The
 * spin therefore needs no animator and pauses while the view is not shown. setColor only swaps the
 * paint colour and redraws.
 */
package com.cyvevex.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress view: a three-quarter arc in the colour given by setColor that turns
 * once a second while the view is shown.
 */
public class CircularProgressBar extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp, so at density 2.0 it is 6 px wide.
        arcPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        arcPaint.setColor(Color.GRAY);
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke is inset from each side so the thick line stays inside the largest
        // centred square. With a 100x60 view and a 6 px stroke, the oval spans x 23..77 and y
        // 3..57.
        float inset = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        // The start angle advances 360 degrees per 1000 ms of uptime. When the uptime ends in 250
        // ms, the arc starts at 90 degrees.
        float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
        canvas.drawArc(oval, start, 270, false, arcPaint);
        // The next frame is requested only while the view is shown, so the loop stops when it is
        // hidden and a later draw restarts it.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
