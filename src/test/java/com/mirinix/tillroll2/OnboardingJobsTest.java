/*
 * Drives activation and first-run onboarding in Robolectric the way a new user and other apps
 * would: scanning a code, opening an activation link, relaunching after activation, accepting
 * updated terms and walking the tour, answering migration and switch-off requests, and carrying on
 * when downloads fail. The hub helper opens the hub and waits for its progress dialog to close.
 * FirstFinishResult records the result an activity held at its first finish, so that launch() can
 * read what the launcher returned to a calling app.
 */
package com.mirinix.tillroll2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mirinix.AppHost;
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.Purchase.OCREnterPurchaseActivity;
import com.mirinix.tillroll2.Purchase.OCRSelectHouseholdMemberActivity;
import com.mirinix.tillroll2.Purchase.OCRStorePickerActivity;
import com.mirinix.tillroll2.TermsView.OCRTermsActivity;
import com.mirinix.tillroll2.UserOnBoarding.BrowserActivation.OCRBrowserActivationActivity;
import com.mirinix.tillroll2.UserOnBoarding.OCRActivationActivity;
import com.mirinix.tillroll2.UserOnBoarding.OnBoardingTour.OCROnBoardingTourActivity;
import com.scandit.datacapture.barcode.data.Symbology;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Start and onboarding (JOBS.md 1-7) from the launcher, as a new user and other apps drive them,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    @Rule
    public AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Every test here goes through the launcher's scanner or screens reached from it, so
        // camera access is granted first.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void scanningTheActivationCodeSyncsAndOpensTheHubWithShopsAndMembers() throws Exception {
        Files.delete(AppHost.data.resolve("termsAct.htm"));
        OCRActivationActivity launcher = Robolectric.buildActivity(OCRActivationActivity.class).setup().get();
        // The launcher refuses this code with errorInvalidCode in a dialog and stays open.
        AppHost.scan(launcher, Symbology.QR, "x;1234;147;itcim;prod");
        assertEquals(launcher.getString(R.string.errorInvalidCode), message(ShadowDialog.getLatestDialog()));
        assertFalse(launcher.isFinishing());

        OCREnterPurchaseActivity hub = hub(AppHost.activate());
        hub.findViewById(R.id.rlHousehold).performClick();
        // The hub starts the member picker for a result. The test builds that activity from the
        // captured Intent, as the system would.
        OCRSelectHouseholdMemberActivity members = Robolectric.buildActivity(OCRSelectHouseholdMemberActivity.class,
                shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
        ListView memberList = members.findViewById(R.id.lst_slct_house_hold);
        AppHost.await(() -> memberList.getAdapter() != null);
        // The synced data is expected to give two household members and five shops in the first
        // store group.
        assertEquals(2, memberList.getAdapter().getCount());
        hub.findViewById(R.id.rlStore).performClick();
        OCRStorePickerActivity stores = Robolectric.buildActivity(OCRStorePickerActivity.class,
                shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
        ExpandableListView storeList = stores.findViewById(R.id.lstVwStores);
        AppHost.await(() -> storeList.getExpandableListAdapter() != null);
        assertEquals(5, storeList.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void theActivationLinkActivatesOnceAndTheHubSyncs() throws Exception {
        Files.delete(AppHost.data.resolve("termsAct.htm"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tillroll.example/" + AppHost.ACTIVATION_CODE))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must send a browsable VIEW link for this host to the browser-activation
        // activity, and resolveActivity checks that filter.
        assertEquals(OCRBrowserActivationActivity.class.getName(),
                AppHost.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // With the class set explicitly, the same Intent can be passed to buildActivity.
        link.setClassName(AppHost.app, OCRBrowserActivationActivity.class.getName());
        // A link with a wrong checksum is refused with the error, and the screen closes after it.
        Intent wrong = new Intent(link).setData(Uri.parse("https://tillroll.example/x;1234;147;itcim;prod"));
        OCRBrowserActivationActivity refused = Robolectric.buildActivity(OCRBrowserActivationActivity.class, wrong).setup().get();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(refused.getString(R.string.errorInvalidCode), message(error));
        error.dismiss();
        shadowOf(getMainLooper()).idle();
        // Dismissing the error and draining the looper finishes the refused screen, and that
        // screen starts nothing.
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
        OCRBrowserActivationActivity browser = Robolectric.buildActivity(OCRBrowserActivationActivity.class, link).setup().get();
        // A valid link finishes the screen at once and hands over to the hub with data_updated
        // false. The default of true in the check makes a missing extra fail.
        assertTrue(browser.isFinishing());
        Intent hubIntent = shadowOf(browser).getNextStartedActivity();
        assertFalse(hubIntent.getBooleanExtra("data_updated", true));
        hub(hubIntent);
        // After the hub has synced, the household id from the link is stored.
        assertEquals("1234", TillRollPreferences.getHhId(AppHost.app));

        // A second use of the same link shows userAlreadyActivated instead of activating again,
        // and the screen still finishes once the dialog is dismissed.
        OCRBrowserActivationActivity again = Robolectric.buildActivity(OCRBrowserActivationActivity.class, link).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.userAlreadyActivated), message(dialog));
        dialog.dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void anActivatedLauncherOpensTheHubWhichSyncsAChangedPage() throws Exception {
        Files.delete(AppHost.data.resolve("termsAct.htm"));
        AppHost.activate();
        // The served contact page changes after activation, so the new text reaching the device
        // proves that the hub downloaded it again.
        Files.write(AppHost.data.resolve("contact.htm"), "<p>New opening hours</p>".getBytes("UTF-8"));

        OCRActivationActivity launcher = Robolectric.buildActivity(OCRActivationActivity.class).setup().get();
        // Once a household is activated, the launcher finishes at once and forwards to the hub.
        assertTrue(launcher.isFinishing());
        Intent hubIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(OCREnterPurchaseActivity.class.getName(), hubIntent.getComponent().getClassName());
        Robolectric.buildActivity(OCREnterPurchaseActivity.class, hubIntent).setup();
        File contact = new File(AppHost.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "contact.htm");
        AppHost.await(() -> read(contact.toPath()).contains("New opening hours"));
    }

    @Test
    public void updatedTermsAreAcceptedAndTheTourFollows() throws Exception {
        // Unlike the other tests, this one keeps termsAct.htm. The hub is expected to start the
        // terms screen for a result, with from_activation set.
        OCREnterPurchaseActivity hub = Robolectric.buildActivity(OCREnterPurchaseActivity.class, AppHost.activate()).setup().get();
        AppHost.await(() -> shadowOf(hub).peekNextStartedActivityForResult() != null);
        Intent termsIntent = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(OCRTermsActivity.class.getName(), termsIntent.getComponent().getClassName());
        assertTrue(termsIntent.getBooleanExtra("from_activation", false));

        OCRTermsActivity terms = Robolectric.buildActivity(OCRTermsActivity.class, termsIntent).setup().get();
        WebView page = terms.findViewById(R.id.webView);
        ShadowWebView browser = shadowOf(page);
        // Robolectric's WebView reports no page load by itself, so the finish callback is invoked
        // by hand with the URL it recorded.
        browser.getWebViewClient().onPageFinished(page, browser.getLastLoadedUrl());
        // The page's script hands the body text to the bridge; Robolectric's WebView runs no script.
        Object bridge = browser.getJavascriptInterface("INTERFACE");
        Method innerText = bridge.getClass().getMethod("getInnerText", String.class);
        // setAccessible lets the call through even when the bridge's class is not public.
        innerText.setAccessible(true);
        innerText.invoke(bridge, "Terms of participation");
        ((CheckBox) terms.findViewById(R.id.chkbxAcceptTerms)).setChecked(true);
        terms.findViewById(R.id.btnAcceptTerms).performClick();
        AppHost.await(terms::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        // The accepted terms text is expected in the data that AppHost.read returns for .xml.bin.
        assertTrue(AppHost.read(".xml.bin").contains("Terms of participation"));

        // The hub acts only on a delivered result. receiveResult plays the system's part with
        // RESULT_OK, and after that the tour is expected to start.
        shadowOf(hub).receiveResult(termsIntent, Activity.RESULT_OK, null);
        Intent tourIntent = shadowOf(hub).getNextStartedActivity();
        assertEquals(OCROnBoardingTourActivity.class.getName(), tourIntent.getComponent().getClassName());
        OCROnBoardingTourActivity tour = Robolectric.buildActivity(OCROnBoardingTourActivity.class, tourIntent).setup().get();
        // The household from AppHost.activate gets five tour pages; the next test shows that other
        // countries give other counts.
        assertPages(tour, 5);
    }

    @Test
    public void theTourShowsThePagesOfTheHouseholdCountry() {
        // The country is written straight to preferences, with no activation. rucim gives four
        // pages without the GIF view, and decim gives six pages with it.
        TillRollPreferences.saveHouseholdCountry("rucim", AppHost.app);
        OCROnBoardingTourActivity tour = Robolectric.buildActivity(OCROnBoardingTourActivity.class).setup().get();
        assertPages(tour, 4);
        assertNull(tour.findViewById(R.id.imageViewGif));
        TillRollPreferences.saveHouseholdCountry("decim", AppHost.app);
        tour = Robolectric.buildActivity(OCROnBoardingTourActivity.class).setup().get();
        assertPages(tour, 6);
        assertNotNull(tour.findViewById(R.id.imageViewGif));
    }

    @Test
    @Config(shadows = FirstFinishResult.class)
    public void otherAppsGetTheMigrationDataAndCanSwitchTheAppOff() throws Exception {
        // Before any activation, a migration request ends with RESULT_CANCELED.
        FirstFinishResult result = Shadow.extract(launch(new Intent().putExtra("request_migration_url", true)));
        assertEquals(Activity.RESULT_CANCELED, result.code);

        Path hh = AppHost.data.resolve("hh.raw");
        // Adds an activation-token URL variable to the served household file. The migration reply
        // is later expected to carry it with ${base} replaced by the server's base URL.
        Files.write(hh, read(hh).replace("<Variables>",
                "<Variables><Variable Name=\"myscan_activation_token_url\" Value=\"${base}/token\"/>").getBytes("UTF-8"));
        OCRActivationActivity launcher = Robolectric.buildActivity(OCRActivationActivity.class).setup().get();
        AppHost.scan(launcher, Symbology.QR, AppHost.ACTIVATION_CODE);
        // The activation is taken as reached once an AppCompat alert dialog is the latest dialog.
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        result = Shadow.extract(launch(new Intent().putExtra("request_migration_url", true)));
        assertEquals(Activity.RESULT_OK, result.code);
        assertEquals("1234", result.data.getStringExtra("hhid"));
        assertEquals(AppHost.server.getBaseUrl() + "/token", result.data.getStringExtra("url"));
        assertFalse(result.data.getStringExtra("deviceId").isEmpty());
        assertEquals("prod", result.data.getStringExtra("environment"));

        // The disable_smartscan request is answered with RESULT_OK, and after it a plain launch no
        // longer leads to the hub.
        result = Shadow.extract(launch(new Intent().putExtra("disable_smartscan", true)));
        assertEquals(Activity.RESULT_OK, result.code);
        // While the other app is missing, the launcher opens a VIEW Intent whose id query
        // parameter names that app's package.
        Intent store = shadowOf(launch(new Intent())).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        String other = store.getData().getQueryParameter("id");
        ComponentName main = new ComponentName(other, other + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = other;
        shadowOf(AppHost.app.getPackageManager()).installPackage(info);
        shadowOf(AppHost.app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppHost.app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // Once that package is installed with a launcher activity, a plain launch is expected to
        // hand over to it with smartscan_disabled set.
        Intent handOver = shadowOf(launch(new Intent())).getNextStartedActivity();
        assertEquals(main, handOver.getComponent());
        assertTrue(handOver.getBooleanExtra("smartscan_disabled", false));
    }

    @Test
    public void failedHouseholdAndShopsDownloadsStillEndTheActivation() throws Exception {
        Files.delete(AppHost.data.resolve("termsAct.htm"));
        // The descriptor lists the household under another name; the library asks for hh.raw (404).
        Files.move(AppHost.data.resolve("hh.raw"), AppHost.data.resolve("household.raw"));
        OCRActivationActivity launcher = Robolectric.buildActivity(OCRActivationActivity.class).setup().get();
        AppHost.scan(launcher, Symbology.QR, AppHost.ACTIVATION_CODE);
        // usage.jsn is the last page before faq, noncode, household and shops: shops.shp goes after
        // the descriptor has listed it.
        File usage = new File(AppHost.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "usage.jsn");
        AppHost.await(usage::exists);
        // Deleting shops.shp only after usage.jsn exists makes the shops download fail partway
        // through the sync rather than at the descriptor.
        Files.delete(AppHost.data.resolve("shops.shp"));
        // The launcher is expected to finish and open the hub even though the household and shops
        // downloads both failed.
        AppHost.await(launcher::isFinishing);
        assertEquals(OCREnterPurchaseActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** Android delivers an activity's result when it first finishes; a later finish is a duplicate it ignores. */
    @Implements(Activity.class)
    public static class FirstFinishResult extends ShadowActivity {
        /**
         * These hold 0 and null until the activity first finishes.
         */
        int code;
        Intent data;

        @Implementation
        @Override
        protected void finish() {
            // isFinishing is still false on the first call, so only that call's result is kept.
            // Later finishes cannot overwrite it.
            if (!isFinishing()) {
                code = getResultCode();
                data = getResultIntent();
            }
            super.finish();
        }
    }

    private static Activity launch(Intent extras) {
        // Only create() runs, so anything the launcher sets or starts has to happen in onCreate
        // for the test to see it.
        return Robolectric.buildActivity(OCRActivationActivity.class, extras.setClass(AppHost.app, OCRActivationActivity.class))
                .create().get();
    }

    /**
     * Opens the hub from the Intent the app built and waits until its progress dialog is gone with the
     * shop run loaded (without synced shops it shows errorInternet instead).
     */
    private static OCREnterPurchaseActivity hub(Intent intent) throws Exception {
        OCREnterPurchaseActivity hub = Robolectric.buildActivity(OCREnterPurchaseActivity.class, intent).setup().get();
        // Ready means the latest dialog is a ProgressDialog that is no longer showing. Any other
        // dialog on top, such as an error, keeps the condition false.
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        return hub;
    }

    private static void assertPages(OCROnBoardingTourActivity tour, int pages) {
        ViewPager pager = tour.findViewById(R.id.viewPager);
        // The Done button stays hidden until the last page. On the last page the indicator becomes
        // INVISIBLE rather than GONE, so it keeps its layout space.
        assertEquals(pages, pager.getAdapter().getCount());
        assertEquals(View.GONE, tour.findViewById(R.id.btnDone).getVisibility());
        pager.setCurrentItem(pages - 1);
        assertEquals(View.VISIBLE, tour.findViewById(R.id.btnDone).getVisibility());
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.rlIndicator).getVisibility());
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the message TextView of the platform and AppCompat alert
        // dialogs.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), "UTF-8");
        } catch (Exception e) {
            // A missing or unreadable file reads as an empty string, so an await condition stays
            // false instead of throwing.
            return "";
        }
    }
}
