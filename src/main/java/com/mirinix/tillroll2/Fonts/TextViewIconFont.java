/*
 * TextView that sets its typeface to the app's icon font from its assets in each of its three
 * constructors, whether it is created in code or inflated from a layout.
 */
package com.mirinix.tillroll2.Fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the icon font, whose text is a glyph string such as R.string.iconHome.
 */
public class TextViewIconFont extends TextView {

    public TextViewIconFont(Context context) {
        super(context);
        init();
    }

    public TextViewIconFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewIconFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The font maps characters to icons, so the text set on this view decides which icon is
        // drawn; a new Typeface is loaded per view.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/IconFont.ttf"));
    }
}
