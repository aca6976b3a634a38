package com.mirinix.tillrolllib;

import com.mirinix.tillrolllib.DataModel.ReceiptDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;

/**
 * Entry point for all service calls; delegates each request to the matching interactor.
 */
class ApiManager {

    // private constructor
    private ApiManager() {

    }

    /**
     * Requests the resources that need to be updated.
     *
     * @param result callback
     */
    static void getResourcesToUpdate(ScanPlusManager.RestResult result) {

        // Every method here writes a note through generateNoteOnSD and then delegates.
        // TillRollSession.getContext() must already be available before any call.
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "Start getting getResourcesToUpdate call at 22");
        // Nothing is returned; the outcome arrives through the RestResult callback.
        HomeInteractorImpl.getResourcesToUpdate(result);
    }

    /**
     * Generate CommId for Shop Reciept Submit
     *
     * @param result   callback
     * @param comType  communication type
     */
    static void getComId(ScanPlusManager.RestResult result, String comType) {
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "getComId called");
        // comType is passed through unchanged.
        HomeInteractorImpl.getComId(result, comType);
    }

    /**
     * Gets an updated resource from the server.
     *
     * @param group          resource group
     * @param name           resource name
     * @param version        resource version
     * @param currentVersion current version
     * @param result         callback for above request
     */
    static void getUpdatedResource(String group, String name, String version, String currentVersion, ScanPlusManager.RestResult result) {
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "getUpdatedResource called");
        // Arguments are forwarded in the same order as they are received.
        HomeInteractorImpl.getUpdatedResource(group, name, version, currentVersion, result);
    }

    /**
     * Submits Shop Run Response which needs to be submit to the server
     *
     * @param shopRunXmlResponseModel shopPrun response
     * @param result                  callback
     */
    static void submitShopRun(ShopRunXmlResponseModel shopRunXmlResponseModel, ScanPlusManager.RestResult result) {
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "submitShopRun called");
        ShopRunInteractorImpl.submitShopRun(shopRunXmlResponseModel, result);
    }

    /**
     * Background variant of submitShopRun that takes the stored ShopRunDbData instead of the XML
     * model. It writes the same note text as submitShopRun, so the notes cannot tell the two
     * apart.
     */
    static void submitShopRunBackground(ShopRunDbData shopRunDb, ScanPlusManager.RestResult result) {
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "submitShopRun called");
        ShopRunInteractorImpl.submitShopRunBackground(shopRunDb, result);
    }


    /**
     * Submits the terms to the server
     *
     * @param termsXmlDataModel request xml
     * @param result            callback
     */
    static void submitTerms(TermsXmlDataModel termsXmlDataModel, ScanPlusManager.RestResult result) {
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "submitTerms called");

        // The request goes to the terms interactor, not HomeInteractorImpl.
        TermsInteractorImpl.submitTerms(termsXmlDataModel, result);
    }

    /**
     * Submits full size image file to the server
     *
     * @param receiptDb receipt database entry
     * @param result    callback
     */
    static void submitFullSizeImageFile(ReceiptDbData receiptDb, ScanPlusManager.RestResult result) {
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "submitFullSizeImageFile called");
        // Handled by ShopRunInteractorImpl, like the other shop run calls.
        ShopRunInteractorImpl.submitFullSizeImageFile(receiptDb, result);
    }

    /**
     * Gets the details about scanned Barcode
     *
     * @param barCode barcode
     * @param barType bar type
     * @param result  callback
     */
    static void getProductInfo(String barCode, String barType, ScanPlusManager.RestResult result) {
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "getProductInfo called");
        ShopRunInteractorImpl.getProductInfo(barCode, barType, result);
    }

    /**
     * Gets the details about scanned Barcode from the article API
     *
     * @param barCode barcode
     * @param barType bar type
     * @param prefix  shop prefix
     * @param url     article API url
     * @param result  callback
     */
    static void getArticleAPISearchProductInfo(String barCode, String barType, String prefix, String url, ScanPlusManager.RestResult result) {
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "getArticleAPISearchProductInfo called");
        // The interactor method is named getArticleAPIProductInfo. The url is passed through for
        // that call.
        ShopRunInteractorImpl.getArticleAPIProductInfo(barCode, barType, prefix, url, result);
    }

    /**
     * Deletes the details from the server for this device ID
     *
     * @param comType communication type
     * @param result  callback
     */
    static void doDisconnect(String comType, ScanPlusManager.RestResult result) {
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "doDisconnect called");

        // The result arrives only through the callback.
        HomeInteractorImpl.doDisconnect(comType, result);
    }

    /**
     * Gets the count for the Survey from server
     *
     * @param result           callback
     * @param surveyCounterUrl survey counter API url
     */
    static void getSurveyCount(ScanPlusManager.RestResult result, String surveyCounterUrl) {
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "getSurveyCount called");
        // The interactor entry point is getSurveyCountNumber, and it takes the callback first.
        HomeInteractorImpl.getSurveyCountNumber(result, surveyCounterUrl);
    }

    /**
     * Api call to send replaced fcm token to server
     *
     * @param restResult callback
     * @param tokenBase  new token
     */
    static void postUpdatedFCMToken(ScanPlusManager.RestResult restResult, String tokenBase) {
        TillRollUtils.generateNoteOnSD(TillRollSession.getContext(), "postUpdatedFCMToken called");
        // tokenBase is forwarded unchanged as the new token.
        HomeInteractorImpl.postUpdateFcmTokenHit(restResult, tokenBase);
    }

}
