/*
 * Handles an incoming activation link: it takes the path of the launching Intent's data URI,
 * strips its slashes to form an activation code, and activates a household through
 * ScanPlusManager. When the app-specific external files directory is unavailable, it first asks
 * for write storage permission, and then either onCreate or onRequestPermissionsResult writes
 * status lines to a debug file and calls extractCodeFromPath. If a household id is already saved,
 * an alert is shown and the activity finishes. Otherwise the manager is created, and doActivation
 * saves the household data and opens OCREnterPurchaseActivity on success. Every shown delegate
 * callback has an empty body.
 */
package com.mirinix.tillroll2.UserOnBoarding.BrowserActivation;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.Purchase.OCREnterPurchaseActivity;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.util.Calendar;
import java.util.List;

/**
 * This Activity is to activate user through browser
 */
public class OCRBrowserActivationActivity extends BaseActivity implements ScanPlusManagerDelegate
{
    /**
     * Assigned only in extractCodeFromPath, right before doActivation, which dereferences it; it
     * stays null when a household id is already saved.
     */
    private ScanPlusManagerProtocol mScanPlusManagerProtocol;
    /**
     * Holds the data URI's path at first; extractCodeFromPath then overwrites it with the
     * slash-free code, e.g. "/ABC123" becomes "ABC123".
     */
    private String path;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the storage
     * permission request.
     */
    private final int MY_PERMISSIONS_REQUEST_STORAGE = 291;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Portrait is forced only below API 26; from Android O on, this method leaves the
        // orientation unset.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // With no data URI, nothing else runs in this method and the activity is not finished
        // here.
        if(getIntent().getData()!=null)
        {
            // getPath() leaves out the scheme, host and query, so only the path part of the link
            // carries the code.
            path=getIntent().getData().getPath();
            if(getExternalFilesDir(null) == null)
            {
                // Check Storage permissions only if getExternalFilesDir(null) returns null
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    // The request is asynchronous, so activation continues in
                    // onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_STORAGE.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_STORAGE);
                }
                else
                {
                    // Permission is already held, so the same log lines as the granted branch of
                    // onRequestPermissionsResult are written before extraction.
                    TillRollUtils.generateNoteOnSD(this,"debug_file.txt","Application Initialized");
                    String statusMessage;
                    if (TillRollUtils.isNetworkAvailable(this))
                    {
                        statusMessage="Application has internet connection";
                    }
                    else
                    {
                        statusMessage="Application has no internet connection";
                    }
                    TillRollUtils.generateNoteOnSD(this,"debug_file.txt",statusMessage);
                    TillRollUtils.generateNoteOnSD(this,"debug_file.txt", "Application has storage permission");
                    extractCodeFromPath();
                }
            }
            else
            {
                // The external files directory exists, so the permission check and debug logging
                // are skipped and extraction runs at once.
                extractCodeFromPath();
            }
        }
    }


    /**
     * Permission callback for storage
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only the storage request code is handled; any other code does nothing.
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_STORAGE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Granted: the status lines are logged and the flow continues exactly as
                    // onCreate does when permission was already held.
                    TillRollUtils.generateNoteOnSD(this,"debug_file.txt","Application Initialized");

                    String statusMessage;
                    if (TillRollUtils.isNetworkAvailable(this))
                    {
                        statusMessage="Application has internet connection";
                    }
                    else
                    {
                        statusMessage="Application has no internet connection";
                    }
                    TillRollUtils.generateNoteOnSD(this,"debug_file.txt",statusMessage);
                    TillRollUtils.generateNoteOnSD(this,"debug_file.txt", "Application has storage permission");
                    extractCodeFromPath();
                }
                else
                {
                    // Denied: status is still logged, but no activation runs, and pressing OK on
                    // the alert finishes the activity.
                    TillRollUtils.generateNoteOnSD(this,"debug_file.txt","Application Initialized");

                    String statusMessage;
                    if (TillRollUtils.isNetworkAvailable(this))
                    {
                        statusMessage="Application has internet connection";
                    }
                    else
                    {
                        statusMessage="Application has no internet connection";
                    }
                    TillRollUtils.generateNoteOnSD(this,"debug_file.txt",statusMessage);
                    TillRollUtils.generateNoteOnSD(this,"debug_file.txt", "Application has no storage permission");

                    new AlertDialog.Builder(this)
                            .setMessage(getResources().getString(R.string.errorExternalStoragePermission))
                            .setPositiveButton(getResources().getString(R.string.Ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            finish();
                                        }
                                    }).show();
                }
            }
        }

    }

    /**
     * This method is to handle the path and to extract the code
     */
    private void extractCodeFromPath()
    {
        // A null path (getPath() returned null) means no code, and nothing happens.
        if (path!=null)
        {
            // Every "/" is removed, not just the leading one, so "/AB/12" becomes "AB12".
            path = path.replace("/", "");
            // A non-empty saved household id means this device is already activated, and the new
            // code is ignored.
            if(!TillRollPreferences.getHhId(this).equalsIgnoreCase(""))
            {
                showUserPresentAlert();
            }
            else
            {
                // The activity is passed as both the context and the delegate; this must happen
                // before doActivation, which uses the field.
                mScanPlusManagerProtocol = ScanPlusManager.getInstance(this,this);
                doActivation(path);
            }
        }
    }

    /**
     * This method will be called to show user already activated alert
     */
    private void showUserPresentAlert()
    {
        // The OK button has no listener of its own; the dismiss listener below finishes the
        // activity, so OK, back or any other dismissal all close it.
        Dialog dialog= new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.userAlreadyActivated))
                .setPositiveButton(getResources().getString(R.string.Ok), null).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                OCRBrowserActivationActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Method to do the activation using code
     * @param code code
     */
    private void doActivation(String code) {
        // If the activity is already finishing, no dialog is shown and no activation is attempted.
        if (!isFinishing())
        {
            ProgressDialog progressDialog = new ProgressDialog(this);
            // Not cancelable, so the user cannot dismiss it while activate() runs.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.activating));
            progressDialog.show();

            // activate() returns its verdict as a boolean, which is used straight away.
            if (!mScanPlusManagerProtocol.activate(code))
            {
                // A rejected code is reported; every way out of the alert finishes the activity.
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.errorInvalidCode))
                        .setPositiveButton(getResources().getString(R.string.Ok), null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                finish();
                            }
                        }).show();
            }
            else
            {
                // The household is read after a successful activate(); saving its id makes later
                // links take the already-activated path in extractCodeFromPath.
                TillRollPreferences.saveHhId(mScanPlusManagerProtocol.getHouseHold().getHhId(), this);
                TillRollPreferences.saveHouseholdCountry(mScanPlusManagerProtocol.getHouseHold().getCountry(), this);
                // Stores the current time in milliseconds.
                TillRollPreferences.saveLastExternalShopRunUrlOpenTime(this, Calendar.getInstance().getTimeInMillis());
                Intent intent = new Intent(this, OCREnterPurchaseActivity.class);
                intent.putExtra("data_updated", false);
                startActivity(intent);
                // Finishing takes this activity off the back stack, so pressing back on the
                // purchase screen does not return here.
                finish();
            }
            // activate() has answered either way, so the dialog goes before the window does.
            progressDialog.dismiss();
        }
    }


    /**
     * The delegate callbacks below are required by ScanPlusManagerDelegate but do nothing;
     * activation relies only on the return value of activate().
     */
    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isFcmUpdateSuccess, String errorMsg)
    {

    }

    @Override
    public void householdMembersDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, List<HouseHoldMemberDbData> householdMembers)
    {

    }

    @Override
    public void managerDidRegisterFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason)
    {

    }

    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol scanPlusManagerProtocol)
    {

    }

    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol scanPlusManagerProtocol, String title, String scanCode, String symbology, String scannedSymbology)
    {

    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason)
    {

    }

    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManagerProtocol, ShopRunDbData shopRunDbData)
    {

    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, int errorCode, List<ShopDbData> shopData)
    {

    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, int surveyCount)
    {

    }

    @Override
    public void termsCallback(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isTermsAccept, String errorMsg)
    {

    }
}
