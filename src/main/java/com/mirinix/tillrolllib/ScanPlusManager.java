/*
 * Implements the library's manager protocol: it activates a household from a semicolon-separated
 * QR code, keeps shop runs, purchases, receipts and usage answers in DbManager, and sends them to
 * the backend through ApiManager, reporting results to the delegate. Most uploads first request a
 * communication id with ApiManager.getComId, store it in TillRollPreference and later release it
 * with a disconnect; receipt uploads keep a separate receipt com id. Registration starts a chain
 * that fetches an update descriptor and then refreshes, one after another, the HTML resources, the
 * FAQ, the no-scan articles, the household members with their URL config, and the shops. Receipts,
 * full-size images and outstanding shop runs are sent one list entry per callback, and two static
 * flags keep such passes from overlapping across instances.
 */
package com.mirinix.tillrolllib;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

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
import com.mirinix.tillrolllib.DataModel.SurveyCountResponseModel;
import com.mirinix.tillrolllib.DataModel.UrlConfigDbData;
import com.mirinix.tillrolllib.DataModel.Usage.Main;
import com.mirinix.tillrolllib.DataModel.Usage.Question;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * getInstance builds a new manager on every call, so instance fields such as the cached usage
 * JSON, shouldExit and the descriptor entries belong to one manager, while the two static flags
 * are shared by all of them.
 */
public class ScanPlusManager implements ScanPlusManagerProtocol {

    /**
     * Shared by all managers: set when a list of outstanding shop runs starts sending and cleared
     * after the last run's callback or when the first com id request fails. While it is true,
     * submitOutstandingShopRuns only logs and returns.
     */
    private static boolean mSendingOutStandingShopRun = false;
    /**
     * Shared by all managers: set once a full-size upload pass has Wi-Fi, cleared when its list
     * runs out, its com id request fails or Wi-Fi is missing. The receipt passes read it too and
     * skip their closing "receipt" disconnect while it is set, so a running full-size pass keeps
     * the receipt com id it is using.
     */
    private static boolean mSendingFullReceipts = false;
    /**
     * Raw usage JSON, loaded by loadUsageJson on first use and reused by this instance. It is parsed
     * again on every lookup.
     */
    String usageQuestionJsonObj = null;

    /**
     * Keys for DbManager.getUrlConfig. The rows they look up are written by
     * updateHouseHoldMemberData, which stores each household variable with its name as the type,
     * so these must match variable names exactly as the backend sends them, although the lookup
     * itself is done by DbManager.
     */
    private final String AFTER_SHOPRUN_EXTERNAL_URL = "Statistic Url";
    private final String AFTER_SHOPRUN_ARTICLE_API_URL = "Articletexts Api";
    private final String SURVEY_COUNTER_API_URL = "Survey Counter Api";
    private final String DIRECT_PRICE_AFTER_SCAN = "Collect article prices";
    /**
     * Country values accepted from the fourth field of a five-field QR code, compared without
     * regard to case; any other value, and every four-field code, is stored as COUNTRY_CIM rather
     * than rejected.
     */
    private static final String COUNTRY_CIM = "cim";
    private static final String COUNTRY_DECIM="decim";
    private static final String COUNTRY_ATCIM="atcim";
    private static final String COUNTRY_SECCIM="secim";
    private static final String COUNTRY_NLCIM="nlcim";
    private static final String COUNTRY_RUCIM="rucim";
    private static final String COUNTRY_BGCIM="bgcim";
    private static final String COUNTRY_DKCIM="dkcim";
    private static final String COUNTRY_HRCIM="hrcim";
    private static final String COUNTRY_ITCIM="itcim";
    private static final String COUNTRY_NOCIM="nocim";
    private static final String COUNTRY_PLCIM="plcim";
    private static final String COUNTRY_ROCIM="rocim";
    private static final String COUNTRY_RSCIM="rscim";
    private static final String COUNTRY_HUCCIM="hucim";

    /**
     * Reset to false at the start of each household update and set when a household variable is
     * named "myscan_activation_token_url". While it is true, updateShopsData does nothing at all,
     * so neither the shop callback nor the "data" disconnect of that chain happens.
     */
    boolean shouldExit = false;
    /**
     * Each holds the descriptor entry found for one resource. They are fields so the download
     * callbacks can read the version afterwards. Only householdResponse, faqResponse,
     * noScanArticlesResponse and shopResponse are assigned when a match is found and never reset,
     * so an entry from an earlier descriptor stays in use if a later descriptor lacks it.
     */
    private ResourceResponseObject householdResponse, faqResponse, noScanArticlesResponse, shopResponse;
    /**
     * Index into the list handed to submitOutStandingShopRunsList; reset to 0 when a list starts
     * and advanced by one after each run's success or error callback.
     */
    private int outStandingShopRunCount =0;

    private ScanPlusManagerDelegate delegate;
    /**
     * Names downloaded in this order after registration, first entry first. Position 14 is
     * "termsAct.htm", which updateHtmlResources reads through htmlResources[14] to set the
     * terms-updated flag, so inserting or removing names before it changes which resource drives
     * that flag.
     */
    private final String []htmlResources = {
            "contact.htm",
            "hCapture.htm",
            "hEntPric.htm",
            "hEntSum.htm",
            "hFresh.htm",
            "hHistory.htm",
            "hNonPurc.htm",
            "hNoScan.htm",
            "hPurcha1.htm",
            "hPurcha2.htm",
            "hScanner.htm",
            "hSelMemb.htm",
            "hSelStor.htm",
            "imprint.htm",
            "termsAct.htm",
            "termsMen.htm",
            "articleS.htm",
            "articleP.htm",
            "hQRScan.htm",
            "usage.jsn"
    };


