/*
 * Declares the operations a manager offers to the app. These cover registration and terms, survey
 * counts, product lookup by scan code, usage questions, and reading, creating and deleting stored
 * shops, shop runs, purchases, receipts and related records, plus submitting pending data. Many of
 * these return nothing, so their outcome cannot reach the caller through the return value.
 * ScanPlusManagerDelegate is one channel shown, and every one of its callbacks takes this type as
 * its first argument.
 */
package com.mirinix.tillrolllib.ScanPlusManagerInterface;

import android.content.Context;

import com.mirinix.tillrolllib.DataModel.FaqDbData;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.HouseholdDbData;
import com.mirinix.tillrolllib.DataModel.NoScanArticlesDbData;
import com.mirinix.tillrolllib.DataModel.NonPurchaseDbData;
import com.mirinix.tillrolllib.DataModel.OrderTypeDbData;
import com.mirinix.tillrolllib.DataModel.PurchaseDbData;
import com.mirinix.tillrolllib.DataModel.ReceiptDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.DataModel.UrlConfigDbData;
import com.mirinix.tillrolllib.DataModel.Usage.Main;
import com.mirinix.tillrolllib.DataModel.Usage.Question;

import java.util.ArrayList;
import java.util.List;

public interface ScanPlusManagerProtocol {

    void doRegister();

    void postUpdateFCMToken(String token);

    String getServerEnvironment();

    /**
     * The void return means any product name found cannot come back here.
     * ScanPlusManagerDelegate.scannedProductInfo has matching scanCode, symbology and
     * scannedSymbology parameters plus a title.
     */
    void getProductName(final String scanCode, final String symbology,
                        final String shopPrefix, final String scannedSymbology);

    void submitTerms(String termsVersion);

    String getSurveyCount(String surveyCounterUrl);

    // Usage Questions
    List<Question> checkScanStringUsageStatus(final Context context, String ean,
                                              String showIfQuestionCode, String showIfQuestionAnswer, String shopPrefix);

    /**
     * Takes the same context, ean and shopPrefix as checkScanStringUsageStatus but without the
     * show-if question code and answer.
     */
    List<Question> getAllQuestions(final Context context, String ean, String shopPrefix);

    void saveUsageQuestionData(Main resultUsageQuestion);

    /**
     * Usage data is removed by shop run id, not by question id.
     */
    void deleteUsageQuestiontWithShopRunId(String shopRunId);

    /**
     * Keyed by the scanned ean, unlike deleteUsageQuestiontWithShopRunId above, which works by
     * shop run id.
     */
    void deletePrdoctFromUsageIfExist(String ean);

    ArrayList<ShopDbData> getShops();

    ArrayList<FaqDbData> getFaq();

    ArrayList<OrderTypeDbData> getOrderTypes();

    ShopRunDbData getOpenShopRun();

    HouseholdDbData getHouseHold();

    ArrayList<HouseHoldMemberDbData> getHouseHoldMembers(String listName);

    ArrayList<NoScanArticlesDbData> getNoScanArticles();

    String getAppResourceLocation();

    UrlConfigDbData getDirectPriceAfterScan();

    UrlConfigDbData getAfterShopRunExternalUrl();

    ArrayList<ShopRunDbData> getPastShopRuns();

    /**
     * Shop run data is removed through several separate per-run calls here and below (shop run,
     * fresh products, scanned products). Each takes the same shopRunId string.
     */
    void deleteShopRunWithId(final String shopRunId);

    void createShopRun(ShopRunDbData shopRun);

    void deleteFreshProducts(String shopRunId);

    void deleteScannedProducts(String shopRunId);

    ArrayList<PurchaseDbData> getPurchases(String shopRunId);

    void deletePurchaseWithId(String purchaseId);

    /**
     * Create methods take whole lists, while the matching delete methods remove one record by its
     * id.
     */
    void createPurchases(ArrayList<PurchaseDbData> purchases);

    void setTermAndConditionByDefault(boolean flag);

    NonPurchaseDbData getNonPurchase(String shopRunId);

    ArrayList<ReceiptDbData> getReceipts(String shopRunId);

    void deleteReceiptWithId(String receiptId);

    void createReceipts(ArrayList<ReceiptDbData> receipts);

    void createNonPurchase(NonPurchaseDbData nonPurchaseDbData);

    /**
     * Receipts are identified here by an int, whereas getReceipts and deleteReceiptWithId take
     * String ids.
     */
    void setReceiptThresholded(int receiptId);

    void saveAdId(String adid);

    UrlConfigDbData getSurveyCounterApi();

    ArrayList<UrlConfigDbData> getUrlConfig();

    void submitFullSizeReceiptsBackground();

    String getUUID();

    boolean getInitialBackboneConnectionState();

    void submitFullSizeReceipts();

    List<ReceiptDbData> getReceiptsPendingThreshold();

    boolean activate(String activationCode);

    void cancelOutStandingTransfers();

    void submitOutstandingShopRuns();

    void submitOutStandingTransfers();

    /**
     * Unlike the void submit methods around it, this returns a boolean to the caller, and it takes
     * a second boolean, shouldSubmitDbDataBase.
     */
    boolean submitShopRun(ShopRunDbData shopRun, boolean shouldSubmitDbDataBase);

    ArrayList<ShopDbData> getRecentlyUsedShops();

    boolean isTermAndConditionUpdated();

    /**
     * Returns a string of the kind passed as shopPrefix to getProductName,
     * checkScanStringUsageStatus and getAllQuestions.
     */
    String getShopPrefixFromDb(String shopId);

}
