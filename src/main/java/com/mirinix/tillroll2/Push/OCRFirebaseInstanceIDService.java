/*
 * Handles a refreshed Firebase messaging token by reading it, keeping it in a field and posting it
 * to the server through the ScanPlusManager. When fcmUpdateCallBack later reports success, the
 * kept token is written to TillRollPreferences. The token field is the only state the two steps
 * share, so it must be set before the post is sent. The other delegate callbacks do nothing here.
 */
package com.mirinix.tillroll2.Push;

import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.Utils.Logger;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.List;

public class OCRFirebaseInstanceIDService extends FirebaseInstanceIdService implements ScanPlusManagerDelegate
{
	//write logs
	private static final String TAG = "OCRFirebaseInstanceIDService";

	private ScanPlusManagerProtocol mScanPlusManagerProtocol;
	/**
	 * Written in onTokenRefresh and read in fcmUpdateCallBack. It stays null until the first
	 * refresh, which makes fcmUpdateCallBack skip saving.
	 */
	String refreshedToken = null;

	/**
	 * Called when the InstanceID token is updated.
	 */
	@Override
	public void onTokenRefresh()
	{   
		// The service passes itself as both the context and the delegate. The manager must be
		// assigned here, before sendRegistrationToServer dereferences it.
		mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);

		// FirebaseInstanceId.getToken can return null when no token has been generated yet. The
		// value is still posted, but fcmUpdateCallBack will not save a null.
		refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Logger.printLog(TAG, "Refreshed token: " + refreshedToken);
		sendRegistrationToServer(refreshedToken);
	}
	
	/**
	 * Sends the token to the app server.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token){
        Logger.printLog(TAG, "token to your app server " + token);
        
        mScanPlusManagerProtocol.postUpdateFCMToken(token);
	}

	@Override
	public void managerDidRegisterSucceed(ScanPlusManagerProtocol manager)
	{

	}

	@Override
	public void managerDidRegisterFail(ScanPlusManagerProtocol manager, String message)
	{

	}

	@Override
	public void termsCallback(ScanPlusManagerProtocol manager, boolean isTermsAccept, String message)
	{

	}

	@Override
	public void scannedProductInfo(ScanPlusManagerProtocol manager, String title, String scanCode, String symbology, String scannedSymbology)
	{        
	}
    
    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isSuccess, String message)
    {
        // The token is saved only when both conditions hold: a failed update, or a callback that
        // arrives before any refresh, leaves the stored token unchanged.
        if (isSuccess && refreshedToken != null) {
            Logger.printLog("survey count", ""+refreshedToken);
            TillRollPreferences.saveFcmToken(this, refreshedToken);
        }

    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, int surveyCount)
    {
    }

	@Override
	public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, int errorCode, List<ShopDbData> shopDbDataList)
	{

	}

	@Override
	public void householdMembersDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, List<HouseHoldMemberDbData> householdMemberDbDataList)
	{

	}

	@Override
	public void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManagerProtocol, ShopRunDbData shopRunDbData)
	{

	}

	@Override
	public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason)
	{

	}
}
