/*
 * getItemOffsets reserves room after every item except the adapter's last, and onDraw paints the
 * divider into exactly that room for each attached child. Both methods must therefore use the same
 * last-position test and the same dividerSize. The orientation picks the edge and the intrinsic
 * dimension that are used.
 */
package com.cyvevex.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given divider drawable between the rows of a RecyclerView (after every item but the
 * last). With VERTICAL orientation the divider is a horizontal line under each row, with
 * HORIZONTAL a vertical line after each column.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        this.orientation = orientation;
        this.divider = divider;
    }

    // A drawable without its own size (a colour) is drawn one pixel thick.
    private int dividerSize() {
        int size = orientation == LinearLayoutManager.VERTICAL
                ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return Math.max(1, size);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // The space goes under the row, so a drawable with intrinsic height 2 adds 2 px below
            // each row.
            outRect.set(0, 0, 0, dividerSize());
        } else {
            // In HORIZONTAL orientation the space goes to the right of each column instead, using
            // the intrinsic width.
            outRect.set(0, 0, dividerSize(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Same test as in getItemOffsets, so no divider is painted where no space was
            // reserved.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                // translationY is added so the divider follows its row during item animations.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                // The line spans the parent's width inside its left and right padding, not the
                // child's width.
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + dividerSize());
            } else {
                // Columns work the same way: the line starts at the child's right edge plus
                // translationX and spans the padded height.
                int left = child.getRight() + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(),
                        left + dividerSize(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