    /**
     * Private so that getInstance, which records the session context, is the only way to build a
     * manager.
     */
    private ScanPlusManager(ScanPlusManagerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The context is stored only while the session has none, so the first caller's context stays
     * for the process; the delegate, by contrast, is bound per manager.
     */
    public static ScanPlusManagerProtocol getInstance(Context context, ScanPlusManagerDelegate delegate) {
    		if (TillRollSession.getContext() == null) {
    			TillRollSession.setContext(context);
    		}
        	return new ScanPlusManager(delegate);
    }

    @Override
    public boolean activate(String qrCode) {
        // A device uuid is created and saved only when the stored one is the empty string, so it
        // is kept across later activations; the local copy is not refreshed after saving and is
        // not read again.
        final String deviceUuid = TillRollPreference.getUuid();
        if (deviceUuid.equals(""))
            TillRollPreference.saveUuid(TillRollUtils.getDeviceUuid());
        // Expected layout: field 1 is the household id, field 2 its checksum, the last field the
        // environment, and in the five-field form field 3 is the country; field 0 is never read.
        // For example a four-field code with field 1 "1001" is accepted only if field 2 equals
        // computeChecksum(1001) and field 3 is "staging" or "prod".
        String[] qrCodeData = qrCode.split(";");
        if(qrCodeData == null){
            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "QR = "+ qrCode +" is not Activated at 157");
            return false;
        }
        String environment,country ="";
        // Only four or five fields are accepted, and the environment must be "staging" or "prod"
        // in any case. Every rejection writes a note through generateNoteOnSD and returns false
        // before anything is stored.
        if (qrCodeData.length == 5) {
            environment = qrCodeData[4];
            if(!environment.equalsIgnoreCase("staging") && !environment.equalsIgnoreCase("prod")) {
                TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "QR = "+ qrCode +" is not Activated at 167");
                return false;
            }
        }
        else if(qrCodeData.length == 4){
            environment = qrCodeData[3];
            if(!environment.equalsIgnoreCase("staging") && !environment.equalsIgnoreCase("prod")) {
                TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "QR = "+ qrCode +" is not Activated at 176");
                return false;
            }
        }
        else{
            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "QR = "+ qrCode +" is not Activated at 180");
            return false;
        }

        // Both the id and the checksum are parsed as long; a non-numeric value such as "12a", or
        // one beyond the long range, throws and is caught, so the activation fails with the stack
        // trace written to the note instead of crashing.
        try{
            if(Long.parseLong(qrCodeData[2]) != TillRollUtils.computeChecksum(Long.parseLong(qrCodeData[1])) ) {
                TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "QR = "+ qrCode +" is not Activated at 193");
                return false;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "QR = "+ qrCode +" is not Activated at 198 with "+ TillRollUtils.getStackAsString(e));
            return false;
        }
        // An unknown country does not fail activation; it falls back to COUNTRY_CIM, the same
        // value a four-field code gets.
        if (qrCodeData.length == 5) {
            country = qrCodeData[3];
            if(!country.equalsIgnoreCase(COUNTRY_CIM) &&
                    !country.equalsIgnoreCase(COUNTRY_DECIM) &&
                    !country.equalsIgnoreCase(COUNTRY_ATCIM) &&
                    !country.equalsIgnoreCase(COUNTRY_NLCIM) &&
                    !country.equalsIgnoreCase(COUNTRY_RUCIM) &&
                    !country.equalsIgnoreCase(COUNTRY_BGCIM) &&
                    !country.equalsIgnoreCase(COUNTRY_DKCIM) &&
                    !country.equalsIgnoreCase(COUNTRY_HRCIM) &&
                    !country.equalsIgnoreCase(COUNTRY_ITCIM) &&
                    !country.equalsIgnoreCase(COUNTRY_NOCIM) &&
                    !country.equalsIgnoreCase(COUNTRY_PLCIM) &&
                    !country.equalsIgnoreCase(COUNTRY_ROCIM) &&
                    !country.equalsIgnoreCase(COUNTRY_RSCIM) &&
                    !country.equalsIgnoreCase(COUNTRY_SECCIM)&&
                    !country.equalsIgnoreCase(COUNTRY_HUCCIM)
            )
            country = COUNTRY_CIM;
        }
        else if(qrCodeData.length == 4){
            country = COUNTRY_CIM;
        }

        // The household row is inserted only when none exists, so activating again with another id
        // leaves the stored row as it was, while the three preferences below are always
        // overwritten. getHouseHold reads the preferences, so the newest activation is what
        // callers see.
        HouseholdDbData householdRequest = new HouseholdDbData();
        householdRequest.setCountry(country);
        householdRequest.setServerEnvironment(environment);
        householdRequest.setHhId(qrCodeData[1]);
        if (DbManager.getHouseHold() == null)
            DbManager.insertHouseHold(householdRequest);
        TillRollPreference.saveHhid(householdRequest.getHhId());
        TillRollPreference.saveCountry(householdRequest.getCountry());
        TillRollPreference.saveEnvironment(householdRequest.getServerEnvironment());
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "QR = "+ qrCode +" is finally Activated at 235");
        return true;
    }

    @Override
    public HouseholdDbData getHouseHold() {
        // Built from preferences, not from the household table, so it reflects the latest
        // activation and has empty or default values before the first one.
        HouseholdDbData household = new HouseholdDbData();
        household.setCountry(TillRollPreference.getCountry());
        household.setHhId(TillRollPreference.getHhid());
        household.setServerEnvironment(TillRollPreference.getEnvironment());
        return household;
    }

    @Override
    public ArrayList<NoScanArticlesDbData> getNoScanArticles() {
        return DbManager.getNoScanArticles();
    }

    @Override
    public ArrayList<FaqDbData> getFaq() {
        return DbManager.getFaq();
    }

    @Override
    public void doRegister() {
        // Registration runs under an "init" com id. On success the delegate is told before the com
        // id is saved, and then the update descriptor is requested with restResult as its handler,
        // which starts the resource refresh chain.
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "doRegister called at 267");
        ApiManager.getComId(new RestResult() {
            @Override
            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                if (isSuccess) {
                    TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "doRegister success called at 285");
                    delegate.managerDidRegisterSucceed(ScanPlusManager.this);
                    TillRollPreference.setComId(responseData);
                    ApiManager.getResourcesToUpdate(restResult);
                } else {
                	TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "doRegister failed called at 277");
                    // The failure text is the response code after a fixed prefix, for example a
                    // 500 gives "RESPONSE_FAIL_500"; the same format is used by the other failure
                    // reports below.
                    delegate.managerDidRegisterFail(ScanPlusManager.this, "RESPONSE_FAIL_" + String.valueOf(responseCode));
                }
            }
        }, "init");
    }

    @Override
    public boolean submitShopRun(final ShopRunDbData shopRun, final boolean isAlreadyOnInternet) {

        // The shop tag is added only when the run has a shop id, articles only when purchases
        // exist, and the non-purchase block only when one is stored. The XML is saved on the shop
        // run row before any network call, so it is kept even when sending is not requested or
        // fails; whenever the method returns, it returns true.
        final ShopRunXmlResponseModel shopRunXmlModel = new ShopRunXmlResponseModel();
        if(shopRun.getShopId()!= null)
            shopRunXmlModel.setShop(formShopTag(shopRun));
        // Usage answers for the whole run are loaded once and matched to each purchase by scan
        // code inside formArticles.
        ArrayList<PurchaseDbData> purchases = DbManager.getPurchasesByShopRun(shopRun.getShopRunId());
        ArrayList<Question> usageQuestionList = DbManager.getUsageQuestionsByShopRun(shopRun.getShopRunId());
        if (purchases != null && purchases.size() > 0)
        	  shopRunXmlModel.setArticles(formArticles(purchases,usageQuestionList));
        NonPurchaseDbData nonPurchase = DbManager.getNonPurchaseByShopRun(shopRun.getShopRunId());
        if (nonPurchase != null)
        	  shopRunXmlModel.setNonPurchase(formNonPurchase(nonPurchase));
        String shopModelXml = DataConversionUtils.modelObjectToXml(shopRunXmlModel);
        DbManager.saveShopRunXmlInShopRunTable(shopRun.getShopRunId(), shopModelXml);
        // Transmit the shop run right away when requested.
        if(isAlreadyOnInternet) {
            // Sending runs under a "data" com id; when that request fails, the delegate gets both
            // a registration failure and a shop run failure with the same text, and the run stays
            // stored unsent.
            ApiManager.getComId(new RestResult() {
                @Override
                public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                    if (isSuccess) {
                        delegate.managerDidRegisterSucceed(ScanPlusManager.this);
                        TillRollPreference.setComId(responseData);
                        transmitShopRun(shopRunXmlModel, shopRun);
                    } else {
                        delegate.managerDidRegisterFail(ScanPlusManager.this, "RESPONSE_FAIL_" + String.valueOf(responseCode));
                        delegate.shopRunDidFail(ScanPlusManager.this, "RESPONSE_FAIL_" + String.valueOf(responseCode));
                    }
                }
            }, "data");
        }
           return true;
    }

    private void transmitShopRun(final ShopRunXmlResponseModel shopRunXmlModel,final ShopRunDbData shopRun) {
        // Success marks the run transmitted and notifies the delegate. On failure the XML is saved
        // again unless the code was 200, where the copy saved by submitShopRun is left as it is.
        // Either way the "data" session is released, and full-size receipts are started 30 seconds
        // later on the looper of the thread that runs this callback.
        ApiManager.submitShopRun(shopRunXmlModel, new RestResult() {
            @Override
            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                if (isSuccess) {
                    // Mark the stored shop run as transmitted.
                    DbManager.setShopRunTransmitted(shopRun.getShopRunId());
                    delegate.shopRunDidSubmit(ScanPlusManager.this, shopRun);
                } else {
                    if(responseCode != HttpURLConnection.HTTP_OK) {
                        String shopModelXml = DataConversionUtils.modelObjectToXml(shopRunXmlModel);
                        DbManager.saveShopRunXmlInShopRunTable(shopRun.getShopRunId(), shopModelXml);
                    }
                    delegate.shopRunDidFail(ScanPlusManager.this, "RESPONSE_FAIL_" + String.valueOf(responseCode));
                }
                doDisconnect("data");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitFullSizeReceipts();
                    }
                }, 30000);
            }
        });
    }

    @Override
    public void submitOutStandingTransfers() {
        // Runs only when unsent receipts exist. Without a receipt com id one is requested; with
        // one, the old "receipt" session is disconnected and the id cleared whatever the result,
        // and only then is a new id requested, so the pass always starts on a fresh session. A
        // failed com id request ends the pass with the id left empty.
        final ArrayList<ReceiptDbData> nonTransmittedReceipt = DbManager.getNonTransmittedReceipts();

        if (nonTransmittedReceipt != null && nonTransmittedReceipt.size() > 0 ) {
            if(TillRollPreference.getReceiptComId().equalsIgnoreCase("")){
                TillRollUtils.printLog("Transmit Receipt","getting new Com Id");
                ApiManager.getComId(new RestResult() {
                    @Override
                    public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                        if (isSuccess) {
                            TillRollPreference.setReceiptComId(responseData);
                            submitReceiptOutStandingTransfer();
                        }
                    }
                },"data");

            }
            else{
                ApiManager.doDisconnect("receipt", new RestResult() {
                    @Override
                    public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                        TillRollPreference.setReceiptComId("");
                        ApiManager.getComId(new RestResult() {
                            @Override
                            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                                if (isSuccess) {
                                    TillRollPreference.setReceiptComId(responseData);
                                    submitReceiptOutStandingTransfer();
                                }
                            }
                        },"data");

                    }
                });
            }

        }
    }

    @Override
    public void cancelOutStandingTransfers() {
    }

    /**
     * Reads the unsent receipts again instead of using the caller's list, so receipts stored while
     * the com id was requested are included. An empty list releases the receipt session unless a
     * full-size pass is running and still needs it.
     */
    private void submitReceiptOutStandingTransfer(){
        final ArrayList<ReceiptDbData> nonTransmittedReceipt = DbManager.getNonTransmittedReceipts();
        if(nonTransmittedReceipt != null) {
            if (nonTransmittedReceipt.size() > 0) {
                submitReceipt(nonTransmittedReceipt);
            } else if(!mSendingFullReceipts){
                doDisconnect("receipt");
            }
        }
    }

    /**
     * Same as submitReceiptOutStandingTransfer but uses the background query and continues through
     * the background transmit chain.
     */
    private void submitReceiptOutStandingTransferBack(){
        final ArrayList<ReceiptDbData> nonTransmittedReceipt = DbManager.getNonTransmittedReceiptsBackground();
        if(nonTransmittedReceipt != null) {
            if (nonTransmittedReceipt.size() > 0) {
                submitReceipt(nonTransmittedReceipt);
            } else if(!mSendingFullReceipts){
                doDisconnect("receipt");
            }
        }
    }

    @Override
    public void submitFullSizeReceipts() {
        submitFullSizeReceiptAll();
    }

    /**
     * Starts a full-size pass only when none is running and the DbManager query returns at least
     * one receipt; the flag itself is set later, in submitFullSizeReceipts, once Wi-Fi is
     * confirmed.
     */
    public void submitFullSizeReceiptAll() {
        if(!mSendingFullReceipts) {
            final ArrayList<ReceiptDbData> nonTransmittedFullReceipt = DbManager.getFullSizeNonTransmittedReceipts();
            if(nonTransmittedFullReceipt != null && nonTransmittedFullReceipt.size() > 0) {
                submitFullSizeReceipts(nonTransmittedFullReceipt);
            }
        }else {
            TillRollUtils.printLog("ScanPlusManager", "Transmission of full receipt already in progress");
        }
    }

    @Override
    public void submitFullSizeReceiptsBackground() {
        if(!mSendingFullReceipts) {
            final ArrayList<ReceiptDbData> nonTransmittedFullReceipt = DbManager.getFullSizeNonTransmittedReceiptsBackground();
            if(nonTransmittedFullReceipt != null && nonTransmittedFullReceipt.size() > 0) {
                submitFullSizeReceipts(nonTransmittedFullReceipt);
            }
        }else {
            TillRollUtils.printLog("ScanPlusManager", "Transmission of full receipt already in progress");
        }
    }

    /**
     * Uploads happen only on Wi-Fi. Off Wi-Fi nothing is sent and mSendingFullReceipts is cleared,
     * so a pass that loses Wi-Fi ends and a later one can start. Requires a non-empty list, because
     * the first entry is sent first.
     */
    private void submitFullSizeReceipts(final List<ReceiptDbData> fullReceipts) {
        if(TillRollUtils.isUserOnWifi(TillRollSession.getContext())){
            // The flag is set before the com id request, so a second call that arrives while the
            // id is awaited is turned away by the guard in submitFullSizeReceiptAll or
            // submitFullSizeReceiptsBackground.
            mSendingFullReceipts = true;
            // Only the head of the list is sent here; transmitFullReceipt calls back into this
            // method with the rest, so Wi-Fi is checked again before each receipt.
            final ReceiptDbData receipt = fullReceipts.get(0);
            if(TillRollPreference.getReceiptComId().equalsIgnoreCase("")){
                TillRollUtils.printLog("Transmit full Receipt","getting new Com Id");
                ApiManager.getComId(new RestResult() {
                    @Override
                    public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                        if (isSuccess) {
                            TillRollPreference.setReceiptComId(responseData);
                            transmitFullReceipt(receipt, fullReceipts);
                        } else {
                            mSendingFullReceipts = false;
                        }
                    }
                },"data");

            }
            else{
                transmitFullReceipt(receipt, fullReceipts);
            }
        } else {
            mSendingFullReceipts = false;
        }

    }

    /**
     * On success the local image, looked up by its stored full-size path in the app's pictures
     * folder, is deleted and the row is marked transmitted; on failure the row stays unsent for a
     * later pass. Either way the next entry follows: a list of three sends the first, then the
     * last two, then the last one, and the empty remainder clears the flag and releases the
     * "receipt" session.
     */
    private void transmitFullReceipt(final ReceiptDbData receipt, final List<ReceiptDbData> fullReceipts) {
        TillRollUtils.printLog("Transmit full receipt","Sending Image:"+receipt.getId());
        ApiManager.submitFullSizeImageFile(receipt, new RestResult() {
            @Override
            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                if(isSuccess){
                    if(receipt.getFullSizeImagePath()!=null && !receipt.getFullSizeImagePath().equalsIgnoreCase("")){
                        File imageFile = new File(TillRollSession.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),receipt.getFullSizeImagePath());
                        if(imageFile.exists()){
                            imageFile.delete();
                            TillRollUtils.printLog("Transmit full receipt","full size image deleted after transmission:"+receipt.getId());
                        }
                    }
                    DbManager.setFullSizeReceiptTransmitted(receipt.getId());
                    TillRollUtils.printLog("Transmit full receipt","full size image transmitted:"+receipt.getId());
                }

                // subList returns a view of the original list without copying, so each step wraps
                // the previous view; the list must not be changed structurally while a pass runs.
                List<ReceiptDbData> receiptListToProcess = fullReceipts.subList(1, fullReceipts.size());
                if (receiptListToProcess.size() > 0) {
                    submitFullSizeReceipts(receiptListToProcess);
                } else {
                    mSendingFullReceipts = false;
                    doDisconnect("receipt");
                }
            }
        });
    }

    @Override
    public ArrayList<HouseHoldMemberDbData> getHouseHoldMembers(String listName) {
        return DbManager.getAllHouseHoldMembers(listName);
    }

    @Override
    public ArrayList<ShopDbData> getShops() {
        return DbManager.getAllShops();
    }

    @Override
    public void createShopRun(ShopRunDbData shoprun) {
        DbManager.createShopRun(shoprun);
    }

    @Override
    public void createPurchases(ArrayList<PurchaseDbData> purchases) {
            DbManager.insertPurchases(purchases);
    }

    @Override
    public void createNonPurchase(NonPurchaseDbData nonPurchase) {
        DbManager.insertNonPurchase(nonPurchase);
    }

    @Override
    public void createReceipts(ArrayList<ReceiptDbData> receipts) {
        DbManager.insertReceipts(receipts);
    }

    @Override
    public ShopRunDbData getOpenShopRun() {
        return DbManager.getOpenShopRun();
    }

    @Override
    public ArrayList<PurchaseDbData> getPurchases(String shopRunId) {
        return DbManager.getPurchasesByShopRun(shopRunId);
    }

    @Override
    public ArrayList<ReceiptDbData> getReceipts(String shopRunId) {
        return DbManager.getReceiptsByShopRun(shopRunId);
    }

    @Override
    public NonPurchaseDbData getNonPurchase(String shopRunId) {
        return DbManager.getNonPurchaseByShopRun(shopRunId);
    }


    @Override
    public ArrayList<ShopRunDbData> getPastShopRuns() {
        return DbManager.getPastShopRuns();
    }


    /**
     * The article API is used only when its config row exists, is not hidden, and has a value; the
     * value is passed as the API location. Otherwise the generic product search runs, and a
     * missing or empty symbology falls back to the upper-cased shop prefix, so "de" becomes "DE". Every lookup
     * ends in exactly one scannedProductInfo call, with an empty title when nothing was found or
     * the request failed.
     */
    @Override
    public void getProductName(final String scanCode, String symbology, String shopPrefix,final String scannedSymbology) {

        String finalSymbology;

        // The config row is fetched up to four times from DbManager here and below; the article
        // API path is chosen only when the row exists, is not hidden and has a non-null value.
        if(DbManager.getUrlConfig(AFTER_SHOPRUN_ARTICLE_API_URL) == null || DbManager.getUrlConfig(AFTER_SHOPRUN_ARTICLE_API_URL).isHidden() ||
                DbManager.getUrlConfig(AFTER_SHOPRUN_ARTICLE_API_URL).getValue() == null){
            finalSymbology = symbology;
            if ((finalSymbology == null || finalSymbology.isEmpty()) && shopPrefix != null) {
                finalSymbology = shopPrefix.toUpperCase();
            }
            // Copied into a final local because the callback below needs it and finalSymbology is
            // reassigned above.
            final String finalSymbology1 = finalSymbology;
            ApiManager.getProductInfo(scanCode, finalSymbology, new RestResult() {
                @Override
                public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                    if (isSuccess) {

                        BarcooSearchResponseModel model = new Gson().fromJson(responseData,BarcooSearchResponseModel.class);

                        // Only the first document's title is used when several products are found.
                        if(model.getResponse().getNumberFound() != 0) {
                            delegate.scannedProductInfo(ScanPlusManager.this, model.getResponse().getDocs()[0].getTitle(),scanCode,finalSymbology1,scannedSymbology);
                        }
                        else{
                            delegate.scannedProductInfo(ScanPlusManager.this, "", scanCode, finalSymbology1, scannedSymbology);
                        }

                    } else {
                        delegate.scannedProductInfo(ScanPlusManager.this, "", scanCode, finalSymbology1, scannedSymbology);
                    }
                }
            });
        }
        else{
            // Unlike the generic search, this path passes the symbology unchanged, even when
            // empty, and reports that same value back to the delegate; the shop prefix is handed
            // to the API call as a separate argument.
            finalSymbology = symbology;
            final String finalSymbology2 = finalSymbology;
            ApiManager.getArticleAPISearchProductInfo(scanCode, symbology,shopPrefix, DbManager.getUrlConfig(AFTER_SHOPRUN_ARTICLE_API_URL).getValue(),new RestResult() {
                @Override
                public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                    if (isSuccess) {
                        ArticleAPISearchResponseModel model = new Gson().fromJson(responseData,ArticleAPISearchResponseModel.class);

                        if(model.getResponse().getNumberFound() != 0) {
                            delegate.scannedProductInfo(ScanPlusManager.this, model.getResponse().getTitle(),scanCode,finalSymbology2,scannedSymbology);
                        }
                        else {
                            delegate.scannedProductInfo(ScanPlusManager.this, "", scanCode, finalSymbology2, scannedSymbology);
                        }
                    } else {
                        delegate.scannedProductInfo(ScanPlusManager.this, "", scanCode, finalSymbology2, scannedSymbology);
                    }
                }
            });
        }



    }

    @Override
    public ArrayList<ShopDbData> getRecentlyUsedShops() {
        return ShopRunDao.getInstance(TillRollSession.getContext()).getRecentlyUsedShops();
    }

    @Override
    public void deleteReceiptWithId(String id) {
        DbManager.deleteReceiptWithId(id);
    }

    @Override
    public void deleteShopRunWithId(String shopRunId) {
        DbManager.deleteShopRunWithId(shopRunId);
    }

    @Override
    public void deletePurchaseWithId(String purchaseId) {
        DbManager.deletePurchaseWithId(purchaseId);
    }

    @Override
    public void submitTerms(String terms) {
        // The opt-in time uses the device's default locale and a pattern of four-digit year,
        // month, day, a hyphen, then 24-hour hours, minutes and seconds, with no separators
        // between the other parts.
        String date = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
        final TermsXmlDataModel dataModel = new TermsXmlDataModel();
        dataModel.setHhId(TillRollPreference.getHhid());
        dataModel.setOptInDate(date);
        dataModel.setOptInText(terms);
        // The terms are sent under an "init" com id, which is released after the submit whatever
        // its result. When the com id request fails, the delegate gets the bare response code as
        // text, without the prefix; a failed submit passes the response body instead.
        ApiManager.getComId(new RestResult() {
            @Override
            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                if (isSuccess) {
                    delegate.managerDidRegisterSucceed(ScanPlusManager.this);
                    TillRollPreference.setComId(responseData);
                    ApiManager.submitTerms(dataModel,new RestResult() {
                        @Override
                        public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                            if (isSuccess) {
                                delegate.termsCallback(ScanPlusManager.this, true,"");
                            } else {
                                delegate.termsCallback(ScanPlusManager.this, false,responseData);
                            }
                            doDisconnect("init");
                        }
                    });
                } else {
                    delegate.managerDidRegisterFail(ScanPlusManager.this, "RESPONSE_FAIL_" + String.valueOf(responseCode));
                    delegate.termsCallback(ScanPlusManager.this,false,String.valueOf(responseCode));
                }
            }
        }, "init");

    }

    @Override
    public void deleteScannedProducts(String shopRunId) {
        DbManager.deleteScannedProducts(shopRunId);
    }

    @Override
    public void deleteFreshProducts(String shopRunId) {
        DbManager.deleteFreshProducts(shopRunId);
    }

    @Override
    public ArrayList<OrderTypeDbData> getOrderTypes() {
        return DbManager.getOrderTypes();
    }

    @Override
    public ArrayList<UrlConfigDbData> getUrlConfig() {
        return DbManager.getUrlConfig();
    }

    @Override
    public List<ReceiptDbData> getReceiptsPendingThreshold() {
        return DbManager.getReceiptsPendingThreshold();
    }

    @Override
    public void setReceiptThresholded(int id) {
        DbManager.setReceiptThresholded(id);
    }

    @Override
    public void saveAdId(String adId) {
        TillRollPreference.saveAdId(adId);
    }

    @Override
    public UrlConfigDbData getAfterShopRunExternalUrl() {
        return DbManager.getUrlConfig(AFTER_SHOPRUN_EXTERNAL_URL);
    }

    @Override
    public UrlConfigDbData getSurveyCounterApi() {
        return DbManager.getUrlConfig(SURVEY_COUNTER_API_URL);
    }

    /**
     * Always returns null; the count is delivered through surveyCountCallBack, 0 when the request
     * fails.
     */
    @Override
    public String getSurveyCount(String surveyCounterUrl) {
        // No com id is requested here; the counter URL is handed to ApiManager as the second
        // argument, and a zero count and a failed request both reach the delegate as 0.
        ApiManager.getSurveyCount(new RestResult() {
            @Override
            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                if (isSuccess) {

                    SurveyCountResponseModel model = new Gson().fromJson(responseData, SurveyCountResponseModel.class);
                    if (model.getResponse().getCount() != 0) {
                        delegate.surveyCountCallBack(ScanPlusManager.this, model.getResponse().getCount());
                    } else {
                        delegate.surveyCountCallBack(ScanPlusManager.this, 0);
                    }

                } else {
                    delegate.surveyCountCallBack(ScanPlusManager.this, 0);
                }
            }
        }, surveyCounterUrl);
        return null;
    }

    @Override
    public boolean isTermAndConditionUpdated() {
        return TillRollPreference.getTermAndCondtionUpdated();
    }

    @Override
    public void setTermAndConditionByDefault(boolean value) {
        TillRollPreference.setTermAndCondtionUpdated(value);
    }

    @Override
    public UrlConfigDbData getDirectPriceAfterScan() {
        return DbManager.getUrlConfig(DIRECT_PRICE_AFTER_SCAN);
    }

    @Override
    public void postUpdateFCMToken(String fcmToken) {
        // Sent without a com id; on failure the delegate receives the response body as the error
        // text.
        ApiManager.postUpdatedFCMToken(new RestResult() {
            @Override
            public void OnRestResult(boolean isSuccess, int responseStatusCode, String responseData) {
                if (isSuccess) {
                    delegate.fcmUpdateCallBack(ScanPlusManager.this,true,"");
                }else {
                    delegate.fcmUpdateCallBack(ScanPlusManager.this,false,responseData);
                }
            }
        },fcmToken);
    }

    @Override
    public String getAppResourceLocation() {
        // Holds the absolute path of the HTML resource file saved most recently, since each
        // successful download in updateHtmlResources overwrites it, or the stored default before
        // any download.
        return TillRollPreference.getFilePath();
    }

    @Override
    public boolean getInitialBackboneConnectionState() {
        return TillRollPreference.getInitialBackboneConnectionState();
    }

    /**
     * Handler for the update descriptor requested by doRegister. On success all HTML resource
     * names are copied into a new list, which the refresh chain shortens one name at a time. A
     * failure with a code other than 200 is reported as a registration failure; a failure with
     * code 200 requests the descriptor again, with no limit on how often.
     */
    RestResult restResult = new RestResult() {
        @Override
        public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
            if (isSuccess) {
                GetUpdateDescriptorResponseModel updateDescriptor = new Gson().fromJson(responseData, GetUpdateDescriptorResponseModel.class);

	            ArrayList<String> htmlResourcesToBeUpdated = new ArrayList<>();
                for (String resource : htmlResources) {
		            htmlResourcesToBeUpdated.add(resource);
	            }
	            updateHtmlResources(htmlResourcesToBeUpdated, updateDescriptor);

            } else if (responseCode != HttpURLConnection.HTTP_OK) {
                delegate.managerDidRegisterFail(ScanPlusManager.this, "RESPONSE_FAIL_" + String.valueOf(responseCode));
            } else {
                // Response code 200 without success: request the update descriptor again.
                ApiManager.getResourcesToUpdate(restResult);
            }
        }
    };

	/**
	 * Handles only the first name of a non-empty list, matching it against the descriptor by name
	 * without regard to case. Each path ends in exactly one call to processNextHtmlResource:
	 * directly when the name is absent or its version matches, and from the download callback,
	 * whether the download succeeded or not, otherwise.
	 */
	private void updateHtmlResources(final List<String> htmlResourceNames, GetUpdateDescriptorResponseModel updateDescriptor){
		ResourceResponseObject resourceResponseObject = null;
		boolean isValidResourceForAfterShopData = false;
		String htmlResourceToBeUpdated = htmlResourceNames.get(0);
		// Check if backbone has the resource.
		for (int i = 0; i < updateDescriptor.getResources().length; i++) {
			ResourceResponseObject object = updateDescriptor.getResources()[i];
			if (object.getName().equalsIgnoreCase(htmlResourceToBeUpdated)) {
				isValidResourceForAfterShopData = true;
				resourceResponseObject = new ResourceResponseObject();
				resourceResponseObject.setChecksum(object.getChecksum());
				resourceResponseObject.setGroup(object.getGroup());
				resourceResponseObject.setName(object.getName());
				resourceResponseObject.setVersion(object.getVersion());
				break;
			}
		}
		if(isValidResourceForAfterShopData) {
			String versionToBeSaved;
			// Current version
			final String htmlResourceVersion = TillRollPreference.geHtmlResourceVersion(htmlResourceToBeUpdated);
			// Download only when the stored version differs from the backbone version.
			if (!htmlResourceVersion.equalsIgnoreCase(resourceResponseObject.getVersion())) {
				versionToBeSaved = resourceResponseObject.getVersion();
				ApiManager.getUpdatedResource(resourceResponseObject.getGroup(),
						resourceResponseObject.getName(),
						resourceResponseObject.getVersion(),
						"0",
						new RestResult() {
							@Override
		                    public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
		                        if (isSuccess) {
		                            // The file is written to the app's own downloads folder under
		                            // the resource name, and any older copy is deleted first, so a
		                            // failed write can leave no file for that name.
		                            File file =new File(TillRollSession.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), htmlResourceToBeUpdated);
		                            if(file.exists()){
			                            file.delete();
		                            }
		                            try {
			                            try (FileOutputStream fos = new FileOutputStream(file)) {
				                            // The body is written with the platform's default
				                            // charset; the stream is closed by try-with-resources
				                            // even when the write throws.
				                            fos.write(responseData.getBytes());
			                            }
			                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(),"File saved successfully in " + file.getAbsolutePath());
			                            TillRollPreference.setFilePath(file.getAbsolutePath());
			                            // Reads the saved file back on a separate thread only to
			                            // write its content into the note; the refresh chain
			                            // continues without waiting for it.
			                            new Thread(new Runnable() {
				                            @Override
				                            public void run() {
					                            try {
						                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), file.getAbsolutePath()+" File content after saved "+ TillRollUtils.getStringFromFile(file.getAbsolutePath()));
					                            } catch (Exception e) {
						                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(),"Error while reading file content"+TillRollUtils.getStackAsString(e));
						                            e.printStackTrace();
					                            }
				                            }
			                            }).start();
			                            // Only a saved file takes the new version; one that failed
			                            // to save is downloaded again with the next descriptor.
			                            TillRollPreference.saveHtmlResourceVersion(htmlResourceToBeUpdated, versionToBeSaved);

		                            } catch (Exception ex) {
			                            TillRollUtils.generateNoteOnSD(TillRollSession.getContext(),"File not saved "+TillRollUtils.getStackAsString(ex));
			                            ex.printStackTrace();
		                            }
								}
								// Process next html resource.
								processNextHtmlResource(htmlResourceNames, updateDescriptor);
							}
						});
				// The terms-updated flag is set as soon as a new termsAct.htm version is
				// requested, before the download result is known.
				if(resourceResponseObject.getName().equalsIgnoreCase(htmlResources[14])){
					TillRollPreference.setTermAndCondtionUpdated(true);
				}
			}
			// if both version matches, no need to make call
			else {
				// With matching versions the flag is set only when no preference has been stored
				// yet, so a fresh install gets true while an existing false, for example after the
				// user accepted, is kept.
				if(resourceResponseObject.getName().equalsIgnoreCase(htmlResources[14])){
					if(!TillRollPreference.isTermAndCondtionPrefrenceExists()) {
						TillRollPreference.setTermAndCondtionUpdated(true);
					}
				}
				// Process next html resource.
				processNextHtmlResource(htmlResourceNames, updateDescriptor);
			}
		}else{
			// Process next html resource.
			processNextHtmlResource(htmlResourceNames, updateDescriptor);
		}
	}

	private void processNextHtmlResource(List<String> htmlResourceNames, GetUpdateDescriptorResponseModel updateDescriptor){
		// Drops the handled name and recurses, so the 20 names give 20 nested calls; once the list
		// is exhausted the chain moves on to the FAQ.
		List<String> htmlResourceListToBeProcessed = htmlResourceNames.subList(1, htmlResourceNames.size());
		if(htmlResourceListToBeProcessed.size() > 0) {
			updateHtmlResources(htmlResourceListToBeProcessed, updateDescriptor);
		}else{
			updateFaq(updateDescriptor);
		}
	}

    /**
     * Looks up "faq.xml" in the descriptor and downloads it only when the stored version differs.
     * On a successful parse every FAQ row is replaced and the new version saved; a parse failure
     * keeps the old rows and version, so the next descriptor tries again. Every path continues
     * with the no-scan articles.
     */
    private void updateFaq(GetUpdateDescriptorResponseModel updateDescriptor) {
        for (int i = 0; i < updateDescriptor.getResources().length; i++) {
            ResourceResponseObject object = updateDescriptor.getResources()[i];
            if (object.getName().equalsIgnoreCase("faq.xml")) {
                faqResponse = new ResourceResponseObject();
                faqResponse.setChecksum(object.getChecksum());
                faqResponse.setGroup(object.getGroup());
                faqResponse.setName(object.getName());
                faqResponse.setVersion(object.getVersion());
                break;
            }
        }

        final String faqVersion = TillRollPreference.getFaqVersion();
        if (faqResponse != null) {
            if (!faqVersion.equalsIgnoreCase(faqResponse.getVersion()))
                ApiManager.getUpdatedResource(faqResponse.getGroup(), faqResponse.getName(), faqResponse.getVersion(), "0", new RestResult() {
                    @Override
                    public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                        if (isSuccess) {
                            FaqResponseXmlModel data = (FaqResponseXmlModel) DataConversionUtils.getModelObjectFromXml(FaqResponseXmlModel.class, responseData);
                            ArrayList<FaqDbData> faqs = new ArrayList<>();
                            if (data != null && data.getFaqs() != null) {
                                for (int i = 0; i < data.getFaqs().size(); i++) {
                                    FaqDbData faq = new FaqDbData();
                                    faq.setQuestion(data.getFaqs().get(i).getQuestion());
                                    faq.setAnswer(data.getFaqs().get(i).getAnswer());
                                    faqs.add(faq);
                                }
                                DbManager.deleteAllFaq();
                                DbManager.insertFaq(faqs);
                                TillRollPreference.saveFaqVersion(faqResponse.getVersion());
                            }
                        }

	                    updateNoScanArticles(updateDescriptor);

                    }

                });
            else {
                updateNoScanArticles(updateDescriptor);
            }
        }else {
	        updateNoScanArticles(updateDescriptor);
        }
    }

    /**
     * Looks up "noncode.xml" the same way as the FAQ. Rows are replaced only after a successful
     * parse, and every path continues with the household data.
     */
    private void updateNoScanArticles(GetUpdateDescriptorResponseModel updateDescriptor) {
        for (int i = 0; i < updateDescriptor.getResources().length; i++) {
            ResourceResponseObject object = updateDescriptor.getResources()[i];
            if (object.getName().equalsIgnoreCase("noncode.xml")) {
                noScanArticlesResponse = new ResourceResponseObject();
                noScanArticlesResponse.setChecksum(object.getChecksum());
                noScanArticlesResponse.setGroup(object.getGroup());
                noScanArticlesResponse.setName(object.getName());
                noScanArticlesResponse.setVersion(object.getVersion());
                break;
            }
        }

        final String noScanArticleVersion = TillRollPreference.getNoScanArticleVersion();
        if (noScanArticlesResponse != null) {
            if (!noScanArticleVersion.equalsIgnoreCase(noScanArticlesResponse.getVersion()))
                ApiManager.getUpdatedResource(noScanArticlesResponse.getGroup(), noScanArticlesResponse.getName(), noScanArticlesResponse.getVersion(), "0", new RestResult() {
                    @Override
                    public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                        if (isSuccess) {
                            NoScanArticlesResponseXmlModel data = (NoScanArticlesResponseXmlModel) DataConversionUtils.getModelObjectFromXml(NoScanArticlesResponseXmlModel.class, responseData);
                            ArrayList<NoScanArticlesDbData> noScanArticlesList = new ArrayList<>();
                            if (data != null && data.getCategories() != null) {
                                for (int i = 0; i < data.getCategories().size(); i++) {
                                    for (int j = 0; j < data.getCategories().get(i).getArticles().size(); j++) {
                                        NoScanArticleResponseObject noScan = data.getCategories().get(i).getArticles().get(j);
                                        NoScanArticlesDbData noScanArticle = new NoScanArticlesDbData();
                                        // The category is stored as the category's position in the
                                        // document, not a name, so articles of the second category
                                        // get "1"; reordering categories on the server changes
                                        // these values.
                                        noScanArticle.setArticleCategory(String.valueOf(i));
                                        noScanArticle.setArticleCode(noScan.getCode());
                                        noScanArticle.setArticleName(noScan.getText());
                                        noScanArticle.setArticleIcon(noScan.getIcon());
                                        noScanArticlesList.add(noScanArticle);
                                    }
                                }

                                DbManager.deleteAllNoScanArticles();
                                DbManager.insertNoScanArticles(noScanArticlesList);
                                TillRollPreference.saveNoScanArticleVersion(noScanArticlesResponse.getVersion());
                            }
                        }

	                    updateHouseHoldMemberData(updateDescriptor);

                    }
                });
            else
                updateHouseHoldMemberData(updateDescriptor);
        }
        else {
	        updateHouseHoldMemberData(updateDescriptor);
        }
    }

    /**
     * The household entry is found by group "hh" rather than by name, and the download always asks
     * for the name "hh.raw". A download counts as complete only when it contains the closing root
     * tag checked below; otherwise the whole method runs again, with no limit on retries.
     */
    private void updateHouseHoldMemberData(final GetUpdateDescriptorResponseModel updateDescriptor) {
    	shouldExit = false;
        for (int i = 0; i < updateDescriptor.getResources().length; i++) {
            ResourceResponseObject object = updateDescriptor.getResources()[i];
            if (object.getGroup().equalsIgnoreCase("hh")) {
                householdResponse = new ResourceResponseObject();
                householdResponse.setChecksum(object.getChecksum());
                householdResponse.setGroup(object.getGroup());
                householdResponse.setName(object.getName());
                householdResponse.setVersion(object.getVersion());
                break;
            }
        }

        if (householdResponse != null) {
            final String householdVersion = TillRollPreference.getHouseholdVersion();
            if (!householdVersion.equalsIgnoreCase(householdResponse.getVersion())) {
		            ApiManager.getUpdatedResource(householdResponse.getGroup(), "hh.raw", householdResponse.getVersion(), "0", new RestResult() {
			            @Override
			            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
				            if (isSuccess) {
                                if(responseData.contains("</Gfk>")) {
                                    HouseHoldXmlResponseModel data = (HouseHoldXmlResponseModel) DataConversionUtils.getModelObjectFromXml(HouseHoldXmlResponseModel.class, responseData);
                                    // A complete document that doesn't parse counts as a failed download.
                                    if (data == null) {
                                        delegate.householdMembersDidUpdate(ScanPlusManager.this, null);
                                        updateShopsData(updateDescriptor);
                                        return;
                                    }
                                    ArrayList<UrlConfigDbData> urlConfigList = new ArrayList<>();
                                    // A variable is stored hidden when its value is null or equals
                                    // "false" in any case, so "False" gives a hidden row that
                                    // keeps the text "False", while a null value gives a hidden
                                    // row with no value. The URL config is replaced only when the
                                    // document has variables, otherwise the old rows stay.
                                    if (data != null && data.getVariables() != null && data.getVariables().size() != 0) {

                                        for (VariableResponseObject variable : data.getVariables()) {
                                            UrlConfigDbData item = new UrlConfigDbData();
                                            item.setType(variable.getName());
                                            boolean falseValue = false;
                                            if (variable.getValue() != null) {
                                                item.setValue(variable.getValue());
                                                if (variable.getValue().equalsIgnoreCase("false"))
                                                    falseValue = true;
                                                else
                                                    falseValue = false;
                                            } else
                                                falseValue = true;
                                            item.setHidden(falseValue);
                                            urlConfigList.add(item);
	                                        // Setting shouldExit here makes updateShopsData skip
	                                        // the shop step for this chain, so that case ends
	                                        // without a shop callback or a "data" disconnect from
	                                        // this manager.
	                                        if(item.getType().equalsIgnoreCase("myscan_activation_token_url")){
		                                        shouldExit = true;
	                                        }
                                        }
                                        DbManager.deleteAllUrlConfig();
                                        DbManager.insertUrlConfig(urlConfigList);
                                    }
                                    // Members are built by joining each list's answer references
                                    // to the answers by answer id without regard to case; an
                                    // answer referenced by two lists becomes two members with
                                    // different list names.
                                    ArrayList<ListResponseObject> listResponseObjects = data.getIndividuals().getUserLists();
                                    ArrayList<HouseHoldMemberDbData> houseHoldMembers = new ArrayList<>();
                                    for (ListResponseObject listResponseObject : listResponseObjects) {
                                        ArrayList<AnswerReferenceResponseObject> answerReferenceResponseObjects = listResponseObject.getAnswerReferences();
                                        for (AnswerReferenceResponseObject answerReferenceResponseObject : answerReferenceResponseObjects) {
                                            ArrayList<AnswerResponseObject> answerResponseObjects = data.getIndividuals().getAnswers();
                                            for (AnswerResponseObject answerResponseObject : answerResponseObjects) {
                                                if (answerReferenceResponseObject.getAnswerId().equalsIgnoreCase(answerResponseObject.getAnswerId())) {
                                        		HouseHoldMemberDbData hhMember = new HouseHoldMemberDbData();
                                                    hhMember.setDisplayName(answerResponseObject.getText());
                                                    hhMember.setPersonId(answerResponseObject.getValue());
                                                    hhMember.setListName(listResponseObject.getName());
                                                    hhMember.setAnswerId(answerResponseObject.getAnswerId());
                                                    houseHoldMembers.add(hhMember);
                                                }
                                            }
                                        }
                                    }
                                    // The delegate is notified before the version is saved, so the
                                    // new version is stored only after both the table and the
                                    // callback have been handled.
                                    DbManager.deleteAllHouseholdMembers();
                                    DbManager.insertHouseHoldMembers(houseHoldMembers, TillRollPreference.getHhid());
                                    delegate.householdMembersDidUpdate(ScanPlusManager.this,houseHoldMembers);
                                    TillRollPreference.saveHouseHoldVersion(householdResponse.getVersion());
                                  updateShopsData(updateDescriptor);
                                }else{
                                    // Response is not a complete XML document, so request it again.
		                            updateHouseHoldMemberData(updateDescriptor);
                                }
                            }else{
                                // A failed download reports null, keeps the stored version, and
                                // still continues with the shops.
                                delegate.householdMembersDidUpdate(ScanPlusManager.this,null);
                              updateShopsData(updateDescriptor);
                            }
			            }
		            });
            } else {
                // An unchanged version reports an empty list, not null, so the delegate can tell
                // "nothing new" apart from the null sent on failure.
                delegate.householdMembersDidUpdate(ScanPlusManager.this, new ArrayList<HouseHoldMemberDbData>());
              updateShopsData(updateDescriptor);
            }
        }else {
	        updateShopsData(updateDescriptor);
        }
    }

    /**
     * Does nothing while shouldExit is set. Otherwise it finds "shops.shp" and either reports no
     * change, or downloads and replaces shops and order types; each path that runs reports to the
     * delegate once and releases the "data" session.
     */
    private void updateShopsData(GetUpdateDescriptorResponseModel updateDescriptor){
    	if(!shouldExit) {
		    final String currentShopsVersion = TillRollPreference.getShopsVersion();

		    for (int i = 0; i < updateDescriptor.getResources().length; i++) {
			    ResourceResponseObject object = updateDescriptor.getResources()[i];
			    if (object.getName().equalsIgnoreCase("shops.shp")) {
				    shopResponse = new ResourceResponseObject();
				    shopResponse.setChecksum(object.getChecksum());
				    shopResponse.setGroup(object.getGroup());
				    shopResponse.setName(object.getName());
				    shopResponse.setVersion(object.getVersion());
				    break;
			    }
		    }
		    if (shopResponse != null) {
			    TillRollUtils.printLog("ScanPlusManager", "CurrentShopVersion:" + currentShopsVersion + " ShopResponseVersion:" + shopResponse.getVersion());

			    ArrayList<OrderTypeDbData> orderTypeList = DbManager.getOrderTypes();

			    // A matching version is not enough to skip the download: an empty order type table
			    // forces it, so order types are restored even when the shop version did not
			    // change.
			    if (shopResponse.getVersion().equalsIgnoreCase(currentShopsVersion) && orderTypeList.size() != 0) {
				    delegate.shopsDidUpdate(ScanPlusManager.this, HttpURLConnection.HTTP_OK, new ArrayList<ShopDbData>());
				    doDisconnect("data");
			    } else {

				    ApiManager.getUpdatedResource(shopResponse.getGroup(),
						    shopResponse.getName(),
						    shopResponse.getVersion(),
						    "0",
						    new RestResult() {
							    @Override
							    public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
								    if (isSuccess) {
                                        if(responseData.contains("</Gfk>")) {
                                            ShopsXmlResponseModel data = (ShopsXmlResponseModel) DataConversionUtils.getModelObjectFromXml(ShopsXmlResponseModel.class, responseData);
                                            // A complete document that doesn't parse counts as a failed download.
                                            if (data == null) {
                                                delegate.shopsDidUpdate(ScanPlusManager.this, responseCode, null);
                                                doDisconnect("data");
                                                return;
                                            }
                                            // Order types are replaced only when the document
                                            // lists some; otherwise the existing rows are kept.
                                            if (data.getOrderTypes() != null && data.getOrderTypes().size() != 0) {
                                                ArrayList<OrderTypeDbData> orderTypeList = new ArrayList<>();
                                                for (OrderTypeResponseObject item : data.getOrderTypes()) {
                                                    OrderTypeDbData orderTypeDbData = new OrderTypeDbData();
                                                    orderTypeDbData.setValue(item.getValue());
                                                    orderTypeDbData.setText(item.getText());
                                                    orderTypeList.add(orderTypeDbData);
                                                }
                                                DbManager.deleteAllOrderTypes();
                                                DbManager.insertOrderTypes(orderTypeList);
                                            }
                                            ArrayList<ShopDbData> shops = new ArrayList<>();
                                            for (ShopResponseObject item : data.getShops()) {
                                                ShopDbData shop = new ShopDbData();
                                                shop.setPrefix(item.getPrefix());
                                                shop.setShopType(item.getShopType());
                                                shop.setShopCategory(item.getCategory());
                                                shop.setDisplayName(item.getName());
                                                // The shop id comes from the entry's output name,
                                                // which is the value later sent in the shop run XML.
                                                shop.setShopId(item.getOutputName());
                                                shop.setHhId(TillRollPreference.getHhid());
                                                shop.setCreatedAt(TillRollUtils.getStandardDate());
                                                shop.setUpdatedAt(TillRollUtils.getStandardDate());
                                                shop.setProduceBarcodes("");
                                                // Barcode types are joined with commas and no
                                                // trailing comma, so types "a" and "b" give "a,b",
                                                // and a shop without barcodes gets the empty string.
                                                StringBuilder permittedBarcodes = new StringBuilder("");
                                                if (item.getBarcodes() != null) {
                                                    for (int i = 0; i < item.getBarcodes().size(); i++) {
                                                        permittedBarcodes.append(item.getBarcodes().get(i).getType());
                                                        if (i != item.getBarcodes().size() - 1)
                                                            permittedBarcodes.append(",");
                                                    }
                                                }
                                                shop.setPermittedBarcodes(permittedBarcodes.toString());
                                                shops.add(shop);
                                            }

                                            DbManager.deleteAllShops();
                                            DbManager.insertShops(shops);
                                            TillRollPreference.saveShopsVersion(shopResponse.getVersion());

                                            delegate.shopsDidUpdate(ScanPlusManager.this, responseCode, shops);
                                        }else{
	                                        // The retry goes on in this session and disconnects when it ends.
	                                        updateShopsData(updateDescriptor);
	                                        return;
                                        }
								    } else
									    delegate.shopsDidUpdate(ScanPlusManager.this, responseCode, null);
								    doDisconnect("data");
							    }
						    });
			    }
		    }else{
			    // A descriptor without a shops entry is reported as success with an empty list.
			    delegate.shopsDidUpdate(ScanPlusManager.this, HttpURLConnection.HTTP_OK, new ArrayList<ShopDbData>());
			    doDisconnect("data");
		    }
    	}
    }

    private ShopRunShopResponseObject formShopTag(ShopRunDbData shoprun) {
    	
    	// The DAO's "NO PREFIX" answer becomes a null prefix. The prefix is written into the
    	// passed shop run object itself, so the caller's object changes as well.
    	if (getShopPrefix(shoprun.getShopId()).equalsIgnoreCase("NO PREFIX"))
    		shoprun.setShopPrefix(null);
    	else
    		shoprun.setShopPrefix(getShopPrefix(shoprun.getShopId()));
    
        ShopRunShopResponseObject shop = new ShopRunShopResponseObject();
        shop.setDeviceType(TillRollUtils.getDeviceType(TillRollSession.getContext()));
        shop.setOperatingSystem(TillRollUtils.getOsVersion());
        shop.setManufacturer(TillRollUtils.getDeviceManufacturer());
        shop.setModel(TillRollUtils.getDeviceModel());
        shop.setBestellart(shoprun.getPurchaseType());
        shop.setDateTime(shoprun.getCreatedAt());
        shop.setDeviceId(TillRollPreference.getUuid());
        shop.setDialogVersion(String.valueOf(TillRollUtils.getBuildNumber(TillRollSession.getContext())));
        shop.setHhId(TillRollPreference.getHhid());
        shop.setPersonId(shoprun.getPersonId());
        shop.setShopId(shoprun.getShopId());
        shop.setPrefix(shoprun.getShopPrefix());
        // The total is sent in hundredths with up to two decimals, for example 12.34 becomes
        // "1234" and 12.3456 becomes "1234.56"; a null total throws here.
        BigDecimal total = (shoprun.getTotalAmount().multiply(new BigDecimal("100")));
        DecimalFormat deciFormat = new DecimalFormat("0.##");
        shop.setTotalAmount(deciFormat.format(total));
        // When the first receipt carries a QR code, only that code is sent and no receipt images
        // are listed. Otherwise every receipt becomes a bon and the count is the number of
        // receipts.
        ArrayList<ReceiptDbData> recipts = DbManager.getReceiptsByShopRun(shoprun.getShopRunId());
        if(recipts != null && recipts.size() > 0) {
            if(recipts.get(0).getReceiptQRCode()!= null && recipts.get(0).getReceiptQRCode().length()>0){
                shop.setReceipt_qr_code(recipts.get(0).getReceiptQRCode());
            }
            else{
                ArrayList<BonObject> bonList = new ArrayList<>();
                BonsResponseObject bonsObject = new BonsResponseObject();
                bonsObject.setCount(recipts.size());
                for (ReceiptDbData receipt : recipts) {
                    // A receipt without a threshold uuid is listed by its image uuid; one with a
                    // threshold uuid is listed as "highres" with its orientation, full-size path
                    // and forced value.
                    if (receipt.getThresholdUuid() == null || receipt.getThresholdUuid().equalsIgnoreCase("")) {
                        BonObject bonObject = new BonObject();
                        bonObject.setText(receipt.getImageUuid());
                        bonList.add(bonObject);
                    } else {
                        BonObject bonObject = new BonObject();
                        bonObject.setType("highres");
                        bonObject.setOrientation(String.valueOf(receipt.getFullSizeImageOrientation()));
                        bonObject.setText(receipt.getFullSizeImagePath());
                        bonObject.setForced(receipt.getForced());
                        bonList.add(bonObject);
                    }
                }
                bonsObject.setBons(bonList);
                shop.setBons(bonsObject);
            }
        }
        return shop;
    }

    private String getShopPrefix(String shopId) {
        return ShopDao.getInstance(TillRollSession.getContext()).getShopPrefix(shopId);
    }
    
    /**
     * For each purchase, the usage answers whose article code equals its scan code without regard
     * to case are attached as questions, each with its answer values as items. Optional fields are
     * set only when present, so a null title or scan code leaves that tag out.
     */
    private ArrayList<ArticleXmlResponseObject> formArticles(ArrayList<PurchaseDbData> purchases,ArrayList<Question> usageQuestionList) {
        ArrayList<ArticleXmlResponseObject> articles = new ArrayList<ArticleXmlResponseObject>();
        for (PurchaseDbData purchase : purchases) {
        	List<Question> articleSpecificQuestions = new ArrayList<>();
        	
        	for(int qnIndCounter = 0; qnIndCounter < usageQuestionList.size(); qnIndCounter++){
        		if(purchase.getScanCode().equalsIgnoreCase(usageQuestionList.get(qnIndCounter).getArticleCode())){
        			articleSpecificQuestions.add(usageQuestionList.get(qnIndCounter));
        		}
        	}
        	
            ArticleXmlResponseObject article = new ArticleXmlResponseObject();
            if(articleSpecificQuestions.size() > 0){
            	  UsageQuestionXmlResponseObject usageQuestion = new UsageQuestionXmlResponseObject();
            	  ArrayList<QuestionXmlResponseObject> questionList = new ArrayList<>();
            	  for(int questionIndexCounter =0; questionIndexCounter < articleSpecificQuestions.size(); questionIndexCounter++){
            		  QuestionXmlResponseObject question = new QuestionXmlResponseObject();
            		  question.setId(articleSpecificQuestions.get(questionIndexCounter).getQuestionId());
            		  ArrayList<ItemObject> itemList = new ArrayList<>();
                	  for(int indexCounter =0; indexCounter<articleSpecificQuestions.get(questionIndexCounter).getAnswers().size(); indexCounter++){
                		  ItemObject item = new ItemObject();
                		  item.setText(articleSpecificQuestions.get(questionIndexCounter).getAnswers().get(indexCounter).getValue());
                		  itemList.add(item);
                	  }
                	  question.setQuestion(itemList);
                	  questionList.add(question);
            	  }
            	
            	 usageQuestion.setQuestion(questionList);
            	 article.setQuestions(usageQuestion);
            } 
            
            if (purchase.getQuantity() != 0)
                article.setArticleQty(String.valueOf(purchase.getQuantity()));
            if(purchase.getTitle() != null)
                article.setProductType(purchase.getTitle());
            if(purchase.getCreatedAt()!= null)
                article.setDateTime(purchase.getCreatedAt());
            if(purchase.getScanCode() != null)
                article.setScanCode(purchase.getScanCode());
            if(purchase.getBarcodeType() != null)
                article.setBarcodeType(purchase.getBarcodeType());
            if(purchase.getPriceType() != null)
             article.setPriceType(purchase.getPriceType());
             // BigDecimal.equals also compares scale, so only a price of exactly 0 at scale 0 is
             // left out; a price of 0.00 passes and is sent as "0", and 1.5 is sent as "150".
             if(purchase.getPrice() != null && !purchase.getPrice().equals(BigDecimal.ZERO))
                 {
                 BigDecimal totalPrice = (purchase.getPrice().multiply(new BigDecimal("100")));
                 DecimalFormat deciFormat = new DecimalFormat("0.##");
                 article.setPrice(deciFormat.format(totalPrice));
                 }
            articles.add(article);
        }
        return articles;
    }


    private NonPurchaseResponseObject formNonPurchase(NonPurchaseDbData nonPurchase) {
        NonPurchaseResponseObject response = new NonPurchaseResponseObject();
        // The time is taken when the XML is built, not when the non-purchase was recorded, so a
        // resent run gets a new time.
        response.setDateTime(TillRollUtils.getStandardDate());
        response.setFromDate(nonPurchase.getFromDate());
        response.setToDate(nonPurchase.getToDate());
        response.setType(nonPurchase.getReason());
        response.setDeviceId(TillRollPreference.getUuid());
        response.setHhId(TillRollPreference.getHhid());
        return response;
    }

    /**
     * Picks the uuid for the head receipt: its image uuid when it has no threshold uuid, its
     * threshold uuid when the threshold step is done, otherwise none. With none, no request is
     * made and the pass stops at this receipt; a failed com id request also stops it.
     */
    private void submitReceiptBackGround(final List<ReceiptDbData> receipts) {

        final ReceiptDbData receipt = receipts.get(0);
        String thresholdUuid;

        if(receipt.getThresholdUuid()==null || receipt.getThresholdUuid().equalsIgnoreCase("")){
            thresholdUuid=receipt.getImageUuid();
            TillRollUtils.printLog("ScanPlusManager", "Old user previous shopRun image from receipt data object would be sent");
        }
            else
            {
                if(receipt.getThresholdDone() == 1) {
                    thresholdUuid = receipt.getThresholdUuid();
                }
                else
                    thresholdUuid = null;
            }

        if(thresholdUuid != null) {
            if(TillRollPreference.getReceiptComId().equalsIgnoreCase("")){
                TillRollUtils.printLog("Transmit Receipt","getting new Com Id");
                final String imageUuid = thresholdUuid;
                ApiManager.getComId(new RestResult() {
                    @Override
                    public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                        if (isSuccess) {
                            TillRollPreference.setReceiptComId(responseData);
                            transmitReceiptBackground(imageUuid,receipt, receipts);
                        }
                    }
                },"data");

            }
            else{
                transmitReceiptBackground(thresholdUuid,receipt, receipts);
            }
        }
    }

    /**
     * Same selection as submitReceiptBackGround, continuing through the foreground chain.
     */
    private void submitReceipt(final List<ReceiptDbData> receipts) {

        final ReceiptDbData receipt = receipts.get(0);
        String thresholdUuid;

        if(receipt.getThresholdUuid()==null || receipt.getThresholdUuid().equalsIgnoreCase("")){
            thresholdUuid=receipt.getImageUuid();
            TillRollUtils.printLog("ScanPlusManager", "Old user previous shopRun image from receipt data object would be sent");
        }
        else
        {
            if(receipt.getThresholdDone() == 1) {
                thresholdUuid = receipt.getThresholdUuid();
            }
            else
                thresholdUuid = null;
        }

        if(thresholdUuid != null) {
            if(TillRollPreference.getReceiptComId().equalsIgnoreCase("")){
                TillRollUtils.printLog("Transmit Receipt","getting new Com Id");
                final String imageUuid = thresholdUuid;
                ApiManager.getComId(new RestResult() {
                    @Override
                    public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                        if (isSuccess) {
                            TillRollPreference.setReceiptComId(responseData);
                            transmitReceipt(imageUuid,receipt, receipts);
                        }
                    }
                },"data");

            }
            else{
                transmitReceipt(thresholdUuid,receipt, receipts);
            }
        }
    }


    /**
     * Success deletes the image named by the threshold uuid in the app's pictures folder, if any,
     * and marks the receipt transmitted; failure moves on without marking, so the receipt is
     * picked up by a later pass.
     */
    private void transmitReceiptBackground(String imageUuid, final ReceiptDbData receipt, final List<ReceiptDbData> receipts) {
        ApiManager.submitFullSizeImageFile(receipt, new RestResult() {
            @Override
            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                if (isSuccess) {
                    // Delete the local image once it has been uploaded.
                    if(receipt.getThresholdUuid()!=null  && !receipt.getThresholdUuid().equalsIgnoreCase("")){
                        File imageFile =new File(TillRollSession.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),receipt.getThresholdUuid());
                        if(imageFile.exists()){
                            imageFile.delete();
                        }
                    }
                    DbManager.setReceiptTransmitted(receipt.getId());
                    transmitNextReceiptBackground(receipts);

                } else {
                    transmitNextReceiptBackground(receipts);
                }
            }
        });
    }


    /**
     * Same as transmitReceiptBackground, but continues with transmitNextReceipt.
     */
    private void transmitReceipt(String imageUuid, final ReceiptDbData receipt, final List<ReceiptDbData> receipts) {
        ApiManager.submitFullSizeImageFile(receipt, new RestResult() {
            @Override
            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                if (isSuccess) {
                    // Delete the local image once it has been uploaded.
                    if(receipt.getThresholdUuid()!=null  && !receipt.getThresholdUuid().equalsIgnoreCase("")){
                        File imageFile =new File(TillRollSession.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),receipt.getThresholdUuid());
                        if(imageFile.exists()){
                            imageFile.delete();
                        }
                    }
                    DbManager.setReceiptTransmitted(receipt.getId());
                    transmitNextReceipt(receipts);

                } else {
                    transmitNextReceipt(receipts);
                }
            }
        });
    }

    /**
     * When the list runs out and no full-size pass is running, the "receipt" session is released,
     * its id cleared whatever the result, and then a background full-size pass starts on a new id.
     * While a full-size pass is running, nothing further happens here.
     */
    private void transmitNextReceiptBackground(List<ReceiptDbData> receipts) {
        // ---- Proceed if any entity is pending
        receipts = receipts.subList(1, receipts.size());
        if (receipts.size() > 0)
            submitReceiptBackGround(receipts);
        else if(!mSendingFullReceipts){
            ApiManager.doDisconnect("receipt", new RestResult() {
                @Override
                public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                    TillRollPreference.setReceiptComId("");
                    submitFullSizeReceiptsBackground();
                }
            });
        }
    }

    /**
     * Foreground counterpart of transmitNextReceiptBackground; after the disconnect it starts the
     * full-size pass through submitFullSizeReceipts.
     */
    private void transmitNextReceipt(List<ReceiptDbData> receipts) {
        // ---- Proceed if any entity is pending
        receipts = receipts.subList(1, receipts.size());
        if (receipts.size() > 0)
            submitReceipt(receipts);
        else if(!mSendingFullReceipts){
            ApiManager.doDisconnect("receipt", new RestResult() {
                @Override
                public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                    TillRollPreference.setReceiptComId("");
                    submitFullSizeReceipts();
                    }
                });
        }
    }

    /**
     * The stored id is cleared whatever the disconnect result, unless a newer session has replaced
     * it while the disconnect ran. "receipt" clears the receipt com id, and any other type, such as
     * "data" or "init", clears the shared com id.
     */
    private void doDisconnect(final String ComType){
        // The id is read before the request and compared afterwards: if "A" was captured and a new
        // session has stored "B" by the time the answer arrives, "B" is kept; only an unchanged
        // "A" is cleared.
        final String comId = ComType.equalsIgnoreCase("receipt") ? TillRollPreference.getReceiptComId() : TillRollPreference.getComId();
        ApiManager.doDisconnect(ComType, new RestResult() {
            @Override
            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                if(ComType.equalsIgnoreCase("receipt")){
                    if (comId.equals(TillRollPreference.getReceiptComId())) TillRollPreference.setReceiptComId("");
                }else if (comId.equals(TillRollPreference.getComId())) {
                    TillRollPreference.setComId("");
                }
            }
        });
    }


    /**
     * Returns the usage questions to show for a scanned code. An article code matches either the
     * bare ean or the shop prefix followed by the ean; for example, "DE" and "12345" match
     * "DE12345". Questions from every matching usage entry are collected. A missing or unparsable
     * usage JSON, or a null ean, gives an empty list.
     */
    @Override
    public List<Question> checkScanStringUsageStatus(Context context,
                                                     String ean,
                                                     String showIfQuestionCode,
                                                     String showIfQuestionAnswer,
                                                     String shopPrefix) {
        List<Question> questionsToShow = new ArrayList<>();
        Main[] usageDataObject = null;
        List<Question> articleSpecificQuestions =new ArrayList<>();
        // Loaded only while the cached text is null, so a failed load is tried again on the next
        // call.
        if (usageQuestionJsonObj == null) {
                usageQuestionJsonObj = TillRollUtils.loadUsageJson(context);
        }
        if(usageQuestionJsonObj != null) {
            try {
                // Any parse error is caught and treated as no usage data, which gives an empty
                // list.
                usageDataObject = new Gson().fromJson(usageQuestionJsonObj, Main[].class);
            } catch (Exception e) {
                e.printStackTrace();
                usageDataObject = null;
            }
        }

        if(usageDataObject!= null) {
            if (ean != null) {
                for (int indexCounter = 0; indexCounter < usageDataObject.length; indexCounter++) {
                    int ifFoundInListOfArticle = 0;
                    // Setting i to the list size ends the scan of this entry after its first
                    // matching code. With a null shopPrefix the second test compares against
                    // "null" plus the ean.
                    for (int i = 0; i < usageDataObject[indexCounter].getArticlecodes().size(); i++) {
                        if (usageDataObject[indexCounter].getArticlecodes().get(i).equalsIgnoreCase(ean)) {

                            i = usageDataObject[indexCounter].getArticlecodes().size();
                            articleSpecificQuestions = usageDataObject[indexCounter].getQuestions();
                            ifFoundInListOfArticle = 1;

                        }
                        else if (usageDataObject[indexCounter].getArticlecodes().get(i).equalsIgnoreCase(shopPrefix + ean)) {
                            i = usageDataObject[indexCounter].getArticlecodes().size();
                            articleSpecificQuestions = usageDataObject[indexCounter].getQuestions();
                            ifFoundInListOfArticle = 1;
                        }


                    }
                    if (ifFoundInListOfArticle == 1) {
                        // An empty question code selects the questions that have no show-if
                        // conditions. A null code takes the other branch and matches no condition,
                        // so it returns nothing.
                        if ("".equals(showIfQuestionCode)) {
                            for (int j = 0; j < articleSpecificQuestions.size(); j++) {
                                if (articleSpecificQuestions.get(j).getShowIf().size() == 0) {
                                    questionsToShow.add(articleSpecificQuestions.get(j));
                                }
                            }
                        } else {
                            for (int m = 0; m < articleSpecificQuestions.size(); m++) {
                                if (articleSpecificQuestions.get(m).getShowIf().size() > 0) {
                                    for (int k = 0; k < articleSpecificQuestions.get(m).getShowIf().size(); k++) {
                                        // The text before the first dot is the question id and the
                                        // text after it, up to any next dot, the answer id; both
                                        // are compared without regard to case, so "Q1.A2" matches
                                        // code "q1" and answer "a2". A condition needs at least
                                        // one dot.
                                        String[] parts = (articleSpecificQuestions.get(m).getShowIf().get(k)).split("\\.");
                                        String questionId = parts[0];
                                        String answerId = parts[1];
                                        if (questionId.equalsIgnoreCase(showIfQuestionCode) && answerId.equalsIgnoreCase(showIfQuestionAnswer)) {
                                            questionsToShow.add(articleSpecificQuestions.get(m));
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        return questionsToShow;
    }

    @Override
    public void saveUsageQuestionData(Main resultUsageQuestion) {
        DbManager.insertUsageQuestionData(resultUsageQuestion);
    }

    @Override
    public void deletePrdoctFromUsageIfExist(String ean) {
        DbManager.deletePrdoctFromUsageIfExist(ean);
    }

    @Override
    public void deleteUsageQuestiontWithShopRunId(String shopRunId) {
        DbManager.deleteUsageDataFromShopRunIfExist(shopRunId);
    }

    /**
     * Returns all questions of the first usage entry that lists the ean, bare or with the
     * shop prefix. A null ean or no match gives an empty list.
     */
    @Override
    public List<Question> getAllQuestions(Context context,
                                          String ean,
                                          String shopPrefix) {
        List<Question> allQuestions = new ArrayList<>();
        Main[] allUsageObject = null;
        if (usageQuestionJsonObj == null) {
            usageQuestionJsonObj = TillRollUtils.loadUsageJson(context);
        }
        if(usageQuestionJsonObj != null) {
            try {
                allUsageObject = new Gson().fromJson(usageQuestionJsonObj, Main[].class);
            } catch (Exception e) {
                e.printStackTrace();
                allUsageObject = null;
            }
        }
        int ifFoundInListOfArticle = 0;
        if(allUsageObject!= null) {
            if (ean != null) {
                for (int indexCounter = 0; indexCounter < allUsageObject.length; indexCounter++) {
                    // A match ends the scan of this entry, and the flag then returns that entry's
                    // questions at once, so later entries that also list the ean are ignored.
                    for (int i = 0; i < allUsageObject[indexCounter].getArticlecodes().size(); i++) {
                        if (allUsageObject[indexCounter].getArticlecodes().get(i).equalsIgnoreCase(ean)) {

                            i = allUsageObject[indexCounter].getArticlecodes().size();
                            allQuestions = allUsageObject[indexCounter].getQuestions();
                            ifFoundInListOfArticle = 1;

                        }
                        else if (allUsageObject[indexCounter].getArticlecodes().get(i).equalsIgnoreCase(shopPrefix + ean)) {
                            i = allUsageObject[indexCounter].getArticlecodes().size();
                            allQuestions = allUsageObject[indexCounter].getQuestions();
                            ifFoundInListOfArticle = 1;
                        }


                    }
                    if (ifFoundInListOfArticle == 1) {
                        return allQuestions;
                    }
                }
            }
        }
        return allQuestions;
    }

    @Override
    public void submitOutstandingShopRuns() {
        // When no shop runs are outstanding, the full-size receipt pass is started directly; when
        // some are, receipts follow from the timers set after each run.
        if(!mSendingOutStandingShopRun) {
            ArrayList<ShopRunDbData> shopRunList = DbManager.getOutStandingShopRunFromDb();
            if( shopRunList != null && shopRunList.size() >0) {
                submitOutStandingShopRunsList(shopRunList);
            }else {
                mSendingOutStandingShopRun = false;
                submitFullSizeReceiptAll();
            }
        }
        else {
            TillRollUtils.printLog("ScanPlusManager", "Transmission of outstanding shopruns already in progress");
        }
    }

    @Override
    public String getShopPrefixFromDb(String shopId) {
        return getShopPrefix(shopId);
    }

    @Override
    public String getUUID() {
        return TillRollPreference.getUuid();
    }

    @Override
    public String getServerEnvironment() {
	    return TillRollPreference.getEnvironment();
    }

    /**
     * Requires a non-empty list. The receipt com id acts as a gate: when it is empty, one is
     * requested and the runs start only on success, and a failure clears the flag. Each run then
     * gets its own "data" com id. Success and error both advance to the next run, passing the same
     * callback object on, and the flag is cleared after the last run either way.
     */
    private void submitOutStandingShopRunsList(final ArrayList<ShopRunDbData> shopRunDbDataList) {
        mSendingOutStandingShopRun = true;
        outStandingShopRunCount = 0;
        final ShopRunDbData shopRun = shopRunDbDataList.get(outStandingShopRunCount);

        if(TillRollPreference.getReceiptComId().equalsIgnoreCase("")){
            TillRollUtils.printLog("Transmit full Receipt","getting new Com Id");
            ApiManager.getComId(new RestResult() {
                @Override
                public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                    if (isSuccess) {
                        TillRollPreference.setReceiptComId(responseData);
                        submitShopRunInBackgroundOneByOne(shopRun, new ShopRunSubmitBackgroundDelegate() {
                            @Override
                            public void shopSubmited() {
                                outStandingShopRunCount++;
                                if (shopRunDbDataList.size() > outStandingShopRunCount) {
                                    ShopRunDbData currentShopRun = shopRunDbDataList.get(outStandingShopRunCount);
                                    submitShopRunInBackgroundOneByOne(currentShopRun,this);
                                } else {
                                    mSendingOutStandingShopRun = false;
                                }
                            }

                            @Override
                            public void shopSubmitError() {
                                outStandingShopRunCount++;
                                if (outStandingShopRunCount < shopRunDbDataList.size()) {
                                    ShopRunDbData currentShopRun = shopRunDbDataList.get(outStandingShopRunCount);
                                    submitShopRunInBackgroundOneByOne(currentShopRun,this);
                                } else {
                                    mSendingOutStandingShopRun = false;
                                }
                            }
                        });
                    } else {
                        mSendingOutStandingShopRun = false;
                    }
                }
            },"data");

        }
        else{
            submitShopRunInBackgroundOneByOne(shopRun, new ShopRunSubmitBackgroundDelegate() {
                @Override
                public void shopSubmited() {
                    outStandingShopRunCount++;
                    if (shopRunDbDataList.size() > outStandingShopRunCount) {
                        ShopRunDbData currentShopRun = shopRunDbDataList.get(outStandingShopRunCount);
                        submitShopRunInBackgroundOneByOne(currentShopRun, this);
                    } else {
                        mSendingOutStandingShopRun = false;
                    }
                }

                @Override
                public void shopSubmitError() {
                    outStandingShopRunCount++;
                    if (outStandingShopRunCount < shopRunDbDataList.size()) {
                        ShopRunDbData currentShopRun = shopRunDbDataList.get(outStandingShopRunCount);
                        submitShopRunInBackgroundOneByOne(currentShopRun, this);
                    } else {
                        mSendingOutStandingShopRun = false;
                    }
                }
            });
        }


    }

    /**
     * Each run gets a fresh "data" com id stored as the shared com id; a failed request counts as
     * that run's error, so the list still moves on.
     */
    private void submitShopRunInBackgroundOneByOne(final ShopRunDbData shoprun,final ShopRunSubmitBackgroundDelegate shopRunSubmitBackgroundDelegate) {
        ApiManager.getComId(new RestResult() {
            @Override
            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                if(!isSuccess) {
                    shopRunSubmitBackgroundDelegate.shopSubmitError();
                }else {
                    TillRollPreference.setComId(responseData);
                    transmitShopRunBackground(shoprun,shopRunSubmitBackgroundDelegate);
                }
            }
        },"data");
    }

    /**
     * The run is marked transmitted before the callback advances the list, so the next run's com
     * id request starts before this session's disconnect. doDisconnect clears only an unchanged
     * id, so a newer one already stored is kept. Every run also schedules a background receipt
     * transfer 30 seconds later, so three runs schedule three.
     */
    private void transmitShopRunBackground(final ShopRunDbData shopRunDbData, final ShopRunSubmitBackgroundDelegate shopRunSubmitBackgroundDelegate) {
        ApiManager.submitShopRunBackground(shopRunDbData,new RestResult() {
            @Override
            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                if (isSuccess) {
                    DbManager.setShopRunTransmitted(shopRunDbData.getShopRunId());
                    shopRunSubmitBackgroundDelegate.shopSubmited();
                } else {
                   shopRunSubmitBackgroundDelegate.shopSubmitError();
                }
                doDisconnect("data");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitOutStandingTransfersBackground();
                    }
                }, 30000);
            }
        });
    }

    /**
     * Used only to step through outstanding shop runs; both methods move to the next run, so they
     * differ only in which outcome is reported.
     */
    private interface ShopRunSubmitBackgroundDelegate{
        void shopSubmited();
        void shopSubmitError();
    }

    /**
     * Callback shape passed to ApiManager: the success flag, the HTTP response code and the
     * response body as text.
     */
    interface RestResult {
        void OnRestResult(boolean isSuccess, int responseCode, String responseData);
    }

    /**
     * Background counterpart of submitOutStandingTransfers: it uses the background receipt query
     * and always starts on a fresh receipt com id, and its pass ends in the background full-size
     * upload.
     */
    private void submitOutStandingTransfersBackground() {
        final ArrayList<ReceiptDbData> nonTransmittedReceiptList = DbManager.getNonTransmittedReceiptsBackground();

        if (nonTransmittedReceiptList != null && nonTransmittedReceiptList.size() > 0 ) {
            if(TillRollPreference.getReceiptComId().equalsIgnoreCase("")){
                TillRollUtils.printLog("Transmit Receipt","getting new Com Id");
                ApiManager.getComId(new RestResult() {
                    @Override
                    public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                        if (isSuccess) {
                            TillRollPreference.setReceiptComId(responseData);
                            submitReceiptOutStandingTransferBack();
                        }
                    }
                },"data");

            }
            else{
                ApiManager.doDisconnect("receipt", new RestResult() {
                    @Override
                    public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                        TillRollPreference.setReceiptComId("");
                        ApiManager.getComId(new RestResult() {
                            @Override
                            public void OnRestResult(boolean isSuccess, int responseCode, String responseData) {
                                if (isSuccess) {
                                    TillRollPreference.setReceiptComId(responseData);
                                    submitReceiptOutStandingTransferBack();
                                }
                            }
                        },"data");

                    }
                });
            }

        }
    }
}
