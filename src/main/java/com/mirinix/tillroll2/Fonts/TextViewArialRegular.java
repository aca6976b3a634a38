/*
 * TextView that sets its typeface to Arial Regular from the app's assets in each of its three
 * constructors, whether it is created in code or inflated from a layout.
 */
package com.mirinix.tillroll2.Fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in Arial Regular.
 */
public class TextViewArialRegular extends TextView {

    public TextViewArialRegular(Context context) {
        super(context);
        init();
    }

    public TextViewArialRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewArialRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The path is relative to the assets folder, and a new Typeface is loaded for every view
        // created.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Arial-Regular.ttf"));
    }
}
