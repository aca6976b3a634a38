/*
 * Button that sets its typeface to Arial Bold from the app's assets in each of its three
 * constructors, whether it is created in code or inflated from a layout.
 */
package com.mirinix.tillroll2.Fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in Arial Bold.
 */
public class ButtonArialBold extends Button {

    public ButtonArialBold(Context context) {
        super(context);
        init();
    }

    public ButtonArialBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonArialBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The path is relative to the assets folder, and a new Typeface is loaded for every button
        // created.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Arial-Bold.ttf"));
    }
}
