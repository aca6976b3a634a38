/*
 * Robolectric tests drive the receipt screens that start from the purchase-detail screen:
 * photographing receipts, scanning a receipt QR code, viewing a past trip's images, and deleting
 * trips that hold receipts. openHub writes a trip straight into the database through the manager
 * and opens the hub on it. From there each test clicks its way forward. next() builds every
 * following screen from the Intent its caller started, and back() hands the finished screen's
 * result to the caller. The fields manager and run are set only by openHub, so every test calls it
 * before reading them. Submitted XML and uploaded images are read back through AppHost.
 */
package com.mirinix.tillroll2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mirinix.AppHost;
import com.mirinix.tillroll2.PastShopRun.OCRPastShopRunActivity;
import com.mirinix.tillroll2.PastShopRun.OCRPastShopRunReceiptImageActivity;
import com.mirinix.tillroll2.Purchase.OCREnterPurchaseActivity;
import com.mirinix.tillroll2.PurchaseDetail.OCREnterPurchaseDetailActivity;
import com.mirinix.tillroll2.PurchaseDetail.Receipt.OCRPreviewReceiptActivity;
import com.mirinix.tillroll2.PurchaseDetail.Receipt.OCRReceiptCaptureActivity;
import com.mirinix.tillroll2.PurchaseDetail.Receipt.OCRReceiptQrCodeActivity;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.PurchaseDbData;
import com.mirinix.tillrolllib.DataModel.ReceiptDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;
import com.scandit.datacapture.barcode.data.Symbology;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The receipt jobs from the purchase-detail screen (JOBS.md 12-14, 18): photographing receipts,
 * scanning a receipt's QR code, and a past trip's receipt images.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptJobsTest {

    /**
     * Each test runs under this rule; the tests reach the app, its data folder and what the server
     * received only through AppHost's static members.
     */
    @Rule
    public AppHost host = new AppHost();

    /**
     * Null until openHub runs; openHub sets both again on each call, so they always describe the
     * latest trip created.
     */
    private ScanPlusManagerProtocol manager;
    private ShopRunDbData run;

    @Before
    public void setUp() throws Exception {
        // Files.delete throws NoSuchFileException when the file is absent, so this fails unless
        // the data folder holds termsAct.htm at this point.
        Files.delete(AppHost.data.resolve("termsAct.htm"));
        // Granted before any screen opens, so the capture screen finds the camera already allowed.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void photographedReceiptsAreSubmittedAsBonsAndUploadedOnWifi() throws Exception {
        OCREnterPurchaseDetailActivity detail = openDetail(openHub());
        detail.findViewById(R.id.rlChildReceipt).performClick();
        // The receipt row always leads to the QR screen first; "no QR code" finishes it, and only
        // after back() delivers that result does the detail screen start the capture screen.
        OCRReceiptQrCodeActivity qr = next(detail, OCRReceiptQrCodeActivity.class);
        qr.findViewById(R.id.btnNoQrCode).performClick();
        back(detail, qr);

        OCRReceiptCaptureActivity capture = next(detail, OCRReceiptCaptureActivity.class);
        // Runs for i = 1 and 2: each photo opens the preview with i receipts, and "more" returns
        // to the capture screen for the next one.
        for (int i = 1; i < 3; i++) {
            OCRPreviewReceiptActivity preview = photograph(capture, i);
            preview.findViewById(R.id.btnMore).performClick();
            back(capture, preview);
        }
        OCRPreviewReceiptActivity preview = photograph(capture, 3);
        // Steps back from the third page to the second, so the delete that follows removes a
        // middle receipt and the counter drops from 3 to 2.
        preview.findViewById(R.id.tvPrevious).performClick();
        preview.findViewById(R.id.llDelete).performClick();
        confirm();
        assertEquals("2", ((TextView) preview.findViewById(R.id.tvTotalReceipts)).getText().toString());
        preview.findViewById(R.id.btnDone).performClick();
        back(capture, preview);
        back(detail, capture);
        // The submit button is enabled only after the returned receipts are stored, so the
        // database query below sees them.
        AppHost.await(() -> detail.findViewById(R.id.btnSubmitPurchase).isEnabled());
        // Sorting both lists makes the comparison independent of database order and of the order
        // in which the folder lists its files.
        List<String> names = sorted(manager.getReceipts(run.getShopRunId()).stream().map(ReceiptDbData::getImageUuid));
        assertEquals(2, names.size());
        File pictures = AppHost.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Each stored receipt's image UUID is also the file name of its full-size image in the
        // pictures folder, and the deleted receipt left no file behind.
        assertEquals(names, sorted(Arrays.stream(pictures.list())));

        // Wi-Fi is set before submitting, so the image upload runs along with the trip.
        AppHost.network(ConnectivityManager.TYPE_WIFI);
        detail.findViewById(R.id.btnSubmitPurchase).performClick();
        AppHost.await(() -> manager.getPastShopRuns().size() == 1);
        String xml = AppHost.read("test123.xml");
        // Two Bon entries remain after the delete: photos 1 and 3 of the three taken.
        assertTrue(xml, xml.contains("<Bons Count=\"2\">"));
        for (String name : names) {
            assertTrue(xml, xml.contains("<Bon>" + name + "</Bon>"));
        }
        // Moves the main looper's clock 30 seconds forward, so any delayed upload work posted
        // there gets to run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Each full-size image is deleted once the server has it.
        AppHost.await(() -> pictures.list().length == 0);
        // The server received exactly the images that were stored, under the same names.
        assertEquals(names, sorted(received(".jpg").stream().map(file -> file.getFileName().toString())));
    }

    @Test
    public void scannedReceiptQrCodeReplacesThePhotosAndIsSubmitted() throws Exception {
        // The trip starts with two photographed receipts in the database, which the QR code is to
        // replace.
        OCREnterPurchaseDetailActivity detail = openDetail(openHub(photo("a.jpg"), photo("b.jpg")));
        detail.findViewById(R.id.rlChildReceipt).performClick();
        OCRReceiptQrCodeActivity qr = next(detail, OCRReceiptQrCodeActivity.class);
        AppHost.scan(qr, Symbology.QR, "RCPT;0815;12.34");
        back(detail, qr);
        // A single stored receipt means the two photos were removed when the QR receipt was saved.
        AppHost.await(() -> manager.getReceipts(run.getShopRunId()).size() == 1);

        // "No QR code" leads to the photo flow, which starts without the photos the code replaced.
        detail.findViewById(R.id.rlChildReceipt).performClick();
        qr = next(detail, OCRReceiptQrCodeActivity.class);
        qr.findViewById(R.id.btnNoQrCode).performClick();
        back(detail, qr);
        OCRReceiptCaptureActivity capture = next(detail, OCRReceiptCaptureActivity.class);
        // The capture screen gets the trip's current receipts in this extra, so it holds only the
        // QR receipt and none of the earlier photos.
        List<ReceiptDbData> handedOn = capture.getIntent().getParcelableArrayListExtra("list_scanned_receipts");
        assertEquals(1, handedOn.size());
        assertEquals("RCPT;0815;12.34", handedOn.get(0).getReceiptQRCode());
        // Leaving the capture screen without a photo keeps the QR receipt as the trip's only
        // receipt.
        capture.findViewById(R.id.llBack).performClick();
        back(detail, capture);

        detail.findViewById(R.id.btnSubmitPurchase).performClick();
        AppHost.await(() -> manager.getPastShopRuns().size() == 1);
        String xml = AppHost.read("test123.xml");
        assertTrue(xml, xml.contains("<ReceiptQRCode>RCPT;0815;12.34</ReceiptQRCode>"));
        // Matching "<Bon" excludes both the Bons element and any Bon entry.
        assertFalse(xml, xml.contains("<Bon"));
    }

    @Test
    public void pastTripShowsItsReceiptImages() throws Exception {
        OCREnterPurchaseActivity hub = openHub(photo("a.jpg"), photo("b.jpg"));
        // Submits the trip with its two photos, so it shows up among the past trips.
        openDetail(hub).findViewById(R.id.btnSubmitPurchase).performClick();
        AppHost.await(() -> manager.getPastShopRuns().size() == 1);

        hub.onBisherigeClicked();
        // 400 ms of main-looper time lets the hub start the past-trips screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        OCRPastShopRunActivity past = next(hub, OCRPastShopRunActivity.class);
        ListView trips = past.findViewById(R.id.lst_past_shop_price_header);
        AppHost.await(() -> trips.getAdapter() != null);
        // Opens the first past trip, which starts the receipt-image screen.
        trips.performItemClick(null, 0, 0);
        // The screen turns while its receipts load: the first one leaves no loading dialog behind.
        PausedExecutorService loading = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loading);
        ActivityController<OCRPastShopRunReceiptImageActivity> turning = Robolectric.buildActivity(
                OCRPastShopRunReceiptImageActivity.class, shadowOf(past).getNextStartedActivity()).setup();
        // The latest dialog here belongs to the first instance, before it is recreated.
        Dialog firstLoading = ShadowDialog.getLatestDialog();
        OCRPastShopRunReceiptImageActivity images = turning.recreate().get();
        // The destroyed instance must have dismissed its own loading dialog.
        assertFalse(firstLoading.isShowing());
        // The default executor comes back before the held tasks run, so any task they start runs
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loading.runAll();
        TextView counter = images.findViewById(R.id.txt_past_shop_image_count);
        // "1/2" is the first of the trip's two images.
        AppHost.await(() -> counter.getText().toString().equals("1/2"));
        images.findViewById(R.id.ll_past_shop_image_next).performClick();
        ViewPager pager = images.findViewById(R.id.view_pager_past_shop_recipt_images);
        assertEquals(1, pager.getCurrentItem());
        ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, 1);
        // Width 30 is the width of the bitmap that photo() stores for each receipt.
        assertEquals(30, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
    }

    /**
     * The preview, opened with an empty receipt list or a null one, shows no receipt and deletes
     * none; turned while loading, it leaves no loading dialog behind.
     */
    @Test
    public void previewWithoutReceiptsShowsAndDeletesNone() throws Exception {
        // Holds the preview's loading tasks until both screens below have been built.
        PausedExecutorService loading = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loading);
        // An empty, non-null receipt list, as against the null list used for the second screen.
        Intent empty = new Intent(AppHost.app, OCRPreviewReceiptActivity.class).putParcelableArrayListExtra("list_scanned_receipts", new ArrayList<>());
        ActivityController<OCRPreviewReceiptActivity> turning = Robolectric.buildActivity(OCRPreviewReceiptActivity.class, empty).setup();
        Dialog firstLoading = ShadowDialog.getLatestDialog();
        OCRPreviewReceiptActivity preview = turning.recreate().get();
        assertFalse(firstLoading.isShowing());
        // new Intent(empty) copies the extras, and the copy's list is then replaced by null.
        OCRPreviewReceiptActivity withoutList = Robolectric.buildActivity(OCRPreviewReceiptActivity.class,
                new Intent(empty).putParcelableArrayListExtra("list_scanned_receipts", null)).setup().get();
        loading.runAll();
        // Runs the results that the released tasks posted to the main thread.
        shadowOf(getMainLooper()).idle();
        // Both screens must show a count of 0 and stay open after a confirmed delete.
        for (OCRPreviewReceiptActivity screen : Arrays.asList(preview, withoutList)) {
            assertEquals("0", ((TextView) screen.findViewById(R.id.tvTotalReceipts)).getText().toString());
            screen.findViewById(R.id.llDelete).performClick();
            confirm();
            assertFalse(screen.isFinishing());
        }
    }

    /** S8: a QR receipt names no image file, so deleting its trip leaves the image folders alone. */
    @Test
    public void deletingATripWithAQrReceiptKeepsTheImageFolder() throws Exception {
        // A receipt with a QR code and no image UUID or path, stored as already transmitted.
        ReceiptDbData qrReceipt = new ReceiptDbData();
        qrReceipt.setCreatedAt("" + System.currentTimeMillis());
        qrReceipt.setTransmittedAt(qrReceipt.getCreatedAt());
        qrReceipt.setReceiptQRCode("RCPT;0815;12.34");
        OCREnterPurchaseActivity hub = openHub(qrReceipt);
        OCREnterPurchaseDetailActivity detail = openDetail(hub);
        File pictures = AppHost.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The folder is empty because this trip's only receipt has no image file.
        assertEquals(0, pictures.list().length);

        // Deleting from the detail screen, then from the hub, must each leave the pictures folder
        // in place.
        detail.findViewById(R.id.llDelete).performClick();
        confirm();
        assertTrue(pictures.exists());
        hub.findViewById(R.id.llDelete).performClick();
        confirm();
        assertTrue(pictures.exists());
    }

    /** A photographed receipt as the capture screen returns it, with its image in the database. */
    private static ReceiptDbData photo(String name) {
        ReceiptDbData receipt = new ReceiptDbData();
        // Each of these receipts gets the current standard date as its creation time.
        receipt.setCreatedAt(TillRollUtils.getStandardDate());
        // The same name serves as UUID and full-size path; the submit test compares stored UUIDs
        // with the folder's file names.
        receipt.setImageUuid(name);
        receipt.setFullSizeImagePath(name);
        receipt.setForced("1");
        // Stores a 30 by 40 bitmap in the receipt's data; the past-trip test checks the width of
        // 30 on the image shown.
        receipt.setData(TillRollUtils.formImageString(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)));
        return receipt;
    }

    /**
     * Activates, then leaves an open trip as the hub's pickers leave it (Anna, Fresh Market, in
     * store, 12.34) with one scanned product, fresh produce skipped and these receipts, and opens
     * the hub on it.
     */
    private OCREnterPurchaseActivity openHub(ReceiptDbData... receipts) throws Exception {
        // AppHost.activate returns the Intent that opens the hub, which is used as-is at the end.
        Intent hub = AppHost.activate();
        manager = ScanPlusManager.getInstance(AppHost.app, null);
        run = new ShopRunDbData();
        // A random ID gives each call its own trip; the products and receipts below are tied to
        // it.
        run.setShopRunId(UUID.randomUUID().toString());
        run.setCreatedAt(TillRollUtils.getStandardDate());
        run.setPersonId("101");
        run.setShopId("FRESH_MARKET");
        run.setPurchaseType("Geschäft");
        run.setTotalAmount(new BigDecimal("12.34"));
        run.setIsFreshProductSkipped(1);
        manager.createShopRun(run);
        PurchaseDbData product = new PurchaseDbData();
        product.setShopRunId(run.getShopRunId());
        product.setCreatedAt(run.getCreatedAt());
        product.setScanCode("4001234567890");
        product.setBarcodeType("EAN13");
        product.setTitle("Milk");
        product.setQuantity(1);
        // One product, so the trip has scanned content besides its receipts.
        manager.createPurchases(new ArrayList<>(Arrays.asList(product)));
        // Sets the trip ID on the caller's own receipt objects, so those objects change.
        for (ReceiptDbData receipt : receipts) {
            receipt.setShopRunId(run.getShopRunId());
        }
        // With no receipts passed, an empty list is stored.
        manager.createReceipts(new ArrayList<>(Arrays.asList(receipts)));
        OCREnterPurchaseActivity screen = Robolectric.buildActivity(OCREnterPurchaseActivity.class, hub).setup().get();
        // Returns only once the hub has loaded the trip and enabled its next step.
        AppHost.await(() -> screen.findViewById(R.id.btnNextStep).isEnabled());
        return screen;
    }

    private static OCREnterPurchaseDetailActivity openDetail(OCREnterPurchaseActivity hub) throws Exception {
        hub.findViewById(R.id.btnNextStep).performClick();
        OCREnterPurchaseDetailActivity detail = next(hub, OCREnterPurchaseDetailActivity.class);
        // Returns only once the detail screen has set tvDelete selected, so callers act on the
        // screen after that state is set.
        AppHost.await(() -> detail.findViewById(R.id.tvDelete).isSelected());
        return detail;
    }

    /** Takes the count-th photo; the capture then shows all its photos in the preview. */
    private static OCRPreviewReceiptActivity photograph(OCRReceiptCaptureActivity capture, int count) throws Exception {
        capture.findViewById(R.id.btnCapture).performClick();
        // Peeks without consuming the started Intent, so next() can still take it.
        AppHost.await(() -> shadowOf(capture).peekNextStartedActivity() != null);
        OCRPreviewReceiptActivity preview = next(capture, OCRPreviewReceiptActivity.class);
        TextView total = preview.findViewById(R.id.tvTotalReceipts);
        // The count is checked before returning, so the caller's count must match the photos taken
        // so far.
        AppHost.await(() -> total.getText().toString().equals(String.valueOf(count)));
        return preview;
    }

    /** Starts the screen that the caller asked for, from the very Intent it built. */
    private static <T extends Activity> T next(Activity caller, Class<T> type) {
        // Takes the started Intent off the caller's queue, so each Intent can be opened only once.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the caller's own Intent object, with no parcel copy made.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen has finished; its result goes back to the screen that started it. */
    private static void back(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        // Robolectric matches the result to the original request by that request's Intent, which
        // is the screen's own Intent.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the click posts to the main thread before the caller asserts
        // anything.
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> sorted(Stream<String> names) {
        return names.sorted().collect(Collectors.toList());
    }

    private static List<Path> received(String suffix) {
        try {
            return AppHost.received(suffix);
        } catch (Exception e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }
}
