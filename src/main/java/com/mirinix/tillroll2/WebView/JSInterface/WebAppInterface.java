/*
 * Lets JavaScript in a WebView ask for a fresh survey count and receives the answer as the
 * ScanPlusManager delegate. updateSurveyCount checks that the manager's survey counter API is not
 * hidden, then getSurveyCountApiFromServer checks the network and starts a background thread that
 * passes the counter API's value to the manager's getSurveyCount. The count comes back in
 * surveyCountCallBack, which logs it, stores it in TillRollPreferences and asks the drawer
 * fragment to refresh. Every other delegate callback has an empty body.
 */
package com.mirinix.tillroll2.WebView.JSInterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.mirinix.tillroll2.NavigationDrawer.OCRFragmentNavigationDrawer;
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.Utils.Logger;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.util.List;

public class WebAppInterface implements ScanPlusManagerDelegate  {

    /**
     * Context shared by the manager lookup, the network check and the preferences write.
     */
    Context mContext;
    private ScanPlusManagerProtocol mScanPlusManagerProtocol;
    /**
     * Drawer fragment that surveyCountCallBack tells to refresh after each count arrives.
     */
    OCRFragmentNavigationDrawer mdrawerFragment;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c, OCRFragmentNavigationDrawer drawerFragment) {
        mContext = c;
        // Passing this as the delegate is what routes the manager's callbacks, including
        // surveyCountCallBack, back to this object.
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(
                mContext, this);
        mdrawerFragment=drawerFragment;
    }

    /** Refresh the survey count from the web page */
    @JavascriptInterface
    public void updateSurveyCount() {
        // When the counter API is hidden, nothing is requested and the stored count stays as it
        // was.
        if(!mScanPlusManagerProtocol.getSurveyCounterApi().isHidden()){
            getSurveyCountApiFromServer();
        }
    }

    /**
     * Get survey count API request.
     */
    private void getSurveyCountApiFromServer() {
        // Without a network connection, no request is made, so no callback follows and the stored
        // count is unchanged.
        if (TillRollUtils.isNetworkAvailable(mContext)) {
            // The request runs on a new thread, so the JavaScript call returns without waiting for
            // the server.
            new Thread(new Runnable() {
                public void run() {
                    // The counter API's value is read again inside the thread, just before the
                    // request is made.
                    mScanPlusManagerProtocol
                            .getSurveyCount(mScanPlusManagerProtocol.getSurveyCounterApi().getValue());
                }
            }).start();
        }
    }

    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol manager) {

    }

    @Override
    public void managerDidRegisterFail(ScanPlusManagerProtocol manager, String reason) {

    }

    @Override
    public void shopsDidUpdate(
            ScanPlusManagerProtocol manager, int errorCode,
            List<ShopDbData> updatedShops) {


    }

    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol manager, String title,
                                   String scanCode, String symbology, String scannedSymbology) {

    }

    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol manager, ShopRunDbData shopRun) {

    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol manager, String reason) {

    }

    @Override
    public void termsCallback(ScanPlusManagerProtocol manager, boolean termsStatus,
                              String errorMsg) {

    }

    @Override
    public void householdMembersDidUpdate(
            ScanPlusManagerProtocol manager,
            List<HouseHoldMemberDbData> householdMembers) {

    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol manager,
                                    int surveyCount) {
        // The count is saved to preferences first, and only then is the drawer told to update its
        // survey count values.
        Logger.printLog("survey count",""+surveyCount);
        TillRollPreferences.saveSurveyCounter(mContext,surveyCount);
        mdrawerFragment.updateSurveyCoutValues();

    }

    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol manager, boolean didSucceed,
                                  String errorMsg) {

    }

}
