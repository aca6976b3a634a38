package com.mirinix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import com.mirinix.tillroll2.Purchase.OCREnterPurchaseActivity;
import com.mirinix.tillroll2.UserOnBoarding.OCRActivationActivity;
import com.scandit.datacapture.barcode.capture.BarcodeCapture;
import com.scandit.datacapture.barcode.capture.BarcodeCaptureSession;
import com.scandit.datacapture.barcode.data.Barcode;
import com.scandit.datacapture.barcode.data.Symbology;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * The host for tests that run the app, a JUnit rule (@Rule public AppHost host = new AppHost()):
 * for each test a new process, the stand-in server (stubs/server) on a free loopback port with a
 * copy of its data, the setting tillroll.server pointing at it, a network,
 * and the start of Firebase that Android does at process start. Also what a device does for the
 * tests: the camera's scan (handed to the screen's BarcodeCapture) and Wi-Fi.
 */
public final class AppHost extends ExternalResource {

    public static final String ACTIVATION_CODE = "x;1234;146;itcim;prod";

    public static Path data;
    public static Path received;
    public static StandInServer server;
    public static Application app;

    private final TemporaryFolder temp = new TemporaryFolder();

    @Override
    protected void before() throws Throwable {
        temp.create();
        data = temp.newFolder().toPath();
        received = temp.newFolder().toPath();
        Path original = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(original)) {
            for (Path file : files.collect(Collectors.toList())) {
                Files.copy(file, data.resolve(original.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = new StandInServer(0, data, received);
        System.setProperty("tillroll.server", server.getBaseUrl());
        NewProcess.start();
        app = RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_MOBILE);
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mirinix.tillroll2.firebaseinitprovider");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("tillroll.server");
        temp.delete();
    }

    /** TYPE_WIFI or TYPE_MOBILE, connected. */
    public static void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until done holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The files that the server has received whose names end in suffix. */
    public static List<Path> received(String suffix) throws Exception {
        try (Stream<Path> files = Files.walk(received)) {
            return files.filter(file -> file.toString().endsWith(suffix)).collect(Collectors.toList());
        }
    }

    /** The one received file whose name ends in suffix. */
    public static String read(String suffix) throws Exception {
        List<Path> files = received(suffix);
        assertEquals(1, files.size());
        return new String(Files.readAllBytes(files.get(0)), "UTF-8");
    }

    /** Replaces text, which must be there, in the stand-in's copy of a resource file; returns the file as it was. */
    public static String replace(String file, String text, String by) throws Exception {
        String content = new String(Files.readAllBytes(data.resolve(file)), "UTF-8");
        assertTrue(content.contains(text));
        Files.write(data.resolve(file), content.replace(text, by).getBytes("UTF-8"));
        return content;
    }

    /** The camera sees these codes: a session with them goes to the screen's BarcodeCapture. */
    public static void scan(Activity screen, Symbology symbology, String... codes) throws Exception {
        Field field = screen.getClass().getDeclaredField("barcodeCapture");
        field.setAccessible(true);
        BarcodeCapture capture = (BarcodeCapture) field.get(screen);
        assertNotNull(capture);
        List<Barcode> barcodes = new ArrayList<>();
        for (String code : codes) {
            barcodes.add(new Barcode(code, symbology));
        }
        capture.deliverSession(new BarcodeCaptureSession(barcodes));
    }

    /**
     * A new user activates the app on the launcher's scanner; the first sync runs against the
     * stand-in. Returns the Intent that opens the hub.
     */
    public static Intent activate() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        OCRActivationActivity launcher = Robolectric.buildActivity(OCRActivationActivity.class).setup().get();
        scan(launcher, Symbology.QR, ACTIVATION_CODE);
        await(launcher::isFinishing);
        Intent hub = shadowOf(launcher).getNextStartedActivity();
        assertEquals(OCREnterPurchaseActivity.class.getName(), hub.getComponent().getClassName());
        return hub;
    }
}
