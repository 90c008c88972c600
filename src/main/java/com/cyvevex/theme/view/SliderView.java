/*
 * Touches and setValue both go through the same 0..100 clamp, and onDraw reads only value and the
 * view size, so the bar always shows the stored value. The listener hears only the final value on
 * ACTION_UP. A setValue call from code never reaches it.
 */
package com.cyvevex.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal seek bar with a value from 0 to 100. The view's background is the track, the part
 * up to the value and the thumb are drawn in the progress colour. Dragging moves the value and
 * lifting the finger reports it to the OnValueChangedListener.
 */
public class SliderView extends View {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangedListener listener;
    /**
     * Always within 0..100, because setValue is its only writer.
     */
    private int value;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressPaint.setColor(Color.WHITE);
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or not yet laid out, returning false lets the touch go elsewhere. It also
        // avoids dividing by a zero width.
        if (!isEnabled() || getWidth() <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops scrolling parents from taking over the drag once it starts on the slider.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // The position maps linearly: a touch at x = 150 on a 300 px bar gives 50. Touches
                // beyond either end clamp to 0 or 100.
                setValue(Math.round(event.getX() * 100 / getWidth()));
                return true;
            case MotionEvent.ACTION_UP:
                setValue(Math.round(event.getX() * 100 / getWidth()));
                if (listener != null) {
                    listener.onValueChanged(value);
                }
                return true;
            default:
                // Other actions, such as cancel, are consumed but change nothing and are not
                // reported.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() * value / 100f;
        canvas.drawRect(0, 0, x, getHeight(), progressPaint);
        float radius = getHeight() / 2f;
        // The thumb centre is kept at least one radius from each end so the circle is never
        // clipped. On a 300x20 view it sits at 10 for value 0 and at 290 for value 100.
        canvas.drawCircle(Math.max(radius, Math.min(getWidth() - radius, x)), radius, radius, progressPaint);
    }
}
