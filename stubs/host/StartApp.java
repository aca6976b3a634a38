/*
 * The host's part of the start: Robolectric stands in for the Android device. This starts the
 * stand-in server (stubs/server) on port 8080, or a free one, points the app at it with the system
 * property tillroll.server, does the Firebase start that Android does at process start, launches the
 * launcher activity and prints the screen that shows and its texts. With -Dcode=<activation code>
 * the camera sees that code on the launcher, and the screen that follows is printed too.
 * Start (README "Start"): mvn -B -q test -Dtest=StartApp [-Dcode=x;1234;146;itcim;prod]
 * The test run does not run it (surefire's default includes don't match its name).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.mirinix.tillroll2.UserOnBoarding.OCRActivationActivity;
import com.scandit.datacapture.barcode.capture.BarcodeCapture;
import com.scandit.datacapture.barcode.capture.BarcodeCaptureSession;
import com.scandit.datacapture.barcode.data.Barcode;
import com.scandit.datacapture.barcode.data.Symbology;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server;
        try {
            server = new StandInServer(8080, Paths.get("stubs/server/data"), Paths.get("stubs/server/received"));
        } catch (IOException inUse) {
            server = new StandInServer(0, Paths.get("stubs/server/data"), Paths.get("stubs/server/received"));
        }
        System.setProperty("tillroll.server", server.getBaseUrl());
        System.out.println("Stand-in server at " + server.getBaseUrl());
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mirinix.tillroll2.firebaseinitprovider");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Activity launcher = Robolectric.buildActivity(OCRActivationActivity.class).setup().get();
        print(launcher);
        String code = System.getProperty("code");
        if (code != null) {
            Field field = OCRActivationActivity.class.getDeclaredField("barcodeCapture");
            field.setAccessible(true);
            ((BarcodeCapture) field.get(launcher)).deliverSession(
                    new BarcodeCaptureSession(Collections.singletonList(new Barcode(code, Symbology.QR))));
            for (int i = 0; i < 1000 && !launcher.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(launcher.getMainLooper()).idle();
            }
            Intent next = shadowOf(launcher).getNextStartedActivity();
            print(next == null ? launcher : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        }
        server.stop();
    }

    private static void print(Activity screen) {
        shadowOf(screen.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
