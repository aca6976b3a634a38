/*
 * Static facade over the library's DAOs: each method looks up one DAO with the context from
 * TillRollSession.getContext(), forwards a single call, and returns the DAO's result unchanged. No
 * state is held here and nothing is caught or checked, so argument rules, transactions and failure
 * handling belong to the DAO that is called. Methods come grouped by data kind: household and
 * members, shops, purchases and non-purchases, receipts, shop runs, no-scan articles, FAQ, order
 * types, URL configuration and usage questions.
 */
package com.mirinix.tillrolllib;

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

/**
 * The class is package-private, so even its public methods can only be reached from inside
 * com.mirinix.tillrolllib.
 */
class DbManager {

    /**
     * The private constructor blocks instances; every member is static.
     */
    private DbManager() {
    }

    static HouseholdDbData getHouseHold() {
        // The DAO is fetched again on every call instead of being kept in a field, so reuse is
        // decided by each DAO's getInstance; FaqDao, for example, hands back the first instance it
        // built, whatever context a later call passes.
        HouseHoldDao houseHoldDao = HouseHoldDao.getInstance(TillRollSession.getContext());
        return houseHoldDao.getHouseHold();
    }

    /**
     * The household is passed whole to the DAO; no id or field is checked before the insert.
     */
    static void insertHouseHold(HouseholdDbData householdDbData) {
        HouseHoldDao houseHoldDao = HouseHoldDao.getInstance(TillRollSession.getContext());
        houseHoldDao.insertHouseHold(householdDbData);
    }

    static void deleteHousehold() {
        HouseHoldDao houseHoldDao = HouseHoldDao.getInstance(TillRollSession.getContext());
        houseHoldDao.deleteHousehold();
    }

    /**
     * The household id is passed to the DAO unchanged and stored with each member; reads match
     * it against the household id in preferences.
     */
    static void insertHouseHoldMembers(ArrayList<HouseHoldMemberDbData> houseHoldMemberDbDatas, String householdId) {
        HouseHoldMemberDao houseHoldMemberDao = HouseHoldMemberDao.getInstance(TillRollSession.getContext());
        houseHoldMemberDao.insertHouseHoldMembers(houseHoldMemberDbDatas, householdId);

    }

    /**
     * Returns only the members stored under the given list name.
     */
    static ArrayList<HouseHoldMemberDbData> getAllHouseHoldMembers(String listName) {
        HouseHoldMemberDao houseHoldMemberDao = HouseHoldMemberDao.getInstance(TillRollSession.getContext());
        return houseHoldMemberDao.getAllHouseHoldMembers(listName);
    }

    /**
     * Unlike the insert, no household id is taken, so this method does not narrow the delete to
     * one household.
     */
    static void deleteAllHouseholdMembers() {
        HouseHoldMemberDao houseHoldMemberDao = HouseHoldMemberDao.getInstance(TillRollSession.getContext());
        houseHoldMemberDao.deleteAllHouseholdMembers();
    }

    /**
     * The whole list goes to ShopDao in one call; rows are not split or filtered here.
     */
    static void insertShops(ArrayList<ShopDbData> shopData) {
        ShopDao shopDao = ShopDao.getInstance(TillRollSession.getContext());
        shopDao.insertShops(shopData);
    }


    static ArrayList<ShopDbData> getAllShops() {
        ShopDao shopDao = ShopDao.getInstance(TillRollSession.getContext());
        return shopDao.getAllShops();
    }

    static void deleteAllShops() {
        ShopDao shopDao = ShopDao.getInstance(TillRollSession.getContext());
        shopDao.deleteAllShops();
    }


    /**
     * Forwards the person id with the member; every row with that person id is renamed.
     */
    static void updateHouseholdMember(HouseHoldMemberDbData houseHoldMemberDbData, String personId) {
        HouseHoldMemberDao houseHoldMemberDao = HouseHoldMemberDao.getInstance(TillRollSession.getContext());
        houseHoldMemberDao.updateHouseholdMember(houseHoldMemberDbData, personId);
    }


    /**
     * The list is forwarded in one call, so any batching or transaction across its rows happens
     * inside PurchaseDao.
     */
    static void insertPurchases(ArrayList<PurchaseDbData> purchaseDbDatas) {
        PurchaseDao purchaseDao = PurchaseDao.getInstance(TillRollSession.getContext());
        purchaseDao.insertPurchases(purchaseDbDatas);

    }


