/*
 * Checks that the launcher, built on a fresh install, stays open and shows the activation layout:
 * the header title, the scanner area and the login-problem text. Each test first runs
 * NewProcess.start, so static fields left behind by tests run earlier in the same Robolectric run
 * begin again from their type defaults.
 */
package com.mirinix.tillroll2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.mirinix.NewProcess;
import com.mirinix.tillroll2.UserOnBoarding.OCRActivationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The launcher on a fresh install: no household is activated yet, so it shows the activation
 * screen with its scanner area.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        NewProcess.start();
    }

    @Test
    public void freshInstallShowsTheActivationScreen() {
        OCRActivationActivity activity = Robolectric.buildActivity(OCRActivationActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        TextView title = activity.findViewById(R.id.tvHeaderTitle);
        // The title is expected in upper case under the default locale, so the expected value is
        // built from app_name rather than written out.
        assertEquals(activity.getString(R.string.app_name).toUpperCase(Locale.getDefault()), title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlScanner).getVisibility());
        TextView loginProblem = activity.findViewById(R.id.tvLoginProblem);
        // The expected text is the two strings in this order, joined by one space.
        assertEquals(activity.getString(R.string.txtLoginProblem) + " " + activity.getString(R.string.txtEmailCall),
                loginProblem.getText().toString());
    }
}
