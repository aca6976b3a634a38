package com.mirinix.tillroll2;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.Utils.LocaleHelper;

/**
 * Base of every screen. Once a household country is saved, each screen shows the language of that
 * country through LocaleHelper.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // An empty household country keeps the plain context; any other value wraps it through
        // LocaleHelper.
        if (TillRollPreferences.getHouseholdCountry(newBase).equalsIgnoreCase("")) {
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(LocaleHelper.wrap(newBase));
        }
    }
}