    static ArrayList<PurchaseDbData> getPurchasesByShopRun(String shopRunID) {
        PurchaseDao purchaseDao = PurchaseDao.getInstance(TillRollSession.getContext());
        return purchaseDao.getPurchasesByShopRun(shopRunID);
    }

    static void deleteAllPurchases() {
        PurchaseDao purchaseDao = PurchaseDao.getInstance(TillRollSession.getContext());
        purchaseDao.deleteAllPurchases();
    }

    static void insertNonPurchase(NonPurchaseDbData nonPurchaseDbData) {
        NonPurchaseDao nonPurchaseDao = NonPurchaseDao.getInstance(TillRollSession.getContext());
        nonPurchaseDao.insertNonPurchase(nonPurchaseDbData);
    }

    static void deleteAllNonPurchases() {
        NonPurchaseDao nonPurchaseDao = NonPurchaseDao.getInstance(TillRollSession.getContext());
        nonPurchaseDao.deleteAllNonPurchases();
    }

    /**
     * A shop run yields a single non-purchase record here, while purchases and receipts for a shop
     * run come back as lists.
     */
    static NonPurchaseDbData getNonPurchaseByShopRun(String shopRunId) {
        NonPurchaseDao nonPurchaseDao = NonPurchaseDao.getInstance(TillRollSession.getContext());
        return nonPurchaseDao.getNonPurchaseByShopRun(shopRunId);
    }


    static void insertReceipts(ArrayList<ReceiptDbData> receiptDbDatas) {
        ReceiptDao receiptDao = ReceiptDao.getInstance(TillRollSession.getContext());
        receiptDao.insertReceipts(receiptDbDatas);
    }

    static ArrayList<ReceiptDbData> getReceiptsByShopRun(String shopRunId) {
        ReceiptDao receiptDao = ReceiptDao.getInstance(TillRollSession.getContext());
        return receiptDao.getReceiptsByShopRun(shopRunId);
    }

    /**
     * getOpenShopRun takes no id; which run counts as open is decided by ShopRunDao.
     */
    static ShopRunDbData getOpenShopRun() {
        ShopRunDao shopRunDao = ShopRunDao.getInstance(TillRollSession.getContext());
        return shopRunDao.getOpenShopRun();
    }

    static ArrayList<ShopRunDbData> getPastShopRuns() {
        ShopRunDao shopRunDao = ShopRunDao.getInstance(TillRollSession.getContext());
        return shopRunDao.getPastShopRuns();
    }

    /**
     * This and the Background variant are separate DAO queries; the facade adds no threading, so
     * both run on the calling thread.
     */
    static ArrayList<ReceiptDbData> getNonTransmittedReceipts() {
        ReceiptDao receiptDao = ReceiptDao.getInstance(TillRollSession.getContext());
        return receiptDao.getNonTransmittedReceipts();
    }

    static ArrayList<ReceiptDbData> getNonTransmittedReceiptsBackground() {
        ReceiptDao receiptDao = ReceiptDao.getInstance(TillRollSession.getContext());
        return receiptDao.getNonTransmittedReceiptsBackground();
    }

    /**
     * Receipts read here are the ones later marked one by one through setReceiptThresholded.
     */
    static ArrayList<ReceiptDbData> getReceiptsPendingThreshold() {
        ReceiptDao receiptDao = ReceiptDao.getInstance(TillRollSession.getContext());
        return receiptDao.getReceiptsPendingThreshold();
    }

    static ArrayList<ReceiptDbData> getFullSizeNonTransmittedReceipts() {
        ReceiptDao receiptDao = ReceiptDao.getInstance(TillRollSession.getContext());
        return receiptDao.getFullSizeNonTransmittedReceipts();
    }

    static ShopRunDbData getShopRun(String shopRunId) {
        ShopRunDao shopRunDao = ShopRunDao.getInstance(TillRollSession.getContext());
        return shopRunDao.getShopRun(shopRunId);
    }

    /**
     * The receipt setters take an int receipt id, while the receipt delete below takes a String
     * shop run id.
     */
    static void setReceiptTransmitted(int receiptId) {
        ReceiptDao receiptDao = ReceiptDao.getInstance(TillRollSession.getContext());
        receiptDao.setReceiptTransmitted(receiptId);
    }

    /**
     * A separate setter from setReceiptTransmitted, so the full-size transmission of a receipt is
     * marked by its own call.
     */
    static void setFullSizeReceiptTransmitted(int receiptId) {
        ReceiptDao receiptDao = ReceiptDao.getInstance(TillRollSession.getContext());
        receiptDao.setFullSizeReceiptTransmitted(receiptId);
    }

