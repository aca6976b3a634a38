/*
 * Covers the hub's drawer screens in Robolectric after one activation per test. The tests cover
 * periods without purchase, the past-trips list, settings for the default shopper and recent
 * stores, web pages with the survey badge, context help, the log screen and its hidden entry.
 * setUp activates through AppHost, builds the hub and waits for its dialog to close. tap and open,
 * which InfoPushLanguageJobsTest also uses, click an entry, check the class of the started Intent
 * and build that screen. Trips and absences are sent through ScanPlusManager directly, and their
 * effect is then read back from the screens.
 */
package com.mirinix.tillroll2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirinix.AppHost;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.DebugApp.OCRDebugActivity;
import com.mirinix.tillroll2.Faq.OCRFaqActivity;
import com.mirinix.tillroll2.NonPurchase.OCRNonPurchaseActivity;
import com.mirinix.tillroll2.PastShopRun.OCRPastShopRunActivity;
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.Purchase.OCREnterPurchaseActivity;
import com.mirinix.tillroll2.Purchase.OCRStorePickerActivity;
import com.mirinix.tillroll2.Settings.OCRSettingsActivity;
import com.mirinix.tillroll2.StaticHtmlContent.OCRHtmlActivity;
import com.mirinix.tillroll2.TermsView.OCRTermsActivity;
import com.mirinix.tillroll2.UserOnBoarding.OnBoardingTour.OCROnBoardingTourActivity;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillroll2.WebView.JSInterface.WebAppInterface;
import com.mirinix.tillroll2.WebView.OCRWebViewActivity;
import com.mirinix.tillrolllib.DataModel.NonPurchaseDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;
import java.util.UUID;

