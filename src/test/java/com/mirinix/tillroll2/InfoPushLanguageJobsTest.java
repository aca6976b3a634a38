/*
 * Drives the hub and the screens around it in Robolectric, and each test starts from its own
 * activation. The tests cover the synced info pages, drawer screens that survive recreation, push
 * tokens and notification taps, and the labels of a German household. Small helpers build the hub
 * and drain the looper, read back what a web view loaded, store the token Play services would hand
 * Firebase, and feed a message straight into the messaging service. The open and tap helpers come
 * from OtherScreensJobsTest, so screens are reached by clicking drawer entries.
 */
package com.mirinix.tillroll2;

import static android.os.Looper.getMainLooper;
import static com.mirinix.tillroll2.OtherScreensJobsTest.open;
import static com.mirinix.tillroll2.OtherScreensJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.mirinix.AppHost;
import com.mirinix.tillroll2.Faq.OCRFaqActivity;
import com.mirinix.tillroll2.NonPurchase.OCRNonPurchaseActivity;
import com.mirinix.tillroll2.PastShopRun.OCRPastShopRunActivity;
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.Purchase.OCREnterPurchaseActivity;
import com.mirinix.tillroll2.Push.OCRFirebaseInstanceIDService;
import com.mirinix.tillroll2.Push.OCRFirebaseMessagingService;
import com.mirinix.tillroll2.Settings.OCRSettingsActivity;
import com.mirinix.tillroll2.StaticHtmlContent.OCRHtmlActivity;
import com.mirinix.tillroll2.TermsView.OCRTermsActivity;
import com.mirinix.tillroll2.UserOnBoarding.OCRActivationActivity;
import com.mirinix.tillroll2.WebView.OCRWebViewActivity;
import com.scandit.datacapture.barcode.data.Symbology;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.time.Duration;

