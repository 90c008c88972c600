/*
 * setViewPager must run before anything shows: until then, or while the pager has no adapter,
 * onDraw draws nothing. After setup only onPageSelected moves the highlight. Every pager callback
 * is passed on to the optional listener, so callers need no second listener on the pager.
 */
package com.cyvevex.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of short lines, one per page of a ViewPager, centred in the view. The line of the current
 * page is drawn in the selected colour, the others in the unselected colour. Page changes of the
 * pager are passed on to the listener set with setOnPageChangeListener.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;
    private final float gapWidth;
    /**
     * The attached pager, null until setViewPager is called. onDraw treats null as nothing to
     * draw.
     */
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * The index that onDraw highlights. Only setViewPager and onPageSelected change it.
     */
    private int currentPage;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted once, so at density 2.0 a line is 24 px and a gap 8
        // px.
        lineWidth = 12 * density;
        gapWidth = 4 * density;
        selectedPaint.setStrokeWidth(3 * density);
        unselectedPaint.setStrokeWidth(3 * density);
        selectedPaint.setColor(Color.WHITE);
        unselectedPaint.setColor(Color.GRAY);
    }

    public void setSelectedColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        // Detaching from the old pager first stops a replaced pager from still moving this
        // indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // setCurrentItem may already fire onPageSelected. currentPage is assigned again afterward
        // so it equals initialPosition either way.
        viewPager.setCurrentItem(initialPosition);
        currentPage = initialPosition;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll offsets are only passed on, so the highlight jumps when a page is selected rather
        // than sliding with the scroll.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Width of the whole row. With 3 pages at density 2.0 it is 3*24 + 2*8 = 88 px, so in a
        // 200 px wide view the first line starts at x = 56.
        float total = count * lineWidth + (count - 1) * gapWidth;
        float x = (getWidth() - total) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A currentPage outside 0..count-1 leaves every line in the unselected colour.
            canvas.drawLine(x, y, x + lineWidth, y, i == currentPage ? selectedPaint : unselectedPaint);
            x += lineWidth + gapWidth;
        }
    }
}
