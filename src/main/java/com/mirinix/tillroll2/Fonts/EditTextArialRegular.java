package com.mirinix.tillroll2.Fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText in Arial Regular that reports the back key which closes the soft keyboard.
 */
public class EditTextArialRegular extends EditText {

    private EditTextImeBackListener mOnImeBack;

    public EditTextArialRegular(Context context) {
        super(context);
        init();
    }

    public EditTextArialRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextArialRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Arial-Regular.ttf"));
    }

    /**
     * Back arrives here before the keyboard closes. The listener gets the text on key up, and the
     * event still goes on, so the keyboard closes as usual.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mOnImeBack != null) {
            mOnImeBack.onImeBack(getText().toString());
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    public interface EditTextImeBackListener {
        void onImeBack(String text);
    }
}