/**
 * Jobs 17-19 and 22-26 in the running app: a household activated on the launcher (the stand-in
 * serving no updated terms) on the hub, with the stand-in server behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensJobsTest {

    @Rule
    public AppHost host = new AppHost();

    /**
     * Built again in setUp for each test. The helpers use it as the context for ScanPlusManager
     * and as the screen whose drawer entries are tapped.
     */
    private OCREnterPurchaseActivity hub;

    @Before
    public void setUp() throws Exception {
        // Without termsAct.htm no updated terms are served, so the hub stays the front screen for
        // the drawer taps.
        Files.delete(AppHost.data.resolve("termsAct.htm"));
        hub = Robolectric.buildActivity(OCREnterPurchaseActivity.class, AppHost.activate()).setup().get();
        // The latest dialog is expected to be the hub's sync dialog, and the test goes on once it
        // has closed.
        AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the entry of the screen's drawer and returns the Intent of the screen it opens. */
    static Intent tap(Activity host, int entry) {
        host.findViewById(entry).performClick();
        // Runs main-looper work due within 400 ms so that delayed work from the click runs. The
        // returned Intent is null when nothing was started, which the drawer test relies on for
        // the purchase entry.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(host).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails at once if the tap opened a different screen, before that screen is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Picks the date in the date picker of the row. */
    private static void pick(Activity screen, int row, LocalDate date) {
        screen.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so a LocalDate month of 1 to 12 is passed as 0 to 11.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date callback and its checks run before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void reportsPeriodsWithoutPurchaseForEachReason() throws Exception {
        LocalDate today = LocalDate.now();
        int[] options = {R.id.rlOption1, R.id.rlOption2};
        String[] reasons = {"Illness", "Vacation"};
        // One pass per reason: option 1 with Illness, then option 2 with Vacation. The second pass
        // shifts every date one day earlier, so the two reports differ.
        for (int i = 0; i < 2; i++) {
            OCRNonPurchaseActivity report = open(OCRNonPurchaseActivity.class, tap(hub, R.id.rlUrbanKrank));
            report.findViewById(options[i]).performClick();
            pick(report, R.id.rlFromDate, today.minusDays(10 + i));
            // A to-date earlier than the from-date (12 days ago against 10) is refused with a
            // toast, leaves the to-date empty and keeps save disabled.
            pick(report, R.id.rlToDate, today.minusDays(12 + i));
            assertEquals(report.getString(R.string.errorInvalidDate), ShadowToast.getTextOfLatestToast());
            assertEquals("", ((TextView) report.findViewById(R.id.txt_vw_bis_date)).getText().toString());
            assertFalse(report.findViewById(R.id.btn_Urlaubkrank_SPEICHERN).isEnabled());
            // A to-date 3 days ago (4 on the second pass) is valid and enables save.
            pick(report, R.id.rlToDate, today.minusDays(3 + i));
            report.findViewById(R.id.btn_Urlaubkrank_SPEICHERN).performClick();
            // The save is confirmed by an alert dialog, and dismissing it finishes the screen.
            AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ShadowDialog.getLatestDialog().dismiss();
            shadowOf(getMainLooper()).idle();
            assertTrue(report.isFinishing());
        }
        String xml = "";
        // Every file that AppHost.received returns for test123.xml is joined, so both reports are
        // found whichever file each one landed in.
        for (Path file : AppHost.received("test123.xml")) {
            xml += new String(Files.readAllBytes(file), "UTF-8");
        }
        for (int i = 0; i < 2; i++) {
            // For i=0 the checks are FromDate today-10, ToDate today-3 and Type Illness, each date
            // at midnight. Passing xml as the message prints it on failure.
            assertTrue(xml, xml.contains("<FromDate>" + today.minusDays(10 + i) + "T00:00:00")
                    && xml.contains("<ToDate>" + today.minusDays(3 + i) + "T00:00:00") && xml.contains(">" + reasons[i] + "</Type>"));
        }
    }

    /** A trip at the shop, transmitted as the trip screens transmit it (createShopRun, submitShopRun online). */
    private void transmit(ShopRunDbData run, NonPurchaseDbData absence) throws Exception {
        ScanPlusManagerProtocol manager = ScanPlusManager.getInstance(hub, hub);
        // Past runs are counted first, so the wait below ends only after this run has been added.
        int before = manager.getPastShopRuns().size();
        manager.createShopRun(run);
        if (absence != null) {
            // The absence is linked to its run by the run's id before both are stored.
            absence.setShopRunId(run.getShopRunId());
            manager.createNonPurchase(absence);
        }
        // true submits online; the offline trip in the past-trips test passes false.
        manager.submitShopRun(run, true);
        AppHost.await(() -> manager.getPastShopRuns().size() > before);
    }

    private void transmitTrip() throws Exception {
        transmit(trip("FRESH_MARKET"), null);
    }

    /** A new run, at the shop (Anna, in store, 12.50) or, without a shop, for an absence. */
    private static ShopRunDbData trip(String shopId) {
        ShopRunDbData run = new ShopRunDbData();
        // A random id keeps every run distinct. A run at a shop gets person 101, the in-store
        // purchase type and a total of 12.5, which the past-trips list is expected to show as
        // 12,50 €.
        run.setShopRunId(UUID.randomUUID().toString());
        run.setCreatedAt(TillRollUtils.getStandardDate());
        if (shopId != null) {
            run.setShopId(shopId);
            run.setPersonId("101");
            run.setPurchaseType("Geschäft");
            run.setTotalAmount(new BigDecimal("12.5"));
        }
        return run;
    }

    private void transmitAbsence(String reason, String from, String to) throws Exception {
        NonPurchaseDbData absence = new NonPurchaseDbData();
        absence.setReason(reason);
        // Dates are stored as midnight with a +0000 offset, and the past-trips list is expected to
        // show them as day/month/year.
        absence.setFromDate(from + "T00:00:00+0000");
        absence.setToDate(to + "T00:00:00+0000");
        transmit(trip(null), absence);
    }

    @Test
    public void pastTripsListTheTransmittedTripsAndAbsences() throws Exception {
        // Two absences and one trip go online, and one more trip goes offline. The list is
        // expected to show only the three online entries: the trip, then the later absence, then
        // the earlier one.
        transmitAbsence("Illness", "2026-01-05", "2026-01-09");
        transmitTrip();
        transmitAbsence("Vacation", "2026-02-02", "2026-02-13");
        ShopRunDbData offline = trip("CORNER_DISCOUNT");
        ScanPlusManager.getInstance(hub, hub).createShopRun(offline);
        // Submitted with false (offline), this run is expected to be missing from the list.
        ScanPlusManager.getInstance(hub, hub).submitShopRun(offline, false);
        OCRPastShopRunActivity past = open(OCRPastShopRunActivity.class, tap(hub, R.id.rlBisherige));
        ListView list = past.findViewById(R.id.lst_past_shop_price_header);
        AppHost.await(() -> list.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through the adapter directly, so rows not on screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.txt_past_shop_name, R.id.txt_past_shop_price_value, R.id.txt_past_shop_date_value}) {
                // Name, price and date are joined by " | " and each row ends with a newline. For
                // an absence, the price and date columns hold its from-date and to-date.
                rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.txt_past_shop_date_value ? "\n" : " | ");
            }
        }
        assertEquals("Fresh Market | 12,50 € | " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "\n"
                + "No shopping: Vacation | 02/02/2026 | 13/02/2026\nNo shopping: Illness | 05/01/2026 | 09/01/2026\n", rows.toString());
    }

    /** The store picker's groups, as the hub opens it: "name:count," each. */
    private String storePickerGroups() throws Exception {
        // Opens the picker from the hub's store row and returns each group as name:count. After
        // one trip that gives the categoryRecent text followed by ":1,".
        hub.findViewById(R.id.rlStore).performClick();
        OCRStorePickerActivity picker = open(OCRStorePickerActivity.class, shadowOf(hub).getNextStartedActivity());
        ExpandableListView stores = picker.findViewById(R.id.lstVwStores);
        AppHost.await(() -> stores.getExpandableListAdapter() != null);
        String groups = "";
        for (int i = 0; i < stores.getExpandableListAdapter().getGroupCount(); i++) {
            groups += stores.getExpandableListAdapter().getGroup(i) + ":" + stores.getExpandableListAdapter().getChildrenCount(i) + ",";
        }
        return groups;
    }

    @Test
    public void settingsSaveTheDefaultShopperAndResetRecentStores() throws Exception {
        transmitTrip();
        // One transmitted trip at a shop is expected to produce a single recent group with that
        // one shop.
        assertEquals(hub.getString(R.string.categoryRecent) + ":1,", storePickerGroups());
        Intent opened = tap(hub, R.id.rlSettings);
        OCRSettingsActivity settings = open(OCRSettingsActivity.class, opened);
        LinearLayout members = settings.findViewById(R.id.llMembers);
        // Two member rows are expected, and the second one (index 1) is member 102, Ben.
        AppHost.await(() -> members.getChildCount() == 2);
        members.getChildAt(1).performClick();
        // Resetting transactions needs the positive button of the confirmation, and afterwards the
        // recent group is expected to be gone.
        settings.findViewById(R.id.rlResetTransactions).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The purchase entry closes settings instead of opening a screen. Its result is passed to
        // the hub by hand, and the hub is then expected to show Ben as the shopper.
        tap(settings, R.id.rlEinKauf);
        assertTrue(settings.isFinishing());
        shadowOf(hub).receiveResult(opened, shadowOf(settings).getResultCode(), null);
        assertEquals("102", TillRollPreferences.getDefaultShopperId(hub));
        assertEquals("Ben", ((TextView) hub.findViewById(R.id.tvKaufer)).getText().toString());
        assertFalse(storePickerGroups().contains(hub.getString(R.string.categoryRecent)));
    }

    @Test
    public void webPagesOpenAtTheConfiguredAddressesAndTheSurveyCountSetsTheBadge() throws Exception {
        TextView hubBadge = hub.findViewById(R.id.txtUmfragenCount);
        // After the first sync the hub badge is expected to become visible with a count of 2.
        AppHost.await(() -> hubBadge.getVisibility() == View.VISIBLE);
        assertEquals("2", hubBadge.getText().toString());
        int[] entries = {R.id.rlBlog, R.id.rlPramien, R.id.rlStatistik, R.id.rlGuideVideo, R.id.rlUmfragen};
        String[] pages = {"blog", "webshop", "statistic", "video", "survey"};
        OCRWebViewActivity page = null;
        for (int i = 0; i < entries.length; i++) {
            page = open(OCRWebViewActivity.class, tap(hub, entries[i]));
            ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
            // Each entry opens the web screen at the server base URL plus /pages/<name>.htm, and
            // every page gets the same Referer header.
            assertEquals(AppHost.server.getBaseUrl() + "/pages/" + pages[i] + ".htm", web.getLastLoadedUrl());
            assertEquals("https://portal.example/", web.getLastAdditionalHttpHeaders().get("Referer"));
        }
        // The new survey list has one closed and one open entry for the household. After the
        // JavaScript bridge asks for a refresh, both the badge and the stored count are expected
        // to drop to 1.
        Files.write(AppHost.data.resolve("surveys.csv"), "1234;Breakfast habits;closed\n1234;Shopping trips;open\n".getBytes());
        ((WebAppInterface) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("Android")).updateSurveyCount();
        TextView badge = page.findViewById(R.id.txtUmfragenCount);
        AppHost.await(() -> "1".equals(badge.getText().toString()));
        assertEquals(1, TillRollPreferences.getUpdatedSurveyCount(hub));
        // Links stay in the page's view only on the gfk domain; the turned page keeps one drawer.
        WebView view = page.findViewById(R.id.webView);
        // false keeps the link in the web view; true hands it elsewhere.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://survey.gfk.example/next"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://survey.notgfk.example/next"));
        OCRWebViewActivity turned = Robolectric.buildActivity(OCRWebViewActivity.class, page.getIntent()).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void helpShowsThePageOfTheCurrentScreen() throws Exception {
        // The info button opens help for the screen it sits on: hPurcha1.htm for the hub and
        // hNonPurc.htm for the non-purchase screen, both under /Download/.
        hub.findViewById(R.id.llInfo).performClick();
        OCRContextInfoActivity help = open(OCRContextInfoActivity.class, shadowOf(hub).getNextStartedActivity());
        assertTrue(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/Download/hPurcha1.htm"));
        OCRNonPurchaseActivity report = open(OCRNonPurchaseActivity.class, tap(hub, R.id.rlUrbanKrank));
        report.findViewById(R.id.llInfo).performClick();
        help = open(OCRContextInfoActivity.class, shadowOf(report).getNextStartedActivity());
        assertTrue(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/Download/hNonPurc.htm"));
        help.findViewById(R.id.llBack).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndFiveLogoTapsShowTheLog() throws Exception {
        // Each pair is a drawer entry and the screen it must start. The purchase entry starts
        // nothing from the hub, so its expected class is null.
        Object[][] entries = {
                {R.id.rlUrbanKrank, OCRNonPurchaseActivity.class}, {R.id.rlBisherige, OCRPastShopRunActivity.class},
                {R.id.rlFaq, OCRFaqActivity.class}, {R.id.rlKontakt, OCRHtmlActivity.class},
                {R.id.rlImpressum, OCRHtmlActivity.class}, {R.id.rlSettings, OCRSettingsActivity.class},
                {R.id.rlDatenschutz, OCRTermsActivity.class}, {R.id.rlGuideTour, OCROnBoardingTourActivity.class},
                {R.id.rlEinKauf, null}};
        for (Object[] entry : entries) {
            Intent intent = tap(hub, (Integer) entry[0]);
            // Null on either side compares as null, so a missing Intent passes for the purchase
            // entry and fails for every other entry.
            assertEquals(entry[1] == null ? null : ((Class<?>) entry[1]).getName(), intent == null ? null : intent.getComponent().getClassName());
        }
        View log = hub.findViewById(R.id.rlLog);
        // The log entry is checked as hidden before each of the five logo taps and is visible only
        // after the fifth.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.GONE, log.getVisibility());
            hub.findViewById(R.id.gfkBottomLogo).performClick();
        }
        assertEquals(View.VISIBLE, log.getVisibility());
        open(OCRDebugActivity.class, tap(hub, R.id.rlLog));
    }

    @Test
    public void logScreenShowsTheStateAndMailsTheLogFile() throws Exception {
        // Camera is granted and storage is not, which the permission report is expected to show as
        // YES and NO.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA);
        OCRDebugActivity debug = open(OCRDebugActivity.class, new Intent(hub, OCRDebugActivity.class));
        // Idling lets the screen write debug_perm_file.txt to its external files directory.
        shadowOf(getMainLooper()).idle();
        assertTrue(new File(debug.getExternalFilesDir(null), "debug_perm_file.txt").exists());
        debug.findViewById(R.id.btnSendLogFile).performClick();
        // The started Intent carries the SEND Intent in EXTRA_INTENT, and its stream is the log
        // file's content URI from the app's FileProvider.
        Intent mail = shadowOf(debug).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.parse("content://com.mirinix.tillroll2.fileprovider/logs/debug_file.txt"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(debug.getExternalFilesDir(null), "debug_file.txt").length() > 0);
        debug.findViewById(R.id.btnSendPermission).performClick();
        // The report is plain text in lines of key, tab and value. It must give the connection
        // state, the external files path and both permission grants.
        String report = shadowOf(debug).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.contains("Internet\tONLINE\nWith SmartScan BackBone\tCONNECTED")
                && report.contains(debug.getExternalFilesDir(null).getPath()) && report.contains("Camera\tYES\nStorage\tNO"));
    }
}
