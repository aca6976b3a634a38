/*
 * Exercises ScanPlusManager against the local database with no network. Activation codes are split
 * into household fields. Runs, purchases, receipts and non-purchases are written through the
 * create methods and read back by run id. submitShopRun turns a stored run into XML, which the
 * tests read from DbManager's outstanding runs. Each test gets its manager in setUp with no
 * delegate, so every check reads the database right after the calls return instead of waiting for
 * callbacks.
 */
package com.mirinix.tillrolllib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.mirinix.NewProcess;
import com.mirinix.tillrolllib.DataModel.HouseholdDbData;
import com.mirinix.tillrolllib.DataModel.NonPurchaseDbData;
import com.mirinix.tillrolllib.DataModel.PurchaseDbData;
import com.mirinix.tillrolllib.DataModel.ReceiptDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The library's own jobs through ScanPlusManager: activation, a shop run saved and read back,
 * and the XML that submitShopRun stores for later sending.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryDataTest {

    /**
     * The manager under test, obtained again before each test and used only through its protocol
     * interface.
     */
    private ScanPlusManagerProtocol spm;

    @Before
    public void setUp() throws Exception {
        // Comes before getInstance, so the manager each test uses is always obtained after this
        // start.
        NewProcess.start();
        // A null delegate is enough because no test here reads a result from a callback.
        spm = ScanPlusManager.getInstance(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void activationStoresTheHousehold() {
        // A five-field code with 146 in its third field is accepted. The second, fourth and fifth
        // fields become the household id, country and server environment, and DbManager returns
        // the same id, so activation writes the household to the database.
        assertTrue(spm.activate("x;1234;146;itcim;prod"));
        HouseholdDbData household = spm.getHouseHold();
        assertEquals(Arrays.asList("1234", "itcim", "prod"),
                Arrays.asList(household.getHhId(), household.getCountry(), household.getServerEnvironment()));
        assertEquals("1234", DbManager.getHouseHold().getHhId());
        assertEquals(29, spm.getUUID().length());
    }

    @Test
    public void activationRefusesBadCodes() {
        // Each refused code leaves the household id empty. A different third field, only three
        // fields, and a last field other than prod are all rejected.
        assertFalse(spm.activate("x;1234;147;itcim;prod"));
        assertFalse(spm.activate("x;1234;146"));
        assertFalse(spm.activate("x;1234;146;itcim;test"));
        assertEquals("", spm.getHouseHold().getHhId());
        // four fields and an unknown country both fall back to "cim"
        assertTrue(spm.activate("x;1234;146;prod"));
        assertEquals("cim", spm.getHouseHold().getCountry());
    }

    @Test
    public void shopRunIsSavedAndReadBack() {
        // The run, both purchases, both receipts and the non-purchase all carry run-1, the id
        // every read below uses.
        ShopRunDbData run = shopRun("run-1", "SHOP_A");
        spm.createShopRun(run);
        // The second purchase has a null price, so a purchase without a price must still be
        // stored. Index 0 is read back as the first purchase written, so reading keeps insertion
        // order.
        spm.createPurchases(new ArrayList<>(Arrays.asList(purchase("run-1", "4001", "1.99", 2), purchase("run-1", "4002", null, 1))));
        spm.createReceipts(new ArrayList<>(Arrays.asList(receipt("run-1", "img-1"), receipt("run-1", "img-2"))));
        spm.createNonPurchase(nonPurchase("run-1"));

        ShopRunDbData open = spm.getOpenShopRun();
        assertEquals("run-1", open.getShopRunId());
        assertEquals("SHOP_A", open.getShopId());
        // compareTo is used because BigDecimal.equals also compares scale: 12.34 read back as
        // 12.340 would fail equals but compares as 0.
        assertEquals(0, new BigDecimal("12.34").compareTo(open.getTotalAmount()));
        ArrayList<PurchaseDbData> purchases = spm.getPurchases("run-1");
        assertEquals(2, purchases.size());
        assertEquals("4001", purchases.get(0).getScanCode());
        assertEquals(2, purchases.get(0).getQuantity());
        assertEquals(2, spm.getReceipts("run-1").size());
        assertEquals("img-2", spm.getReceipts("run-1").get(1).getImageUuid());
        assertEquals("Vacation", spm.getNonPurchase("run-1").getReason());
    }

    @Test
    public void aReceiptWithoutCreationTimeIsStoredWithTheOthers() {
        ReceiptDbData undated = receipt("run-1", "img-2");
        // Clearing createdAt on the second receipt checks that a null creation time neither drops
        // that row nor stops the batch, since both rows must come back.
        undated.setCreatedAt(null);
        spm.createReceipts(new ArrayList<>(Arrays.asList(receipt("run-1", "img-1"), undated)));
        assertEquals(2, spm.getReceipts("run-1").size());
    }

    @Test
    public void aDatabaseOfVersion11KeepsTheShopRunPurchaseType() {
        // the file as version 11 left it: today's tables, but ShopRun without purchaseType
        SQLiteDatabase old = DbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Dropping the column and setting version 11 on the open file makes it look like a
        // database from before purchaseType existed.
        old.execSQL("ALTER TABLE ShopRun DROP COLUMN purchaseType");
        old.setVersion(11);
        // Closing the helper makes the calls below open the version-11 file again. The purchase
        // type "1" can only be read back if that open restores the column.
        DbHelper.getInstance(RuntimeEnvironment.getApplication()).close();

        spm.createShopRun(shopRun("run-1", "SHOP_A"));
        assertEquals("1", spm.getOpenShopRun().getPurchaseType());
    }

    @Test
    public void submitShopRunStoresTheXmlOfAShopRun() {
        // Activation puts household 1234 into the XML. The inserted shop supplies the prefix PFX,
        // which the run itself does not carry.
        spm.activate("x;1234;146;itcim;prod");
        DbManager.insertShops(new ArrayList<>(Arrays.asList(shop())));
        spm.createShopRun(shopRun("run-1", "SHOP_A"));
        spm.createPurchases(new ArrayList<>(Arrays.asList(purchase("run-1", "4001", "1.99", 2))));
        spm.createReceipts(new ArrayList<>(Arrays.asList(receipt("run-1", "img-1"), receipt("run-1", "img-2"))));

        // The XML is then read from the first outstanding run that DbManager holds, not from
        // anything the server received.
        spm.submitShopRun(spm.getOpenShopRun(), false);

        String xml = DbManager.getOutStandingShopRunFromDb().get(0).getShopRunXml();
        // Amounts are written in hundredths: the total 12.34 becomes 1234 and the price 1.99
        // becomes 199. OrderType comes from purchase type "1" and IndividualNumber from person id
        // 7. Bons carries a count of 2 and one Bon per image uuid, in the order the receipts were
        // created.
        for (String part : new String[]{"<ShopID>SHOP_A</ShopID>", "<ShopPrefix>PFX</ShopPrefix>", "<TotalValue>1234</TotalValue>",
                "<OrderType>1</OrderType>", "<IndividualNumber>7</IndividualNumber>", "<HouseholdNumber>1234</HouseholdNumber>",
                "<Bons Count=\"2\">", "<Bon>img-1</Bon>", "<Bon>img-2</Bon>",
                "<ScanCode>4001</ScanCode>", "<Price>199</Price>", "<Quantity>2</Quantity>"}) {
            // The message names the missing part and the whole XML, so a failure shows what was
            // actually written.
            assertTrue(part + " in " + xml, xml.contains(part));
        }
    }

    @Test
    public void submitShopRunStoresTheXmlOfANonPurchase() {
        spm.activate("x;1234;146;itcim;prod");
        // The run has only an id and a creation time, no shop, person or total, so it is submitted
        // as a non-purchase period.
        ShopRunDbData run = new ShopRunDbData();
        run.setShopRunId("run-2");
        run.setCreatedAt("2026-12-01T10:00:00+01:00");
        spm.createShopRun(run);
        spm.createNonPurchase(nonPurchase("run-2"));

        spm.submitShopRun(run, false);

        String xml = DbManager.getOutStandingShopRunFromDb().get(0).getShopRunXml();
        // A run without a shop id must produce no Shop element, while the non-purchase dates and
        // reason go into the XML exactly as stored.
        assertFalse(xml, xml.contains("<Shop>"));
        for (String part : new String[]{"<NonPurchase>", "<FromDate>2026-12-01T00:00:00+01:00</FromDate>",
                "<ToDate>2026-12-14T00:00:00+01:00</ToDate>", "<Type>Vacation</Type>", "<HouseholdNumber>1234</HouseholdNumber>"}) {
            assertTrue(part + " in " + xml, xml.contains(part));
        }
    }

    /**
     * The shop's id matches the runs' SHOP_A, and its prefix PFX is what the shop-run XML is
     * expected to carry.
     */
    private static ShopDbData shop() {
        ShopDbData shop = new ShopDbData();
        shop.setShopId("SHOP_A");
        shop.setDisplayName("Shop A");
        shop.setPrefix("PFX");
        shop.setShopType("1");
        shop.setShopCategory("Normal");
        shop.setPermittedBarcodes("ean13");
        shop.setProduceBarcodes("");
        shop.setHhId("1234");
        shop.setCreatedAt("2026-01-01T10:00:00+01:00");
        shop.setUpdatedAt("2026-01-01T10:00:00+01:00");
        return shop;
    }

    /**
     * Builds a run without saving it; callers pass it to createShopRun. Person 7, type "1" and
     * total 12.34 are the values the XML test looks for.
     */
    private static ShopRunDbData shopRun(String id, String shopId) {
        ShopRunDbData run = new ShopRunDbData();
        run.setShopRunId(id);
        run.setShopId(shopId);
        run.setCreatedAt("2026-12-01T10:00:00+01:00");
        run.setPersonId("7");
        run.setPurchaseType("1");
        run.setTotalAmount(new BigDecimal("12.34"));
        return run;
    }

    private static PurchaseDbData purchase(String runId, String code, String price, int quantity) {
        PurchaseDbData purchase = new PurchaseDbData();
        purchase.setShopRunId(runId);
        purchase.setScanCode(code);
        purchase.setTitle("Product " + code);
        purchase.setBarcodeType("EAN13");
        purchase.setCreatedAt("2026-12-01T10:01:00+01:00");
        purchase.setQuantity(quantity);
        // A null price stays null because new BigDecimal with a null string would throw a
        // NullPointerException.
        purchase.setPrice(price == null ? null : new BigDecimal(price));
        return purchase;
    }

    /**
     * Builds an unsaved receipt whose full-size path is "full-" plus the image uuid and which is
     * marked forced "1".
     */
    private static ReceiptDbData receipt(String runId, String imageUuid) {
        ReceiptDbData receipt = new ReceiptDbData();
        receipt.setShopRunId(runId);
        receipt.setImageUuid(imageUuid);
        receipt.setFullSizeImagePath("full-" + imageUuid);
        receipt.setCreatedAt("2026-12-01T10:02:00+01:00");
        receipt.setForced("1");
        return receipt;
    }

    /**
     * The reason Vacation is what both the read-back test and the non-purchase XML test look for.
     */
    private static NonPurchaseDbData nonPurchase(String runId) {
        NonPurchaseDbData nonPurchase = new NonPurchaseDbData();
        nonPurchase.setShopRunId(runId);
        nonPurchase.setFromDate("2026-12-01T00:00:00+01:00");
        nonPurchase.setToDate("2026-12-14T00:00:00+01:00");
        nonPurchase.setReason("Vacation");
        return nonPurchase;
    }
}
