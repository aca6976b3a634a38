package com.mirinix.tillrolllib;

import android.content.Context;

/**
 * Holds the context used by the SDK.
 */
class TillRollSession {

    /**
     * Static and shared by the whole SDK; it stays null until setContext is called.
     */
    private static Context context;

    static Context getContext() {
        return context;
    }

    static void setContext(Context context) {
        TillRollSession.context = context;
    }

}
