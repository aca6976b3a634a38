/*
 * Callbacks through which a manager reports results back: updated shops and household members,
 * registration, terms, FCM update and survey count outcomes, scanned product details, and shop run
 * submission. Every method takes the reporting ScanPlusManagerProtocol first, so a receiver can
 * tell which manager called it.
 */
package com.mirinix.tillrolllib.ScanPlusManagerInterface;

import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;

import java.util.List;

public interface ScanPlusManagerDelegate {
    /**
     * The errorCode and the list arrive together, and nothing in the signature marks which codes
     * mean success.
     */
    void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManager, int errorCode, List<ShopDbData> shopData);
    void householdMembersDidUpdate(ScanPlusManagerProtocol scanPlusManager, List<HouseHoldMemberDbData> householdMembers);
    // registration result
    void managerDidRegisterSucceed(ScanPlusManagerProtocol scanPlusManager);
    void managerDidRegisterFail(ScanPlusManagerProtocol scanPlusManager, String reason);
    void termsCallback(ScanPlusManagerProtocol scanPlusManager, boolean isTermsAccept, String errorMsg);
    void fcmUpdateCallBack(ScanPlusManagerProtocol scanPlusManager, boolean isFcmUpdateSuccess, String errorMsg);
    void surveyCountCallBack(ScanPlusManagerProtocol scanPlusManager, int surveyCount);
    /**
     * scanCode, symbology and scannedSymbology match the parameters of
     * ScanPlusManagerProtocol.getProductName, with a title added.
     */
    void scannedProductInfo(ScanPlusManagerProtocol scanPlusManager, String title, String scanCode, String symbology, String scannedSymbology);
    // shop run submission result
    void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManager, ShopRunDbData shopRun);
    /**
     * Only the failure reason ("RESPONSE_FAIL_" and the response code) is passed, not the run itself.
     */
    void shopRunDidFail(ScanPlusManagerProtocol scanPlusManager, String reason);
}