/**
 * Jobs 20-21, 27 and 28 in the running app, each from its own activation: the info pages with the
 * terms page synced, push with a token from Play services, and a German household.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPushLanguageJobsTest {

    @Rule
    public AppHost host = new AppHost();

    private static OCREnterPurchaseActivity hub(Intent intent) throws Exception {
        // Builds the hub from the given Intent, then drains the main looper once so that work the
        // hub posted runs before the test reads the screen.
        OCREnterPurchaseActivity hub = Robolectric.buildActivity(OCREnterPurchaseActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return hub;
    }

    /** The page the screen's web view loaded, and its title. */
    private static String shown(Activity screen) {
        // The URL and the header text are joined with a space, so one assertion checks both.
        // getLastLoadedUrl is the last URL the web view was told to load.
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl() + " "
                + ((TextView) screen.findViewById(R.id.tvHeaderTitle)).getText();
    }

    @Test
    public void faqContactImprintAndPrivacyPagesShowTheSyncedFiles() throws Exception {
        OCREnterPurchaseActivity hub = hub(AppHost.activate());
        // After activation the hub starts another activity by itself. The test waits for that
        // start and clears it, so the next started activity that tap reads comes from the drawer
        // click.
        AppHost.await(() -> shadowOf(hub).peekNextStartedActivity() != null);
        shadowOf(hub).clearNextStartedActivities();
        OCRFaqActivity faq = open(OCRFaqActivity.class, tap(hub, R.id.rlFaq));
        ExpandableListView list = faq.findViewById(R.id.listFaq);
        // Three FAQ groups are expected, and group index 2 is the third question.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Do I need an internet connection?", list.getExpandableListAdapter().getGroup(2));
        assertEquals("No. Purchases are kept on the phone and sent when you are online again.", list.getExpandableListAdapter().getChild(2, 0));
        list.expandGroup(0);
        list.expandGroup(2);
        // Group 0 is expected to be collapsed again after group 2 is expanded, so opening a second
        // group closes the first.
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(2));
        // Synced pages load as file URLs from the app's external Downloads directory, so the
        // expected prefix is that directory followed by a slash.
        String downloads = "file://" + hub.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/";
        Activity contact = open(OCRHtmlActivity.class, tap(hub, R.id.rlKontakt));
        // The contact page gets the household number and the app version as query parameters. The
        // imprint page is loaded with none.
        assertEquals(downloads + "contact.htm?hhnr=1234&appversion=1.0.1 CONTACT", shown(contact));
        Activity imprint = open(OCRHtmlActivity.class, tap(hub, R.id.rlImpressum));
        assertEquals(downloads + "imprint.htm IMPRINT", shown(imprint));
        WebView imprintPage = imprint.findViewById(R.id.webView);
        // A link inside the imprint page is overridden (true) and passed to an outside activity
        // with the same data string.
        assertTrue(shadowOf(imprintPage).getWebViewClient().shouldOverrideUrlLoading(imprintPage, "https://www.example.org/"));
        assertEquals("https://www.example.org/", shadowOf(imprint).getNextStartedActivity().getDataString());
        Activity privacy = open(OCRTermsActivity.class, tap(hub, R.id.rlDatenschutz));
        assertEquals(downloads + "termsAct.htm Privacy", shown(privacy));
        // When opened from the drawer, the privacy page hides its accept button.
        assertEquals(View.GONE, privacy.findViewById(R.id.btnAcceptTerms).getVisibility());
    }

    @Test
    public void screensWithTheDrawerKeepOneDrawerWhenTheyTurn() {
        Intent imprint = new Intent(AppHost.app, OCRHtmlActivity.class).putExtra("title", "IMPRINT").putExtra("html_path", "imprint.htm");
        // Each screen is set up and then recreated, as on a rotation. Exactly one fragment
        // afterwards shows that the fragment was not added a second time.
        AppCompatActivity[] turned = {Robolectric.buildActivity(OCRFaqActivity.class).setup().recreate().get(),
                Robolectric.buildActivity(OCRHtmlActivity.class, imprint).setup().recreate().get(),
                Robolectric.buildActivity(OCRTermsActivity.class).setup().recreate().get(),
                Robolectric.buildActivity(OCRSettingsActivity.class).setup().recreate().get(),
                Robolectric.buildActivity(OCRPastShopRunActivity.class).setup().recreate().get()};
        for (AppCompatActivity screen : turned) {
            assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        }
    }

    /** Play services' part: the token it hands FirebaseInstanceId, kept in FirebaseInstanceId's token store. */
    private static void playServicesGives(String token) throws Exception {
        // The sender id and the version code are read from the running app, so the stored entry is
        // written for this install.
        String sender = FirebaseApp.getInstance().getOptions().getGcmSenderId();
        int version = AppHost.app.getPackageManager().getPackageInfo(AppHost.app.getPackageName(), 0).versionCode;
        String entry = new JSONObject().put("token", token).put("appVersion", String.valueOf(version))
                .put("timestamp", System.currentTimeMillis()).toString();
        // commit writes synchronously, so the token is stored before the hub or the refresh
        // service reads it.
        AppHost.app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|" + sender + "|*", entry).commit();
    }

    /**
     * data is read as alternating keys and values, so callers pass an even number of strings.
     */
    private static void push(String title, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", title);
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        // The message is handed straight to onMessageReceived on a newly created service instead
        // of arriving through Firebase delivery.
        Robolectric.buildService(OCRFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    private static Intent notificationTap(String title) throws Exception {
        // Every push in the push test is expected to appear under notification id 0, so this reads
        // whichever one came last.
        Notification shown = shadowOf(AppHost.app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(title, shadowOf(shown).getContentTitle());
        // Sending the content intent starts the launcher, and the launcher starts the hub. That
        // second Intent is what this method returns for hub().
        shown.contentIntent.send();
        OCRActivationActivity launcher = open(OCRActivationActivity.class, shadowOf(AppHost.app).getNextStartedActivity());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void pushTokensReachTheGatewayAndMessagesOpenTheSurveyPageOrTheLink() throws Exception {
        Files.delete(AppHost.data.resolve("termsAct.htm"));
        Intent start = AppHost.activate();
        playServicesGives("token-1");
        OCREnterPurchaseActivity hub = hub(start);
        // The hub is expected to store the token Play services gave and pass it on, and
        // AppHost.read then finds the same token in push-token.txt.
        AppHost.await(() -> "token-1".equals(TillRollPreferences.getsaveFcmToken(hub)));
        assertEquals("token-1", AppHost.read("push-token.txt"));
        playServicesGives("token-2");
        // onTokenRefresh is called by hand on a new service instance, after the stored token has
        // been changed to token-2.
        Robolectric.buildService(OCRFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        AppHost.await(() -> "token-2".equals(TillRollPreferences.getsaveFcmToken(hub)));
        assertEquals("token-2", AppHost.read("push-token.txt"));

        // Both arrive before the tap; the tray shows the second, and its tap opens its own link.
        push("New survey", "notification_type", "surveys");
        String link = "https://portal.example/offer?items=1,2&from=push";
        push("Offer", "notification_type", "link", "external_url", link);
        // The hub opened from the Offer notification is expected to start ACTION_VIEW with the
        // pushed external_url unchanged, query string included.
        OCREnterPurchaseActivity offer = hub(notificationTap("Offer"));
        Intent browser = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
        // A third push, of surveys type, takes the tray slot, so its own tap can be checked.
        push("New survey", "notification_type", "surveys");
        OCREnterPurchaseActivity surveys = hub(notificationTap("New survey"));
        // Runs main-looper work due within 400 ms, which the start of the survey page is expected
        // to need.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent page = shadowOf(surveys).getNextStartedActivity();
        assertEquals(OCRWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppHost.server.getBaseUrl() + "/pages/survey.htm", page.getStringExtra("url"));
    }

    @Test
    public void aGermanHouseholdSeesGermanScreens() throws Exception {
        Files.delete(AppHost.data.resolve("termsAct.htm"));
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA);
        OCRActivationActivity launcher = Robolectric.buildActivity(OCRActivationActivity.class).setup().get();
        // The household this code activates is expected to see German labels on the hub and on the
        // non-purchase screen.
        AppHost.scan(launcher, Symbology.QR, "x;1234;146;decim;prod");
        // The launcher finishing marks the end of the activation, and its next started activity is
        // the hub Intent.
        AppHost.await(launcher::isFinishing);
        OCREnterPurchaseActivity hub = hub(shadowOf(launcher).getNextStartedActivity());
        assertEquals("Nächster Schritt", ((TextView) hub.findViewById(R.id.btnNextStep)).getText().toString());
        OCRNonPurchaseActivity report = open(OCRNonPurchaseActivity.class, tap(hub, R.id.rlUrbanKrank));
        assertEquals("Urlaub / Krankheit", ((TextView) report.findViewById(R.id.tvHeaderTitle)).getText().toString());
    }
}
