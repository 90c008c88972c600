/*
 * The first constructor call loads the typeface under a class lock; every later instance only
 * applies the cached one. The characters of the text then select glyphs from that font.
 */
package com.cyvevex.theme.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows its text in the icon font from assets "fonts/MaterialDesignIcons.ttf".
 * The typeface is loaded once and shared by every instance.
 */
public class MaterialDesignIconView extends TextView {
    private static Typeface iconTypeface;

    public MaterialDesignIconView(Context context) {
        this(context, null);
    }

    public MaterialDesignIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialDesignIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Locking on the class keeps two views built on different threads from both loading the
        // font.
        synchronized (MaterialDesignIconView.class) {
            if (iconTypeface == null) {
                iconTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                        "fonts/MaterialDesignIcons.ttf");
            }
        }
        // This runs after super, so it replaces any typeface that XML attributes set.
        setTypeface(iconTypeface);
    }
}
