package com.mirinix.tillroll2;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that need no AppCompat features. Unlike BaseActivity it leaves the locale
 * to the subclass, which wraps its own context in attachBaseContext.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
