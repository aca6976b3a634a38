/*
 * Robolectric tests run whole shopping trips through the app's screens against a local test
 * server: the hub's pickers, barcode scanning with amounts or prices, usage questions, fresh
 * produce, receipts, and submitting, deleting or resending trips. Each screen is built from the
 * Intent its caller started, after a parcel round trip, and is registered in the static screens
 * map. opened() pauses the caller through that map, and back() resumes it. settle() follows every
 * step: it waits until AsyncTask's serial executor reaches a marker task and no progress dialog is
 * showing. result() hands a finished screen's result, parcelled too, back to its caller. Submitted
 * trips are checked as XML with regular expressions through has().
 */
package com.mirinix.tillroll2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirinix.AppHost;
import com.mirinix.tillroll2.Purchase.OCREnterPurchaseActivity;
import com.mirinix.tillroll2.Purchase.OCREnterTotalPriceActivity;
import com.mirinix.tillroll2.Purchase.OCRSelectHouseholdMemberActivity;
import com.mirinix.tillroll2.Purchase.OCRStorePickerActivity;
import com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.OCRDirectScannedProductAmountPriceDetailActivity;
import com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.OCRDirectScannedProductsListActivity;
import com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.OCREnterScanAmountActivity;
import com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.OCRScanBarcodeActivity;
import com.mirinix.tillroll2.PurchaseDetail.FreshProduct.OCREnterFreshProduceActivity;
import com.mirinix.tillroll2.PurchaseDetail.FreshProduct.OCRProduceCategoryPickerActivity;
import com.mirinix.tillroll2.PurchaseDetail.OCREnterPurchaseDetailActivity;
import com.mirinix.tillroll2.PurchaseDetail.OCRNoScanPurchaseActivity;
import com.mirinix.tillroll2.PurchaseDetail.Receipt.OCRPreviewReceiptActivity;
import com.mirinix.tillroll2.PurchaseDetail.Receipt.OCRReceiptCaptureActivity;
import com.mirinix.tillroll2.PurchaseDetail.Receipt.OCRReceiptQrCodeActivity;
import com.mirinix.tillroll2.Usage.OCRUsageActivity;
import com.mirinix.tillroll2.UserOnBoarding.OCRActivationActivity;
import com.mirinix.tillrolllib.DataModel.PurchaseDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.scandit.datacapture.barcode.data.Symbology;
import com.scandit.datacapture.core.source.Camera;
import com.scandit.datacapture.core.source.TorchState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * Shopping trips run from the hub through the app's own screens against the stand-in server
 * (JOBS.md 8-11, 14-16): recording a trip, scanning products, usage questions, fresh produce,
 * submitting and deleting, trips sent later, and stores without scanning. Screens are opened from
 * the very intents the app builds, parcelled as a device would, and paused while another is on top.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    /**
     * Each test runs under this rule; the tests reach the app, its data folder, the server and its
     * received files through AppHost's static members.
     */
    @Rule
    public AppHost host = new AppHost();

    /** The screens that are open, by their activity. */
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // The map is static, so without this it would still hold the activities of earlier tests.
        screens.clear();
        // Files.delete throws NoSuchFileException when the file is absent, so this fails unless
        // termsAct.htm exists at this point.
        Files.delete(AppHost.data.resolve("termsAct.htm"));
    }

    @Test
    public void recordTripOnTheHub() throws Exception {
        // A store whose umlaut sorts differently spelt out ("oez") than without its accent ("oz").
        AppHost.replace("shops.shp", "<Shops>", "<Shops><Shop><ShopDisplayName>Öz Market</ShopDisplayName><ShopOutputName>OEZ</ShopOutputName>"
                + "<ShopPrefix>OZ</ShopPrefix><ShopType>Scan</ShopType><ShopCategory>Normal</ShopCategory><Barcodes/></Shop>");
        // Opens the hub on the activated app.
        OCREnterPurchaseActivity hub = hub(AppHost.activate());
        TextView next = hub.findViewById(R.id.btnNextStep);

        // Member row 1; the hub later shows that member's name.
        pickMember(hub, 1);
        OCRStorePickerActivity picker = open(hub, R.id.rlStore, OCRStorePickerActivity.class);
        ExpandableListView stores = picker.findViewById(R.id.lstVwStores);
        assertEquals(Arrays.asList("City Pharmacy", "Corner Discount", "Fresh Market", "Online Grocer", "Öz Market", "Weekly Market"),
                names(stores, 0));
        assertEquals(Arrays.asList("Online Grocer"), names(stores, 1));
        assertEquals(Arrays.asList("City Pharmacy", "Weekly Market"), names(stores, 2));
        ((TextView) picker.findViewById(R.id.edtStoreSelect)).setText("fre");
        assertEquals(Arrays.asList("Fresh Market"), names(stores, 0));
        pickStore(hub, picker, "Fresh Market", 1);
        // Member and store alone leave the next step disabled; the total is still missing.
        assertFalse(next.isEnabled());

        OCREnterTotalPriceActivity price = open(hub, R.id.rlAmount, OCREnterTotalPriceActivity.class);
        ((TextView) price.findViewById(R.id.editTxtGesamtbetragPrice)).setText("000");
        price.findViewById(R.id.btn_GesamtbetragPrice).performClick();
        assertEquals(price.getString(R.string.errorInvalidPrice), ShadowToast.getTextOfLatestToast());
        assertFalse(price.isFinishing());
        ((TextView) price.findViewById(R.id.editTxtGesamtbetragPrice)).setText("2349");
        price.findViewById(R.id.btn_GesamtbetragPrice).performClick();
        result(hub, price);
        assertEquals("Ben", text(hub, R.id.tvKaufer));
        assertEquals("Fresh Market", text(hub, R.id.tvStore));
        assertEquals("23,49 €", text(hub, R.id.tvPrice));

        // Reopened, the picker goes straight to the order types; changing only that keeps the store's prefix.
        picker = open(hub, R.id.rlStore, OCRStorePickerActivity.class);
        ((LinearLayout) picker.findViewById(R.id.llOrderTypes)).getChildAt(2).performClick();
        // The result still carries the prefix of the store picked earlier, though only the order
        // type changed.
        assertEquals("FM", shadowOf(picker).getResultIntent().getStringExtra("shop_prefix"));
        result(hub, picker);
        next.performClick();
        // The next step starts the detail screen with the prefix and the barcode types the store
        // allows.
        Intent detail = shadowOf(hub).getNextStartedActivity();
        assertEquals(OCREnterPurchaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("FM", detail.getStringExtra("shop_prefix"));
        assertEquals(Arrays.asList("ean13", "ean8", "upca", "inst13"), detail.getStringArrayListExtra("list_allowed_barcodes"));

        // The trip is kept: the next start restores it, with the order type that was picked.
        hub = restart();
        assertEquals("23,49 €", text(hub, R.id.tvPrice));
        picker = open(hub, R.id.rlStore, OCRStorePickerActivity.class);
        // Row 2 of the order types is checked, the row picked before the restart.
        assertTrue(((RadioButton) ((LinearLayout) picker.findViewById(R.id.llOrderTypes)).getChildAt(2)
                .findViewById(R.id.rdBtnItem)).isChecked());
    }

    @Test
    public void storePickerWithoutStoresTakesATapOnItsSearchField() throws Exception {
        OCREnterPurchaseActivity hub = hub(AppHost.activate());
        pickMember(hub, 0);
        // The next stores file lists none; the open trip comes back all the same.
        Files.write(AppHost.data.resolve("shops.shp"), "<Gfk Type=\"shops\" Version=\"1\"><Shops></Shops></Gfk>".getBytes("UTF-8"));
        OCRStorePickerActivity picker = open(restart(), R.id.rlStore, OCRStorePickerActivity.class);
        // Even with no stores listed, a tap on the search field makes the list visible.
        picker.findViewById(R.id.edtStoreSelect).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.lstVwStores).getVisibility());
    }

    @Test
    public void pickersTurnedWhileLoadingLeaveNoDialogBehind() throws Exception {
        OCREnterPurchaseActivity hub = hub(AppHost.activate());
        for (int row : new int[] {R.id.rlHousehold, R.id.rlStore}) {
            // The picker's list loads after a task that is held until the device has been turned.
            CountDownLatch hold = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
            hub.findViewById(row).performClick();
            // The picker gets a parcelled copy of the hub's Intent, as it would on a device.
            Intent intent = parcelled(shadowOf(hub).getNextStartedActivity());
            ActivityController<?> picker = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            picker.recreate();
            // The state is read before the release and asserted only after settle(), so the
            // executor is freed even when the check fails.
            boolean left = loading.isShowing();
            hold.countDown();
            settle();
            assertFalse(left);
        }
    }

    @Test
    public void scanProductsWithNamesAndAmounts() throws Exception {
        // The store's own (in-store) codes carry no prefix here.
        AppHost.replace("shops.shp", "<ShopPrefix>FM</ShopPrefix>", "<ShopPrefix>NO PREFIX</ShopPrefix>");
        OCREnterPurchaseDetailActivity detail = detail(hub(AppHost.activate()), "Fresh Market");
        OCRScanBarcodeActivity scanner = open(detail, R.id.rlChildBarcodeScan, OCRScanBarcodeActivity.class);
        scan(scanner, "4009876543210");
        assertEquals("Rye bread 500 g", text(scanner, R.id.tvScannedItem));
        // Four scans, with the bread code twice, make three rows: the repeated code is counted as
        // one row with amount 2.
        scan(scanner, "036000291452");
        scan(scanner, "2012345000007");
        scan(scanner, "4009876543210");
        OCREnterScanAmountActivity amounts = open(scanner, R.id.btnBarcodeScanned, OCREnterScanAmountActivity.class);
        assertEquals(Arrays.asList("Rye bread 500 g 2", "Paper tissues 10 pack 1", "Unknown product 2012345000007 1"),
                rows(amounts.findViewById(R.id.LlItems), R.id.tvItemName, R.id.edtQty));
        ((LinearLayout) amounts.findViewById(R.id.LlItems)).getChildAt(1).findViewById(R.id.btnPlus).performClick();
        amounts.findViewById(R.id.btnDone).performClick();
        result(scanner, amounts);
        result(detail, scanner);
        assertEquals("Barcodes (5 scanned)", text(detail, R.id.tvBarcodeScan));
        // The in-store code was looked up without the "NO PREFIX" marker.
        String lookup = log().stream().filter(line -> line.contains("/articles/?") && line.contains("2012345000007")).findFirst().get();
        assertFalse(lookup, lookup.contains("prefix"));
    }

    @Test
    public void scanProductsWithPricesNamedByBarcoo() throws Exception {
        // Removes the article-text API variable and turns price collection on in hh.raw, so a scan
        // opens a price screen.
        AppHost.replace("hh.raw", "<Variable Name=\"Articletexts Api\" Value=\"${base}/articles\"/>", "");
        AppHost.replace("hh.raw", "<Variable Name=\"Collect article prices\" Value=\"false\"/>", "<Variable Name=\"Collect article prices\" Value=\"true\"/>");
        OCREnterPurchaseDetailActivity detail = detail(hub(AppHost.activate()), "Fresh Market");
        OCRScanBarcodeActivity scanner = scanTwoPricedProducts(detail);
        // The store's cheese counter code has usage questions, which come instead of its price.
        scan(scanner, "2012345000007");
        assertEquals(OCRUsageActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());

        OCRDirectScannedProductsListActivity list = open(scanner, R.id.btnBarcodeScanned, OCRDirectScannedProductsListActivity.class);
        LinearLayout rows = list.findViewById(R.id.LlItemsBulgeria);
        // The third row has no price yet, so its price text is empty and the row ends in a space.
        assertEquals(Arrays.asList("Rye bread 500 g 2,49 €", "Paper tissues 10 pack 1,00 €", "Unknown product 2012345000007 "),
                rows(rows, R.id.txt_vw_item_name_bulgaria, R.id.tvPrice_bulgaria));
        // Delete mode goes through every row, the unpriced one too.
        list.findViewById(R.id.llDelete).performClick();
        list.findViewById(R.id.llDelete).performClick();
        // Opens the price screen from the unpriced third row.
        OCRDirectScannedProductAmountPriceDetailActivity edit = open(list, rows.getChildAt(2), OCRDirectScannedProductAmountPriceDetailActivity.class);
        ((TextView) edit.findViewById(R.id.edt_txt_enter_product_unit_price_bulgaria)).setText("119");
        edit.findViewById(R.id.rlOption2).performClick();
        edit.findViewById(R.id.btnPlus_bulgeria).performClick();
        edit.findViewById(R.id.btnDone_bulgaria).performClick();
        result(list, edit);
        assertEquals("Unknown product 2012345000007 2,38 €", rows(rows, R.id.txt_vw_item_name_bulgaria, R.id.tvPrice_bulgaria).get(2));
        assertEquals("5,87 €", text(list, R.id.sumProductsBulgaria));
        list.findViewById(R.id.btnDone_items_bulgaria).performClick();
        result(scanner, list);
        result(detail, scanner);
        // One bread, one tissues and two of the in-store product make 4 scanned.
        assertEquals("Barcodes (4 scanned)", text(detail, R.id.tvBarcodeScan));
        // Barcoo searched the in-store code among the store's own articles.
        String lookup = log().stream().filter(line -> line.contains("/search/select?") && line.contains("2012345000007")).findFirst().get();
        // pins%3AFM is "pins:FM" URL-encoded, the store's prefix used as a filter.
        assertTrue(lookup, lookup.contains("pins%3AFM"));
    }

    @Test
    public void answerUsageQuestionsOfScannedProduct() throws Exception {
        OCREnterPurchaseDetailActivity detail = detail(hub(AppHost.activate()), "Corner Discount");
        OCRScanBarcodeActivity scanner = open(detail, R.id.rlChildBarcodeScan, OCRScanBarcodeActivity.class);
        // This product has usage questions, so the scan starts the usage screen.
        scan(scanner, "4001234567890");
        OCRUsageActivity usage = opened(scanner, OCRUsageActivity.class);
        assertEquals("Whole milk 1 l", text(usage, R.id.usage_product_name));
        answer(usage, "Q1", "2");
        answer(usage, "Q2", "A2");
        // OK stays disabled while Q3 is unanswered.
        assertFalse(usage.findViewById(R.id.btn_usage_ok).isEnabled());
        answer(usage, "Q3", "A1");
        usage.findViewById(R.id.btn_usage_ok).performClick();
        back(scanner, usage);
        scan(scanner, "4009876543210");
        OCREnterScanAmountActivity amounts = open(scanner, R.id.btnBarcodeScanned, OCREnterScanAmountActivity.class);
        amounts.findViewById(R.id.btnDone).performClick();
        result(scanner, amounts);
        result(detail, scanner);
        // Skipping fresh produce and the receipt is what lets the trip be submitted with only
        // scans.
        detail.findViewById(R.id.llSkipFreshProduct).performClick();
        detail.findViewById(R.id.llSkipReceipt).performClick();
        String xml = submit(detail);
        has(xml, "<ScanCode>4001234567890</ScanCode><DateTime>[^<]+</DateTime><UsageQuestions><Question id=\"Q1\"><Item>102</Item></Question>"
                + "<Question id=\"Q2\"><Item>2</Item></Question><Question id=\"Q3\"><Item>1</Item></Question></UsageQuestions>"
                + "<ProductType>Whole milk 1 l</ProductType>");
        // Without usage questions, ProductType follows DateTime directly.
        has(xml, "<ScanCode>4009876543210</ScanCode><DateTime>[^<]+</DateTime><ProductType>");
    }

    @Test
    public void enterFreshProduceByCategory() throws Exception {
        OCREnterPurchaseDetailActivity detail = detail(hub(AppHost.activate()), "Corner Discount");
        // The store takes no in-store codes, so the scanner hands one to the fresh produce.
        OCRScanBarcodeActivity scanner = open(detail, R.id.rlChildBarcodeScan, OCRScanBarcodeActivity.class);
        // The in-store code is scanned directly, without settle() or the idle that scan() adds,
        // because it opens the produce picker instead.
        AppHost.scan(scanner, Symbology.EAN13_UPCA, "2012345000007");
        // Row 1 of the produce list picks its second article.
        pickProduce(scanner, 1);
        scanner.findViewById(R.id.btnBarcodeScanned).performClick();
        result(detail, scanner);
        // The detail screen asks for the prices of all fresh produce, then starts the fresh
        // produce screen.
        confirm(detail.getString(R.string.enterAllFreshProductPrices));

        OCREnterFreshProduceActivity fresh = opened(detail, OCREnterFreshProduceActivity.class);
        fresh.findViewById(R.id.llAddFreshProduct).performClick();
        pickProduce(fresh, 4);
        LinearLayout rows = fresh.findViewById(R.id.llFreshProducts);
        assertEquals(Arrays.asList("Bread 0,00 €", "Bananas 0,00 €"), rows(rows, R.id.txt_vw_objectName, R.id.tvPrice));
        ((TextView) rows.findViewWithTag(0).findViewById(R.id.edt_txt_enter_fresh_product_main)).setText("129");
        // Done stays disabled while any row has no price.
        assertFalse(fresh.findViewById(R.id.btnDone).isEnabled());
        ((TextView) rows.findViewWithTag(1).findViewById(R.id.edt_txt_enter_fresh_product_main)).setText("249");
        // 1,29 + 2,49 = 3,78 €.
        assertEquals("3,78 €", text(fresh, R.id.sumFrischeprodukte));
        fresh.findViewById(R.id.btnDone).performClick();
        result(detail, fresh);
        assertEquals(detail.getString(R.string.freshProductsScanned), text(detail, R.id.tvFreshProduct));
        // The fresh produce row's icon comes from the ticked_green drawable.
        assertEquals(R.drawable.ticked_green, shadowOf(((ImageView) detail.findViewById(R.id.imgVwFreshProduct)).getDrawable()).getCreatedFromResId());
    }

    // --- scanning and fresh produce: inputs that the screens must take ---

    @Test
    public void torchTappedBeforeTheCameraIsAllowedDoesNothing() throws Exception {
        OCREnterPurchaseDetailActivity detail = detail(hub(AppHost.activate()), "Corner Discount");
        // Denied before the scanner opens, so the tap below comes before any camera exists.
        shadowOf(AppHost.app).denyPermissions(Manifest.permission.CAMERA);
        OCRScanBarcodeActivity scanner = open(detail, R.id.rlChildBarcodeScan, OCRScanBarcodeActivity.class);
        scanner.findViewById(R.id.iv_torch_icon).performClick();
        // Allowed, the camera comes, and one tap turns its torch on.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA);
        // The scanner gets the grant directly, as the system would deliver it.
        scanner.onRequestPermissionsResult(11, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        scanner.findViewById(R.id.iv_torch_icon).performClick();
        // Reads the private camera field by reflection, because the torch state is visible only
        // there.
        Field camera = OCRScanBarcodeActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        assertEquals(TorchState.ON, ((Camera) camera.get(scanner)).getDesiredTorchState());
    }

    @Test
    public void scannerLeftRightAfterAScanSeesNothingUntilBack() throws Exception {
        OCREnterPurchaseDetailActivity detail = detail(hub(AppHost.activate()), "Fresh Market");
        OCRScanBarcodeActivity scanner = open(detail, R.id.rlChildBarcodeScan, OCRScanBarcodeActivity.class);
        // Scanned with no settle or idle, so the wait after the scan is still running when the
        // amounts open.
        AppHost.scan(scanner, Symbology.EAN13_UPCA, "4009876543210");
        settle();
        // Done at once: the wait after the scan ends while the amounts are in front.
        OCREnterScanAmountActivity amounts = open(scanner, R.id.btnBarcodeScanned, OCREnterScanAmountActivity.class);
        // 1500 ms pass while the amounts screen is on top.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        AppHost.scan(scanner, Symbology.EAN13_UPCA, "036000291452");
        settle();
        // The tissues code scanned meanwhile was not taken; the last item is still the bread.
        assertEquals("Rye bread 500 g", text(scanner, R.id.tvScannedItem));
        amounts.findViewById(R.id.btnMore).performClick();
        result(scanner, amounts);
        // Back on the scanner, the same code is now recognized.
        scan(scanner, "036000291452");
        assertEquals("Paper tissues 10 pack", text(scanner, R.id.tvScannedItem));
    }

    @Test
    public void amountTakesOnlyWholeNumbers() throws Exception {
        OCREnterPurchaseDetailActivity detail = detail(hub(AppHost.activate()), "Corner Discount");
        OCRScanBarcodeActivity scanner = open(detail, R.id.rlChildBarcodeScan, OCRScanBarcodeActivity.class);
        scan(scanner, "4009876543210");
        OCREnterScanAmountActivity amounts = open(scanner, R.id.btnBarcodeScanned, OCREnterScanAmountActivity.class);
        TextView quantity = amounts.findViewById(R.id.edtQty);
        // "2" is accepted; "2.5" and the eleven-digit number leave the field at "2".
        quantity.setText("2");
        quantity.setText("2.5");
        assertEquals("2", quantity.getText().toString());
        quantity.setText("99999999999");
        assertEquals("2", quantity.getText().toString());
        amounts.findViewById(R.id.btnDone).performClick();
        result(scanner, amounts);
        result(detail, scanner);
        assertEquals("Barcodes (2 scanned)", text(detail, R.id.tvBarcodeScan));
    }

    @Test
    public void directPriceListKeepsTheTripAfterADelete() throws Exception {
        AppHost.replace("hh.raw", "<Variable Name=\"Collect article prices\" Value=\"false\"/>", "<Variable Name=\"Collect article prices\" Value=\"true\"/>");
        OCREnterPurchaseDetailActivity detail = detail(hub(AppHost.activate()), "Fresh Market");
        OCRScanBarcodeActivity scanner = scanTwoPricedProducts(detail);
        OCRDirectScannedProductsListActivity list = open(scanner, R.id.btnBarcodeScanned, OCRDirectScannedProductsListActivity.class);
        LinearLayout rows = list.findViewById(R.id.LlItemsBulgeria);
        // Enters delete mode, selects row 0 and deletes it after confirming.
        list.findViewById(R.id.llDelete).performClick();
        rows.getChildAt(0).findViewById(R.id.rlChkBxMain_bulgaria).performClick();
        list.findViewById(R.id.btnDelete).performClick();
        confirm(list.getString(R.string.deleteProduct));
        // Row 0 now holds the product that was second before the delete.
        OCRDirectScannedProductAmountPriceDetailActivity edit = open(list, rows.getChildAt(0).findViewById(R.id.rl_scanned_list_item),
                OCRDirectScannedProductAmountPriceDetailActivity.class);
        // The trip ID the scanner received must reach the price screen opened after the delete.
        String trip = scanner.getIntent().getStringExtra("past_shop_run_id");
        assertNotNull(trip);
        assertEquals(trip, edit.getIntent().getStringExtra("past_shop_run_id"));
        // A pasted number too long for a quantity leaves the quantity as it was.
        TextView quantity = edit.findViewById(R.id.edt_txt_product_no_of_units_bulgaria);
        quantity.setText("99999999999");
        assertEquals("1", quantity.getText().toString());
    }

    @Test
    public void priceScreenForACodeNotListedCloses() throws Exception {
        PurchaseDbData bread = new PurchaseDbData();
        bread.setScanCode("4009876543210");
        bread.setTitle("Rye bread 500 g");
        bread.setQuantity(1);
        // The list holds only the bread, while bar_code_data names the tissues code, which is not
        // in the list.
        Intent intent = new Intent(AppHost.app, OCRDirectScannedProductAmountPriceDetailActivity.class)
                .putParcelableArrayListExtra("list_scanned_products", new ArrayList<>(Arrays.asList(bread)))
                .putExtra("bar_code_data", "036000291452");
        Activity price = Robolectric.buildActivity(OCRDirectScannedProductAmountPriceDetailActivity.class, parcelled(intent)).setup().get();
        // With its code absent from the list, the screen finishes at once with RESULT_CANCELED.
        assertTrue(price.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(price).getResultCode());
    }

    @Test
    public void scannedDuplicatesAreStoredWithTheirQuantities() throws Exception {
        OCREnterPurchaseDetailActivity detail = detail(hub(AppHost.activate()), "Corner Discount");
        // The click only makes the detail screen start the scanner; the test feeds a result in its
        // place.
        detail.findViewById(R.id.rlChildBarcodeScan).performClick();
        ArrayList<PurchaseDbData> scanned = new ArrayList<>();
        for (int quantity = 1; quantity <= 2; quantity++) {
            PurchaseDbData bread = new PurchaseDbData();
            bread.setScanCode("4009876543210");
            bread.setBarcodeType("EAN13");
            bread.setTitle("Rye bread 500 g");
            bread.setQuantity(quantity);
            scanned.add(bread);
        }
        // Two entries with the same code and amounts 1 and 2 come back as the scanner's result.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("list_scanned_products", scanned));
        // 1 + 2 = 3 scanned, and the submitted XML holds one article with quantity 3.
        assertEquals("Barcodes (3 scanned)", text(detail, R.id.tvBarcodeScan));
        detail.findViewById(R.id.llSkipFreshProduct).performClick();
        detail.findViewById(R.id.llSkipReceipt).performClick();
        has(submit(detail), "<ScanCode>4009876543210</ScanCode><DateTime>[^<]+</DateTime><ProductType>Rye bread 500 g</ProductType><Quantity>3</Quantity>");
    }

    @Test
    public void freshProduceOpenedWithoutAListGoesBack() throws Exception {
        // The extra is present but null, so the screen opens without a list.
        Intent intent = new Intent(AppHost.app, OCREnterFreshProduceActivity.class).putParcelableArrayListExtra("list_fresh_products", null);
        Activity fresh = Robolectric.buildActivity(OCREnterFreshProduceActivity.class, parcelled(intent)).setup().get();
        fresh.findViewById(R.id.llBack).performClick();
        assertTrue(fresh.isFinishing());
    }

    @Test
    public void producePickerClosedWhileLoadingTakesItsDialog() throws Exception {
        AppHost.activate();
        CountDownLatch loading = new CountDownLatch(1);
        // Blocks AsyncTask's serial executor, so the picker's articles cannot finish loading while
        // the test runs.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            ActivityController<OCRProduceCategoryPickerActivity> picker = Robolectric.buildActivity(OCRProduceCategoryPickerActivity.class).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The device is turned while the articles load.
            picker.pause().stop().destroy();
            assertFalse(dialog.isShowing());
        } finally {
            // Released in finally, because the executor is shared, and a blocked task would hold
            // up every later task.
            loading.countDown();
        }
        settle();
    }

    @Test
    public void storeWithoutScanningUndoesASkipWithoutAnOpenTrip() throws Exception {
        // The hub is opened only so the app has loaded; no trip is recorded.
        hub(AppHost.activate());
        OCRNoScanPurchaseActivity noScan = Robolectric.buildActivity(OCRNoScanPurchaseActivity.class).setup().get();
        settle();
        // Skipping the receipt enables submitting; deleting must undo the skip even without an
        // open trip.
        noScan.findViewById(R.id.llSkipReceipt).performClick();
        assertTrue(noScan.findViewById(R.id.btnSubmitPurchase).isEnabled());
        noScan.findViewById(R.id.llDelete).performClick();
        confirm(noScan.getString(R.string.reallyDelete));
        assertFalse(noScan.findViewById(R.id.btnSubmitPurchase).isEnabled());
    }

    @Test
    public void submitTripThenDeleteTheNext() throws Exception {
        // Order type row 1, which the XML shows as Internet.
        OCREnterPurchaseDetailActivity detail = detail(hub(AppHost.activate()), "Fresh Market", 1);
        OCRScanBarcodeActivity scanner = open(detail, R.id.rlChildBarcodeScan, OCRScanBarcodeActivity.class);
        scan(scanner, "4009876543210");
        scan(scanner, "036000291452");
        // The bread is scanned twice and appears as one article with quantity 2.
        scan(scanner, "4009876543210");
        OCREnterScanAmountActivity amounts = open(scanner, R.id.btnBarcodeScanned, OCREnterScanAmountActivity.class);
        amounts.findViewById(R.id.btnDone).performClick();
        result(scanner, amounts);
        result(detail, scanner);
        OCREnterFreshProduceActivity fresh = open(detail, R.id.rlChildFreshProduct, OCREnterFreshProduceActivity.class);
        fresh.findViewById(R.id.llAddFreshProduct).performClick();
        pickProduce(fresh, 0);
        ((TextView) fresh.findViewById(R.id.edt_txt_enter_fresh_product_main)).setText("199");
        fresh.findViewById(R.id.btnDone).performClick();
        result(detail, fresh);
        Activity receipt = open(detail, R.id.rlChildReceipt, OCRReceiptQrCodeActivity.class);
        AppHost.scan(receipt, Symbology.QR, "RECEIPT-4711");
        result(detail, receipt);
        String xml = submit(detail);
        // Each (<[^/]+/[^>]+>)* skips any run of complete elements between the fields checked.
        // TotalValue 1000 is the 10,00 that detail() enters.
        has(xml, "<Shop>(<[^/]+/[^>]+>)*<OrderType>Internet</OrderType><ReceiptQRCode>RECEIPT-4711</ReceiptQRCode>"
                + "(<[^/]+/[^>]+>)*<IndividualNumber>101</IndividualNumber><ShopID>FRESH_MARKET</ShopID><TotalValue>1000</TotalValue>"
                + "<ShopPrefix>FM</ShopPrefix></Shop>");
        has(xml, "<ScanCode>4009876543210</ScanCode><DateTime>[^<]+</DateTime><ProductType>Rye bread 500 g</ProductType><Quantity>2</Quantity>");
        has(xml, "<ScanCode>036000291452</ScanCode><DateTime>[^<]+</DateTime><ProductType>Paper tissues 10 pack</ProductType><Quantity>1</Quantity>");
        // The fresh product is the last article, right before the closing tags.
        has(xml, "<ScanCode>9000001</ScanCode><DateTime>[^<]+</DateTime><Price>199</Price><ProductType>Apples</ProductType></Article></Gfk>");

        // Sent, the trip makes its store a recent one. The next trip gets a receipt photo and is deleted.
        OCREnterPurchaseActivity hub = hub(shadowOf(detail).getNextStartedActivity());
        assertEquals("Anna", text(hub, R.id.tvKaufer));
        OCRStorePickerActivity picker = open(hub, R.id.rlStore, OCRStorePickerActivity.class);
        ExpandableListView stores = picker.findViewById(R.id.lstVwStores);
        // The store just sent now fills group 0, under the recent-stores heading.
        assertEquals(picker.getString(R.string.categoryRecent), stores.getExpandableListAdapter().getGroup(0));
        assertEquals(Arrays.asList("Fresh Market"), names(stores, 0));
        picker.findViewById(R.id.llBack).performClick();
        back(hub, picker);
        detail = detail(hub, "Fresh Market");
        OCRReceiptQrCodeActivity qr = open(detail, R.id.rlChildReceipt, OCRReceiptQrCodeActivity.class);
        qr.findViewById(R.id.btnNoQrCode).performClick();
        result(detail, qr);
        // The photo flow starts from the detail screen after "no QR code".
        photograph(detail);
        File pictures = AppHost.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertTrue(pictures.list().length > 0);
        detail.findViewById(R.id.llBack).performClick();
        back(hub, detail);
        // Deleting the trip from the hub must also remove its receipt photos.
        hub.findViewById(R.id.llDelete).performClick();
        confirm(hub.getString(R.string.reallyDelete));
        settle();
        assertEquals(View.GONE, hub.findViewById(R.id.tvStore).getVisibility());
        assertEquals(Arrays.asList(), Arrays.asList(pictures.list()));
        // After a restart the deleted trip is not restored.
        assertEquals(View.GONE, restart().findViewById(R.id.tvStore).getVisibility());
    }

    @Test
    public void tripSubmittedWhileServerIsDownIsSentOnNextStart() throws Exception {
        OCREnterPurchaseDetailActivity detail = detail(hub(AppHost.activate()), "Corner Discount");
        OCRScanBarcodeActivity scanner = open(detail, R.id.rlChildBarcodeScan, OCRScanBarcodeActivity.class);
        scan(scanner, "4009876543210");
        OCREnterScanAmountActivity amounts = open(scanner, R.id.btnBarcodeScanned, OCREnterScanAmountActivity.class);
        amounts.findViewById(R.id.btnDone).performClick();
        result(scanner, amounts);
        result(detail, scanner);
        detail.findViewById(R.id.llSkipFreshProduct).performClick();
        detail.findViewById(R.id.llSkipReceipt).performClick();
        // The port is kept so the new server listens where the app still sends.
        int port = AppHost.server.getPort();
        AppHost.server.stop();
        detail.findViewById(R.id.btnSubmitPurchase).performClick();
        // After its retries the app keeps the trip for later and opens the next one.
        confirm(detail.getString(R.string.purchaseSubmitted));
        // A new server on the same port; it has received nothing yet.
        AppHost.server = new StandInServer(port, AppHost.data, AppHost.received);
        assertTrue(AppHost.received("test123.xml").isEmpty());

        // The new start sends the kept trip.
        restart();
        AppHost.await(() -> sent() == 1);
        // has() strips the blanks between tags, so .* can span what were separate lines.
        has(AppHost.read("test123.xml"), "<ShopID>CORNER_DISCOUNT</ShopID>.*<ScanCode>4009876543210</ScanCode>");
    }

    @Test
    public void storeWithoutScanningTakesOnlyTheReceipt() throws Exception {
        OCREnterPurchaseActivity hub = hub(AppHost.activate());
        // Member row 1, order type row 0 and 15,50 typed as cents.
        record(hub, 1, "Weekly Market", 0, "1550");
        OCRNoScanPurchaseActivity noScan = open(hub, R.id.btnNextStep, OCRNoScanPurchaseActivity.class);
        // Submit stays disabled until a receipt is given.
        assertFalse(noScan.findViewById(R.id.btnSubmitPurchase).isEnabled());
        noScan.findViewById(R.id.rlChildReceipt).performClick();
        photograph(noScan);
        String xml = submit(noScan);
        // One photo gives Bons Count 1, and the total 1550 is the typed cents.
        has(xml, "<Bons Count=\"1\"><Bon>[^<]+</Bon></Bons>(<[^/]+/[^>]+>)*<IndividualNumber>102</IndividualNumber><ShopID>WEEKLY_MARKET</ShopID>"
                + "<TotalValue>1550</TotalValue><ShopPrefix>WM</ShopPrefix></Shop></Gfk>");

        // The hub comes back with a new trip, the sent one is done.
        hub = hub(shadowOf(noScan).getNextStartedActivity());
        // The new trip has no store, so its store text is hidden.
        assertEquals(View.GONE, hub.findViewById(R.id.tvStore).getVisibility());
    }

    // --- driving the screens ---

    /** The hub opened from intent, once its sync and the loading of the open trip are over. */
    private static OCREnterPurchaseActivity hub(Intent intent) throws Exception {
        // Registered before settle(), so later opened() calls can pause the hub.
        ActivityController<OCREnterPurchaseActivity> hub = Robolectric.buildActivity(OCREnterPurchaseActivity.class, intent).setup();
        screens.put(hub.get(), hub);
        settle();
        return hub.get();
    }

    /** The app started again from the launcher, which opens the hub and its sync. */
    private static OCREnterPurchaseActivity restart() throws Exception {
        // The launcher's next started Intent opens the hub; it is used unparcelled.
        Activity launcher = Robolectric.buildActivity(OCRActivationActivity.class).setup().get();
        return hub(shadowOf(launcher).getNextStartedActivity());
    }

    /**
     * Lets the screens' background tasks (AsyncTask runs them one after another) finish and
     * report, and waits until no progress dialog is showing.
     */
    private static void settle() throws Exception {
        // The marker runs only after every task queued before it, and a 10 second timeout fails
        // the test.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Passes once the latest dialog is not a ProgressDialog or is no longer showing.
        AppHost.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
        });
    }

    /** Taps row on from and opens the screen that it starts. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> type) throws Exception {
        // Looks the row up by ID and taps it.
        return open(from, from.findViewById(row), type);
    }

    private static <T extends Activity> T open(Activity from, View row, Class<T> type) throws Exception {
        row.performClick();
        return opened(from, type);
    }

    /** Opens the screen that from has started; from is paused meanwhile, as on a device. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen gets a parcelled copy of the started Intent.
        ActivityController<T> screen = Robolectric.buildActivity(type, parcelled(intent)).setup();
        // The caller is paused as on a device; it must already be in screens.
        screens.get(from).pause();
        screens.put(screen.get(), screen);
        settle();
        return screen.get();
    }

    /**
     * The intent as the other screen gets it on a device, where intents cross the system as
     * parcels: a copy, whose extras share no objects with the sender's.
     */
    private static Intent parcelled(Intent intent) {
        // Null passes through, since a finished screen may have no result Intent.
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so the copy is read from its start.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Lets the copy's extras unparcel the app's own Parcelable types.
        copy.setExtrasClassLoader(TripJobsTest.class.getClassLoader());
        return copy;
    }

    /** Hands the result that screen finished with back to the screen that started it. */
    private static void result(Activity from, Activity screen) throws Exception {
        assertTrue(screen.isFinishing());
        // The result Intent is parcelled too, so the caller shares no objects with the finished
        // screen.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), parcelled(shadowOf(screen).getResultIntent()));
        back(from, screen);
    }

    /** Screen has finished, and from is shown again. */
    private static void back(Activity from, Activity screen) throws Exception {
        assertTrue(screen.isFinishing());
        // Resumes the caller, which the earlier opened() call paused.
        screens.get(from).resume();
        settle();
    }

    /** Picks the household member in row on the member screen. */
    private static void pickMember(OCREnterPurchaseActivity hub, int row) throws Exception {
        OCRSelectHouseholdMemberActivity members = open(hub, R.id.rlHousehold, OCRSelectHouseholdMemberActivity.class);
        ((ListView) members.findViewById(R.id.lst_slct_house_hold)).performItemClick(null, row, row);
        result(hub, members);
    }

    /** Picks the store by name in the picker's first group, then the order type in row mode. */
    private static void pickStore(OCREnterPurchaseActivity hub, OCRStorePickerActivity picker, String name, int mode) throws Exception {
        ExpandableListView stores = picker.findViewById(R.id.lstVwStores);
        // The store's position in group 0.
        int child = names(stores, 0).indexOf(name);
        // Item clicks take flat positions, which count group headers, so the child position is
        // converted first.
        stores.performItemClick(null, stores.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        ((LinearLayout) picker.findViewById(R.id.llOrderTypes)).getChildAt(mode).performClick();
        result(hub, picker);
    }

    private static List<String> names(ExpandableListView stores, int group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stores.getExpandableListAdapter().getChildrenCount(group); i++) {
            // Each child of the store adapter is a ShopDbData.
            names.add(((ShopDbData) stores.getExpandableListAdapter().getChild(group, i)).getDisplayName());
        }
        return names;
    }

    /** Picks the member in row member, the store with the order type in row mode, and the total typed as cents. */
    private static void record(OCREnterPurchaseActivity hub, int member, String store, int mode, String cents) throws Exception {
        pickMember(hub, member);
        // Picks the store in a newly opened picker, then enters the total.
        pickStore(hub, open(hub, R.id.rlStore, OCRStorePickerActivity.class), store, mode);
        OCREnterTotalPriceActivity price = open(hub, R.id.rlAmount, OCREnterTotalPriceActivity.class);
        ((TextView) price.findViewById(R.id.editTxtGesamtbetragPrice)).setText(cents);
        price.findViewById(R.id.btn_GesamtbetragPrice).performClick();
        result(hub, price);
    }

    private static OCREnterPurchaseDetailActivity detail(OCREnterPurchaseActivity hub, String store) throws Exception {
        return detail(hub, store, 0);
    }

    /** Records a trip at store with the first member, the order type in row mode and 10,00, and goes to the next step. */
    private static OCREnterPurchaseDetailActivity detail(OCREnterPurchaseActivity hub, String store, int mode) throws Exception {
        // Always member row 0 and a total of 1000 cents.
        record(hub, 0, store, mode, "1000");
        OCREnterPurchaseDetailActivity detail = open(hub, R.id.btnNextStep, OCREnterPurchaseDetailActivity.class);
        // Returns only once the scan row has a click listener.
        AppHost.await(() -> detail.findViewById(R.id.rlChildBarcodeScan).hasOnClickListeners());
        return detail;
    }

    /** The camera sees code; the lookup is answered and the scanner is ready again. */
    private static void scan(Activity scanner, String code) throws Exception {
        AppHost.scan(scanner, Symbology.EAN13_UPCA, code);
        // Lets the lookup that the scan started finish and report.
        settle();
        // 1500 ms of main-looper time pass, so the scanner takes the next code.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** With prices collected, the scanner that detail opened, once two products are scanned and priced. */
    private static OCRScanBarcodeActivity scanTwoPricedProducts(OCREnterPurchaseDetailActivity detail) throws Exception {
        OCRScanBarcodeActivity scanner = open(detail, R.id.rlChildBarcodeScan, OCRScanBarcodeActivity.class);
        scan(scanner, "4009876543210");
        // Bread at 249 cents with price type option 1, then tissues at 100 cents with option 2.
        price(scanner, "249", R.id.rlOption1);
        scan(scanner, "036000291452");
        price(scanner, "100", R.id.rlOption2);
        return scanner;
    }

    /** The price screen that a scan opened: the unit price typed as cents, then its price type. */
    private static void price(Activity scanner, String cents, int type) throws Exception {
        Activity price = opened(scanner, OCRDirectScannedProductAmountPriceDetailActivity.class);
        ((TextView) price.findViewById(R.id.edt_txt_enter_product_unit_price_bulgaria)).setText(cents);
        price.findViewById(type).performClick();
        result(scanner, price);
    }

    /** On the capture screen that from opened, takes one receipt photo and is done with it. */
    private static void photograph(Activity from) throws Exception {
        OCRReceiptCaptureActivity capture = opened(from, OCRReceiptCaptureActivity.class);
        capture.findViewById(R.id.btnCapture).performClick();
        // Waits for the preview to be started, then opens it.
        AppHost.await(() -> shadowOf(capture).peekNextStartedActivity() != null);
        Activity preview = opened(capture, OCRPreviewReceiptActivity.class);
        preview.findViewById(R.id.btnDone).performClick();
        // Passes the preview's result to the capture screen, then the capture screen's result to
        // from.
        result(capture, preview);
        result(from, capture);
    }

    /** Taps the answer on the usage screen's question. */
    private static void answer(Activity usage, String question, String answer) {
        // Finds the question's view by its tag, then the answer by its tag within it.
        usage.findViewById(R.id.ll_usage).findViewWithTag(question).findViewWithTag(answer).performClick();
    }

    /** Submits the trip, confirms the app's message and returns the XML that the server got. */
    private static String submit(Activity detail) throws Exception {
        detail.findViewById(R.id.btnSubmitPurchase).performClick();
        // Submitting must end with the "purchase submitted" message and finish the screen.
        confirm(detail.getString(R.string.purchaseSubmitted));
        assertTrue(detail.isFinishing());
        // The server stores each trip's XML as test123.xml.
        return AppHost.read("test123.xml");
    }

    /** Waits for the app's message and taps its OK. */
    private static void confirm(String message) throws Exception {
        // Waits until the latest dialog is a showing AlertDialog.
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message text must match exactly before OK is tapped.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the OK click posts to the main thread.
        shadowOf(getMainLooper()).idle();
    }

    /** On the produce picker that from opened, checks the categories and picks the article in row. */
    private static void pickProduce(Activity from, int row) throws Exception {
        OCRProduceCategoryPickerActivity picker = opened(from, OCRProduceCategoryPickerActivity.class);
        ListView articles = picker.findViewById(R.id.lst_fresh_product_catList);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < articles.getCount(); i++) {
            // Builds each row's view from the adapter, since the list may not have laid out every
            // row.
            View article = articles.getAdapter().getView(i, null, articles);
            // " |" marks a row whose groupSaprater view is visible.
            shown.add(text(article, R.id.txt_vw_fresh_product_cat_name)
                    + (article.findViewById(R.id.groupSaprater).getVisibility() == View.VISIBLE ? " |" : ""));
        }
        // The same produce list is checked each time the picker opens.
        assertEquals(Arrays.asList("Apples", "Bananas", "Carrots", "Tomatoes |", "Bread", "Rolls |"), shown);
        articles.performItemClick(null, row, row);
        result(from, picker);
    }

    /** Asserts that the XML, without the blanks between its elements, holds a match of regex. */
    private static void has(String xml, String regex) {
        // Removes whitespace between tags, then looks for a match anywhere in the XML with find().
        assertTrue(xml, Pattern.compile(regex).matcher(xml.replaceAll(">\\s+<", "><")).find());
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, from its decor view.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Each row's texts in the views with these ids, joined by spaces. */
    private static List<String> rows(LinearLayout list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // A space goes before every text except the first.
                row.append(row.length() == 0 ? "" : " ").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** How many shop-run XML files the server has received. */
    private static int sent() {
        try {
            // A list of the received files named test123.xml.
            return AppHost.received("test123.xml").size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's log file (the Log screen shows it). */
    private static List<String> log() throws Exception {
        // The log file is debug_file.txt in the app's external files folder.
        return Files.readAllLines(AppHost.app.getExternalFilesDir(null).toPath().resolve("debug_file.txt"));
    }
}
