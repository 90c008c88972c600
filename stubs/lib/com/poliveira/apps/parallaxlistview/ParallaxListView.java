/*
 * Small replacement for the ParallaxListView library, which can't be had here. It is a plain
 * ListView whose parallax view is added once as the list's header and scrolls with the rows.
 */
package com.poliveira.apps.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ParallaxListView extends ListView {
    private View parallaxView;

    public ParallaxListView(Context context) {
        super(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParallaxView(View view) {
        if (view == parallaxView) {
            return;
        }
        if (parallaxView != null) {
            removeHeaderView(parallaxView);
        }
        parallaxView = view;
        addHeaderView(view, null, false);
    }
}