    static void setReceiptThresholded(int receiptId) {
        ReceiptDao receiptDao = ReceiptDao.getInstance(TillRollSession.getContext());
        receiptDao.setReceiptThresholded(receiptId);
    }


    static void deleteAllReceipts() {
        ReceiptDao receiptDao = ReceiptDao.getInstance(TillRollSession.getContext());
        receiptDao.deleteAllReceipts();
    }

    /**
     * The shop run record is handed to the DAO as built by the caller; no id is created here.
     */
    static void createShopRun(ShopRunDbData shopRunDbData) {
        ShopRunDao shopRunDao = ShopRunDao.getInstance(TillRollSession.getContext());
        shopRunDao.createShopRun(shopRunDbData);
    }

    /**
     * The no-argument delete is a different DAO call from deleteShopRunWithId, which targets one
     * run by id.
     */
    static void deleteShopRun() {
        ShopRunDao shopRunDao = ShopRunDao.getInstance(TillRollSession.getContext());
        shopRunDao.deleteShopRun();
    }

    static void setShopRunTransmitted(String shopRunId) {
        ShopRunDao shopRunDao = ShopRunDao.getInstance(TillRollSession.getContext());
        shopRunDao.setShopRunTransmitted(shopRunId);
    }

    /**
     * Recently used shops are read through ShopRunDao, not ShopDao.
     */
    static ArrayList<ShopDbData> getRecentlyUsedShops() {
        ShopRunDao shopRunDao = ShopRunDao.getInstance(TillRollSession.getContext());
        return shopRunDao.getRecentlyUsedShops();
    }

    /**
     * The deletes for a shop run are spread over ShopRunDao, PurchaseDao and ReceiptDao, and no
     * transaction spans them here, so each call commits or fails on its own.
     */
    static void deleteShopRunWithId(String shopRunId) {
        ShopRunDao shopRunDao = ShopRunDao.getInstance(TillRollSession.getContext());
        shopRunDao.deleteShopRunWithId(shopRunId);
    }

    /**
     * The argument is a shop run id and is passed unchanged to deletePurchaseWithId.
     */
    static void deletePurchaseWithId(String shopRunId) {
        PurchaseDao purchaseDao = PurchaseDao.getInstance(TillRollSession.getContext());
        purchaseDao.deletePurchaseWithId(shopRunId);
    }

    /**
     * As with purchases, the value given is a shop run id, forwarded unchanged to
     * deleteReceiptWithId.
     */
    static void deleteReceiptWithId(String shopRunId) {
        ReceiptDao receiptDao = ReceiptDao.getInstance(TillRollSession.getContext());
        receiptDao.deleteReceiptWithId(shopRunId);
    }

    /**
     * Scanned and fresh products of a shop run are removed by two separate PurchaseDao calls, so a
     * caller clearing both must make both.
     */
    static void deleteScannedProducts(String shopRunId) {
        PurchaseDao purchaseDao = PurchaseDao.getInstance(TillRollSession.getContext());
        purchaseDao.deleteScannedProducts(shopRunId);
    }

    static void deleteFreshProducts(String shopRunId) {
        PurchaseDao purchaseDao = PurchaseDao.getInstance(TillRollSession.getContext());
        purchaseDao.deleteFreshProducts(shopRunId);
    }

    static void insertNoScanArticles(ArrayList<NoScanArticlesDbData> noScanArticlesDbData) {
        NoScanArticleDao noScanArticleDao = NoScanArticleDao.getInstance(TillRollSession.getContext());
        noScanArticleDao.insertNoScanArticles(noScanArticlesDbData);

    }

    static void deleteAllNoScanArticles() {
        NoScanArticleDao noScanArticleDao = NoScanArticleDao.getInstance(TillRollSession.getContext());
        noScanArticleDao.deleteAllNoScanArticles();
    }

    static ArrayList<NoScanArticlesDbData> getNoScanArticles() {
        NoScanArticleDao noScanArticleDao = NoScanArticleDao.getInstance(TillRollSession.getContext());
        return noScanArticleDao.getNoScanArticles();
    }

    static void insertFaq(ArrayList<FaqDbData> faqDbData) {
        FaqDao faqDao = FaqDao.getInstance(TillRollSession.getContext());
        faqDao.insertFaq(faqDbData);
    }

    static void deleteAllFaq() {
        FaqDao faqDao = FaqDao.getInstance(TillRollSession.getContext());
        faqDao.deleteAllFaq();
    }

    static ArrayList<FaqDbData> getFaq() {
        FaqDao faqDao = FaqDao.getInstance(TillRollSession.getContext());
        return faqDao.getFaq();
    }

