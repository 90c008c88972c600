/*
 * The overlay is drawn in dispatchDraw after the children, so it sits on top of them.
 * drawableStateChanged redraws on every change of pressed state, so the overlay appears and
 * disappears at once.
 */
package com.cyvevex.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws a translucent overlay in the ripple colour over its child while pressed.
 * Once it has an OnClickListener it takes the touches of its child, so a tap on the child reaches
 * that listener.
 */
public class MaterialRippleLayout extends FrameLayout {
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default overlay is black at the alpha that setRippleColor forces.
        setRippleColor(Color.BLACK);
    }

    public void setRippleColor(int color) {
        overlayPaint.setColor(color);
        // setAlpha runs after setColor, so it overrides the alpha of the given colour. 0x40 of 255
        // is about 25% opaque, whatever alpha the argument had.
        overlayPaint.setAlpha(0x40);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a click listener is set, the whole gesture comes to this layout and the children
        // get no touches. Without a listener the normal FrameLayout rules apply.
        return hasOnClickListeners() || super.onInterceptTouchEvent(event);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isPressed()) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
        }
    }
}
