/*
 * Runs the library's network jobs against a local server that the AppHost rule starts and whose
 * data files the tests edit, with the test itself as the ScanPlusManagerDelegate. Each callback
 * stores its argument in a field. Each test starts a job and polls with AppHost.await until that
 * field is set. Where a session is involved, it also waits until TillRollPreference's com id or
 * receipt com id is empty again, which marks the session's end. Before each test the manager is
 * bound to this delegate and activated. shopsDidUpdate chains submitOutstandingShopRuns, so each
 * answered shop sync also tries the stored runs.
 */
package com.mirinix.tillrolllib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.mirinix.AppHost;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.PurchaseDbData;
import com.mirinix.tillrolllib.DataModel.ReceiptDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * The library's network jobs against the stand-in server (stubs/server), started here on a free loopback
 * port with a copy of its data. The test is the host: it is the delegate, and it asks for outstanding
 * runs when the shops have been updated, as the app's purchase screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest implements ScanPlusManagerDelegate {

    /**
     * Supplies the application, the server with its data and received folders, and the helpers
     * that replace data, switch the network type and wait on conditions.
     */
    @Rule
    public AppHost host = new AppHost();

    private Application app;
    private ScanPlusManagerProtocol manager;

    /**
     * Set by shopsDidUpdate: null when a sync's shops did not parse, a list after a good sync.
     */
    private List<ShopDbData> shops;
    /**
     * True once any shops answer has arrived, even a null one, which lets a test tell an answered
     * sync from one still retrying.
     */
    private boolean shopsAnswered;
    /**
     * Boxed or reference types, so null means the matching callback has not come yet; tests reset
     * them to null before awaiting a second answer.
     */
    private ShopRunDbData submitted;
    private String failure;
    private Boolean termsSent;
    private Boolean tokenSent;
    private Integer surveyCount;
    private String productName;

    @Before
    public void startServer() throws Exception {
        app = AppHost.app;
        manager = ScanPlusManager.getInstance(app, this);
        // Every test starts from an activated household, whose id 1234 the assertions on sent data
        // and survey URLs expect.
        assertTrue(manager.activate(AppHost.ACTIVATION_CODE));
    }

    @Test
    public void doRegisterFillsTheDatabaseAndWritesTheHtmlFiles() throws Exception {
        register();
        // The callback list and the stored shops have the same size, so what the delegate gets is
        // what was saved.
        assertEquals(5, shops.size());
        assertEquals(5, manager.getShops().size());
        assertEquals("WM", manager.getShopPrefixFromDb("WEEKLY_MARKET"));
        assertEquals(2, manager.getHouseHoldMembers("List_Kaeufer").size());
        assertEquals("Beliefert (online bestellt)", manager.getOrderTypes().get(1).getText());
        assertEquals(AppHost.server.getBaseUrl() + "/survey/1234", manager.getSurveyCounterApi().getValue());
        assertEquals(3, manager.getFaq().size());
        assertEquals(6, manager.getNoScanArticles().size());
        assertEquals(3, manager.getAllQuestions(app, "40123455", "").size());
        File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The filter counts only .htm names in the downloads folder, so other downloaded files do
        // not change the expected 19.
        assertEquals(19, downloads.list((folder, name) -> name.endsWith(".htm")).length);
        assertTrue(manager.isTermAndConditionUpdated());
    }

    @Test
    public void householdAndShopsFilesThatDoNotParseEndTheSyncLikeFailedDownloads() throws Exception {
        // An unescaped & makes hh.raw not well-formed XML. The sync still answers with five shops,
        // so a bad household file does not lose the shops.
        AppHost.replace("hh.raw", ">Ben<", ">Ben & Co<");
        register();
        assertEquals(5, shops.size());

        AppHost.replace("shops.shp", ">Fresh Market<", ">Fresh & Co<");
        // Reset so the await below sees this second sync's answer and not the first one's.
        shopsAnswered = false;
        manager.doRegister();
        // Waits for the answer and for the session to close; the null list shows that a shops file
        // that fails to parse is answered like a failed download.
        AppHost.await(() -> shopsAnswered && TillRollPreference.getComId().isEmpty());
        assertNull(shops);
    }

    @Test
    public void anIncompleteShopsFileIsFetchedAgainInTheOpenSession() throws Exception {
        // Removing the closing root tag truncates the file; replace returns the original text,
        // which is kept to restore it later.
        String whole = AppHost.replace("shops.shp", "</Gfk>", "");
        manager.doRegister();
        // Each reply is noted in the app's log; by the third one the first retry has had its answer.
        AppHost.await(() -> shopsAnswered || shopsReplies() >= 3);
        // No answer after three replies while the com id is still set means the session stays open
        // and keeps fetching the file.
        assertFalse(shopsAnswered);
        assertNotEquals("", TillRollPreference.getComId());

        // Writing the whole file back lets a later fetch in the same open session parse, and the
        // sync then answers with five shops.
        Files.write(AppHost.data.resolve("shops.shp"), whole.getBytes("UTF-8"));
        AppHost.await(() -> shops != null && TillRollPreference.getComId().isEmpty());
        assertEquals(5, shops.size());
    }

    @Test
    public void submitShopRunSendsTheXmlAndLaterTheFullSizeReceiptOnWifi() throws Exception {
        ShopRunDbData run = shopRun("run-1", "receipt-1.jpg");
        manager.submitShopRun(run, true);
        // Waits for shopRunDidSubmit and for the data session to close before checking what the
        // server received.
        AppHost.await(() -> submitted != null && TillRollPreference.getComId().isEmpty());
        assertTrue(AppHost.read("test123.xml").contains("<ScanCode>4001234567890</ScanCode>"));
        assertNotEquals("", DbManager.getShopRun("run-1").getTransmittedAt());

        // With Wi-Fi reported and the main looper advanced by 30 seconds, work posted within that
        // time runs, and the full-size receipt upload follows.
        AppHost.network(ConnectivityManager.TYPE_WIFI);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        awaitFullSizeSent("receipt-1.jpg");
        assertEquals("receipt image", AppHost.read("receipt-1.jpg"));
    }

    @Test
    public void aRunSubmittedWhileTheServerIsDownIsSentOnceItIsUp() throws Exception {
        // With the server stopped, the submit ends in shopRunDidFail, and the run stays stored and
        // untransmitted.
        AppHost.server.stop();
        manager.submitShopRun(shopRun("run-2", null), true);
        AppHost.await(() -> failure != null);
        // Its DoConnect fails too; the backbone state shows when that answer is in.
        TillRollPreference.setInitialBackboneConnectionState(true);
        // Setting the state to true and waiting for false is how the test knows this pass's
        // connection attempt has answered.
        manager.submitOutstandingShopRuns();
        AppHost.await(() -> !manager.getInitialBackboneConnectionState());

        // The new server uses the same port and folders, so the URLs the library already stored
        // reach it again.
        AppHost.server = new StandInServer(AppHost.server.getPort(), AppHost.data, AppHost.received);
        // This pass finds run-2 still untransmitted and sends it; the await ends when its
        // transmittedAt is filled.
        manager.submitOutstandingShopRuns();
        AppHost.await(() -> !DbManager.getShopRun("run-2").getTransmittedAt().isEmpty());
        assertTrue(AppHost.read("test123.xml").contains("<ShopID>FRESH_MARKET</ShopID>"));
    }

    @Test
    public void aFullSizeReceiptHeldUpByTheServerGoesInItsOwnSessionAfterDoRegister() throws Exception {
        AppHost.server.stop();
        AppHost.network(ConnectivityManager.TYPE_WIFI);
        // The run is only stored, not submitted, and its picture waits in the pictures folder for
        // a pass on Wi-Fi.
        shopRun("run-3", "receipt-3.jpg");
        TillRollPreference.setInitialBackboneConnectionState(true);
        manager.submitOutstandingShopRuns();
        AppHost.await(() -> !manager.getInitialBackboneConnectionState());

        // After doRegister the pass starts while the data session is still open; it needs a receipt session.
        AppHost.server = new StandInServer(AppHost.server.getPort(), AppHost.data, AppHost.received);
        // register's shopsDidUpdate submits the outstanding runs, and the held-up picture then
        // goes in a receipt session of its own.
        register();
        awaitFullSizeSent("receipt-3.jpg");
        assertEquals("receipt image", AppHost.read("receipt-3.jpg"));
    }

    @Test
    public void aFullSizePassThatLosesWifiEndsAndTheNextPassSendsTheRest() throws Exception {
        // Two stored runs, each with one picture, give the pass two uploads to make.
        shopRun("run-4", "receipt-4.jpg");
        shopRun("run-5", "receipt-5.jpg");
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        AppHost.network(ConnectivityManager.TYPE_WIFI);
        manager.submitFullSizeReceipts();
        // The first upload is under way; the second meets the mobile network.
        AppHost.network(ConnectivityManager.TYPE_MOBILE);
        // Exactly one picture left means the first upload finished and the second was not sent on
        // the mobile network, so its file stays on disk.
        AppHost.await(() -> pictures.list((folder, name) -> name.startsWith("receipt-")).length == 1);

        AppHost.network(ConnectivityManager.TYPE_WIFI);
        manager.submitFullSizeReceipts();
        // Done when both pictures are deleted and the receipt session has closed.
        AppHost.await(() -> pictures.list((folder, name) -> name.startsWith("receipt-")).length == 0
                && TillRollPreference.getReceiptComId().isEmpty());
    }

    @Test
    public void submitTermsReachesSendBinary() throws Exception {
        manager.submitTerms("I agree to take part.");
        AppHost.await(() -> termsSent != null && TillRollPreference.getComId().isEmpty());
        assertTrue(termsSent);
        // The first received file ending in .xml.bin carries the opt-in, with the household id and
        // the terms text inside CDATA.
        String optIn = new String(Files.readAllBytes(AppHost.received(".xml.bin").get(0)), "UTF-8");
        assertTrue(optIn.contains("<hhid>1234</hhid>") && optIn.contains("<![CDATA[I agree to take part.]]>"));
    }

    @Test
    public void getProductNameAsksBarcooThenTheArticleApiThatHhRawNames() throws Exception {
        // This lookup runs before any register and is still answered.
        manager.getProductName("40123455", "EAN", "FM", "ean8");
        AppHost.await(() -> productName != null);
        assertEquals("Butter 250 g", productName);

        register();
        // Reset so the await waits for the second lookup's answer, which needs the article API
        // that register has loaded.
        productName = null;
        manager.getProductName("2012345000007", "EAN", "FM", "ean13");
        AppHost.await(() -> productName != null);
        assertEquals("Cheese from the counter", productName);
    }

    @Test
    public void surveyCountAndPushTokenReachTheirEndpoints() throws Exception {
        register();
        // The counter URL is the one register stored, so the count comes from the same server.
        manager.getSurveyCount(manager.getSurveyCounterApi().getValue());
        manager.postUpdateFCMToken("token-1");
        AppHost.await(() -> surveyCount != null && tokenSent != null);
        assertEquals(2, (int) surveyCount);
        assertTrue(tokenSent);
        assertEquals("token-1", AppHost.read("push-token.txt"));
    }

    @Test
    public void aSurveyCountThatFailsAnswersNoOpenSurveys() throws Exception {
        // The URL is built before the server stops, in the same form register stores it.
        String counter = AppHost.server.getBaseUrl() + "/survey/1234";
        AppHost.server.stop();
        manager.getSurveyCount(counter);
        AppHost.await(() -> surveyCount != null);
        // A failed request is answered as zero open surveys, not left without a callback.
        assertEquals(0, (int) surveyCount);
        // The survey failure does not reach scannedProductInfo, so productName stays null.
        assertNull(productName);
    }

    @Test
    public void withoutExternalStorageTheLogIsSkippedAndThePushTokenStillGoes() throws Exception {
        // Robolectric's storage that isn't there: getExternalFilesDir gives null, as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        // The token post must still report success when the log cannot be written.
        manager.postUpdateFCMToken("token-2");
        AppHost.await(() -> tokenSent != null);
        assertTrue(tokenSent);
    }

    /** doRegister, up to the end of its session. */
    private void register() throws InterruptedException {
        manager.doRegister();
        // Waits for a shops answer with a list and for the com id to be cleared, so the whole
        // doRegister session has ended.
        AppHost.await(() -> shops != null && TillRollPreference.getComId().isEmpty());
    }

    /**
     * A stored run at Fresh Market with one purchase, and with a receipt whose full-size image is in the
     * app's pictures folder when imageName is given.
     */
    private ShopRunDbData shopRun(String id, String imageName) throws Exception {
        ShopRunDbData run = new ShopRunDbData();
        run.setShopRunId(id);
        run.setCreatedAt(TillRollUtils.getStandardDate());
        run.setShopId("FRESH_MARKET");
        run.setPersonId("101");
        // The purchase type here is a text value, unlike the "1" used in LibraryDataTest.
        run.setPurchaseType("Geschäft");
        run.setTotalAmount(new BigDecimal("12.34"));
        manager.createShopRun(run);
        PurchaseDbData purchase = new PurchaseDbData();
        purchase.setShopRunId(id);
        purchase.setScanCode("4001234567890");
        purchase.setCreatedAt(run.getCreatedAt());
        purchase.setQuantity(1);
        purchase.setPrice(new BigDecimal("1.19"));
        manager.createPurchases(new ArrayList<>(Collections.singletonList(purchase)));
        if (imageName != null) {
            // The picture's content is the text the upload tests compare with what the server
            // received.
            Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageName).toPath(), "receipt image".getBytes());
            ReceiptDbData receipt = new ReceiptDbData();
            receipt.setShopRunId(id);
            receipt.setCreatedAt(run.getCreatedAt());
            receipt.setImageUuid(imageName);
            // The image uuid and the full-size path are both the bare file name, resolved in the
            // pictures folder.
            receipt.setFullSizeImagePath(imageName);
            manager.createReceipts(new ArrayList<>(Collections.singletonList(receipt)));
        }
        return run;
    }

    /** How many shops.shp replies the app's log (debug_file.txt) holds. */
    private int shopsReplies() {
        try {
            String log = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "debug_file.txt").toPath()), "UTF-8");
            // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
            // the match count even when the log ends with a match. Two matches give three pieces,
            // so 2.
            return log.split("name=shops.shp", -1).length - 1;
        } catch (IOException e) {
            // A missing or unreadable log counts as no replies.
            return 0;
        }
    }

    /** Until the upload has deleted the picture and closed the receipt session. */
    private void awaitFullSizeSent(String imageName) throws InterruptedException {
        File picture = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageName);
        AppHost.await(() -> !picture.exists() && TillRollPreference.getReceiptComId().isEmpty());
    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManager, int errorCode, List<ShopDbData> shopData) {
        shops = shopData;
        shopsAnswered = true;
        // Runs after every shops answer, including a null one, so outstanding runs are tried after
        // each sync, failed or not.
        scanPlusManager.submitOutstandingShopRuns();
    }

    /**
     * The member, register-outcome and failure-reason callbacks below are left empty because no
     * test checks them.
     */
    @Override
    public void householdMembersDidUpdate(ScanPlusManagerProtocol scanPlusManager, List<HouseHoldMemberDbData> householdMembers) {
    }

    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol scanPlusManager) {
    }

    @Override
    public void managerDidRegisterFail(ScanPlusManagerProtocol scanPlusManager, String reason) {
    }

    @Override
    public void termsCallback(ScanPlusManagerProtocol scanPlusManager, boolean isTermsAccept, String errorMsg) {
        termsSent = isTermsAccept;
    }

    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol scanPlusManager, boolean isFcmUpdateSuccess, String errorMsg) {
        tokenSent = isFcmUpdateSuccess;
    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol scanPlusManager, int count) {
        surveyCount = count;
    }

    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol scanPlusManager, String title, String scanCode, String symbology, String rawSymbology) {
        productName = title;
    }

    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManager, ShopRunDbData shopRun) {
        submitted = shopRun;
    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManager, String reason) {
        // A non-null reason is what tests await to know a submit failed.
        failure = reason;
    }
}