    static void insertOrderTypes(ArrayList<OrderTypeDbData> orderTypeDbData) {
        OrderTypeDao orderTypeDao = OrderTypeDao.getInstance(TillRollSession.getContext());
        orderTypeDao.insertOrderTypes(orderTypeDbData);
    }

    static void deleteAllOrderTypes() {
        OrderTypeDao orderTypeDao = OrderTypeDao.getInstance(TillRollSession.getContext());
        orderTypeDao.deleteAllOrderTypes();
    }

    static ArrayList<OrderTypeDbData> getOrderTypes() {
        OrderTypeDao orderTypeDao = OrderTypeDao.getInstance(TillRollSession.getContext());
        return orderTypeDao.getOrderTypes();
    }

    static void insertUrlConfig(ArrayList<UrlConfigDbData> urlConfigDbData) {
        UrlConfigDao urlConfigDao = UrlConfigDao.getInstance(TillRollSession.getContext());
        urlConfigDao.insertUrlConfig(urlConfigDbData);
    }

    /**
     * The facade name differs from the DAO's: the call made is deleteUrlConfiguration.
     */
    static void deleteAllUrlConfig() {
        UrlConfigDao urlConfigDao = UrlConfigDao.getInstance(TillRollSession.getContext());
        urlConfigDao.deleteUrlConfiguration();
    }

    /**
     * The no-argument overload returns the full list through getAllUrlConfig; the String overload
     * below returns one entry for a key.
     */
    static ArrayList<UrlConfigDbData> getUrlConfig() {
        UrlConfigDao urlConfigDao = UrlConfigDao.getInstance(TillRollSession.getContext());
        return urlConfigDao.getAllUrlConfig();
    }

    static UrlConfigDbData getUrlConfig(String key) {
        UrlConfigDao urlConfigDao = UrlConfigDao.getInstance(TillRollSession.getContext());
        return urlConfigDao.getUrlConfig(key);
    }


    /**
     * The whole Main object is passed on; its questions are not unpacked here.
     */
    public static void insertUsageQuestionData(Main questionList) {
        UsageQuestionDao usageQuestionDao = UsageQuestionDao.getInstance(TillRollSession.getContext());
        usageQuestionDao.insertUsageQuestions(questionList);
    }
    /**
     * The article id goes to deleteUsageQuestionsOfArticle; whether anything matched is not
     * reported back.
     */
    public static void deletePrdoctFromUsageIfExist(String articleId){
        UsageQuestionDao usageQuestionDao = UsageQuestionDao.getInstance(TillRollSession.getContext());
        usageQuestionDao.deleteUsageQuestionsOfArticle(articleId);
    }
    public static void deleteUsageDataFromShopRunIfExist(String shopRunId){
        UsageQuestionDao usageQuestionDao = UsageQuestionDao.getInstance(TillRollSession.getContext());
        usageQuestionDao.deleteUsageDataFromShopRunIfExist(shopRunId);
    }

    public static ArrayList<Question> getUsageQuestionsByShopRun(String shopRunId) {
        UsageQuestionDao usageQuestionDao = UsageQuestionDao.getInstance(TillRollSession.getContext());
       return usageQuestionDao.getUsageQuestionsByShopRun(shopRunId);
    }

    /**
     * The XML string is stored against the given shop run id through ShopRunDao, the same DAO that
     * getOutStandingShopRunFromDb reads from.
     */
    public static void saveShopRunXmlInShopRunTable(String outstandingShopRunId, String shopRunXml){
        ShopRunDao shopRunDao = ShopRunDao.getInstance(TillRollSession.getContext());
        shopRunDao.insertShopRunXml(outstandingShopRunId,shopRunXml);
    }
    /**
     * Reads all outstanding shop runs through getAllOutstandingShopRuns; there is no per-id filter
     * here.
     */
    public static ArrayList<ShopRunDbData> getOutStandingShopRunFromDb(){
        ShopRunDao shopRunDao = ShopRunDao.getInstance(TillRollSession.getContext());
       return shopRunDao.getAllOutstandingShopRuns();
    }
    /**
     * The background counterpart of getFullSizeNonTransmittedReceipts, again a distinct DAO query
     * with no threading added here.
     */
    public static ArrayList<ReceiptDbData> getFullSizeNonTransmittedReceiptsBackground(){
        ReceiptDao receiptDao = ReceiptDao.getInstance(TillRollSession.getContext());
       return receiptDao.getFullSizeNonTransmittedReceiptsBackground();
    }

}
