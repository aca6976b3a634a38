/*
 * Builds a diagnostics screen. When it is created, it checks five things: network availability,
 * the camera permission, the storage permission, the app resource location reported by the
 * ScanPlus manager, and the manager's initial backbone connection state. Each result is shown as
 * green or red status text. The back row closes the screen, one button mails a named log file
 * through TillRollUtils, and the other mails a plain-text report built from the labels now on
 * screen. The report reads back the displayed text, so it carries the state captured in onCreate.
 * The delegate callbacks are all empty, so nothing is refreshed after creation.
 */
package com.mirinix.tillroll2.DebugApp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.Fonts.ButtonArialBold;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.util.List;

public class OCRDebugActivity extends BaseActivity implements View.OnClickListener, ScanPlusManagerDelegate {
    /**
     * Obtained once in onCreate, with this activity passed as both arguments. It is queried
     * synchronously for the backbone state and the resource location, and its callbacks are
     * ignored.
     */
    private ScanPlusManagerProtocol mScanPlusManagerProtocol;
    private ButtonArialBold btnSendLogFile, btnSendPermission;
    TextViewArialRegular txtHasInternet, txtAppLocation, txtResAppLocation, txtPerCamera, txtPerStorage, txtSmartScanBackBone;
    /**
     * A snapshot taken once in onCreate. No callback or other method changes it later, so the
     * CONNECTED or NOT CONNECTED label reflects the state at creation only.
     */
    private boolean mIsBackboneConnected = false;
    private LinearLayout mLlBack;
    private TextViewInsightLight mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        //region Scan Plus Connectivity
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);
        // Read before any view is looked up. The value is used further down to choose the colour
        // and text of the backbone label.
        mIsBackboneConnected = mScanPlusManagerProtocol.getInitialBackboneConnectionState();
        //endregion

        btnSendLogFile = findViewById(R.id.btnSendLogFile);
        btnSendPermission = findViewById(R.id.btnSendPermission);
        txtHasInternet = findViewById(R.id.txtHasInternet);
        txtAppLocation = findViewById(R.id.txtAppLocation);
        txtResAppLocation = findViewById(R.id.txtResAppLocation);
        txtPerCamera = findViewById(R.id.txtPerCamera);
        txtPerStorage = findViewById(R.id.txtPerStorage);

        mLlBack = findViewById(R.id.llBack);
        mTvTitle =  findViewById(R.id.tvHeaderTitle);

        //SCAN PLUS
        txtSmartScanBackBone = findViewById(R.id.txtSmartScanBackBone);


        TillRollUtils.generateNoteOnSD(this, "debug_perm_file.txt", "");


        mTvTitle.setText("DEBUG INFO");

        // region Check Internet Connection
        if (TillRollUtils.isNetworkAvailable(OCRDebugActivity.this)) {
            txtHasInternet.setTextColor(Color.GREEN);
            txtHasInternet.setText("ONLINE");
        } else {
            txtHasInternet.setTextColor(Color.RED);
            txtHasInternet.setText("OFFLINE");
        }
        //endregion

        // region Check Camera Permission
        if (ContextCompat.checkSelfPermission(OCRDebugActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            txtPerCamera.setTextColor(Color.RED);
            txtPerCamera.setText("NO");
        } else {
            txtPerCamera.setTextColor(Color.GREEN);
            txtPerCamera.setText("YES");
        }
        //endregion

        // region Check Storage Permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            txtPerStorage.setTextColor(Color.RED);
            txtPerStorage.setText("NO");
        } else {
            txtPerStorage.setTextColor(Color.GREEN);
            txtPerStorage.setText("YES");
        }
        //endregion

        //region App Location
        txtResAppLocation.setText(mScanPlusManagerProtocol.getAppResourceLocation());

        //endregion

        //SCAN PLUS
        //region Scan Plus
        if (mIsBackboneConnected) {
            txtSmartScanBackBone.setTextColor(Color.GREEN);
            txtSmartScanBackBone.setText("CONNECTED");
        } else {
            txtSmartScanBackBone.setTextColor(Color.RED);
            txtSmartScanBackBone.setText("NOT CONNECTED");
        }
        //endregion

        mLlBack.setOnClickListener(this);
        // Both buttons and the back row share this activity as their listener. They are told apart
        // by view id in onClick.
        btnSendLogFile.setOnClickListener(this);
        btnSendPermission.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The branch is chosen by view id. The default case also finishes the screen, so any other
        // view wired to this listener would close it.
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.btnSendLogFile:
                // Passes only a subject and a file name. What is attached or read from that file
                // is decided inside TillRollUtils.mail.
                TillRollUtils.mail(OCRDebugActivity.this, "Acme Data Logs to find blank privacy policy issue", "debug_file.txt");
                break;
            case R.id.btnSendPermission:
                saveDataInFileAndMail();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Joins the current label texts into tab-separated key/value lines, grouped under headings
     * with blank lines between sections. For example, with a network and a granted camera
     * permission, the lines read "Internet\tONLINE" and "Camera\tYES". The text is the inline body
     * passed to TillRollUtils.mailInline.
     */
    private void saveDataInFileAndMail() {
        TillRollUtils.mailInline(OCRDebugActivity.this, "Acme Permission Logs to find blank privacy policy issue",
                "\n\nConnectivity\n" +
                        "Internet\t" + txtHasInternet.getText().toString() + "\n" +
                        "With SmartScan BackBone\t" + txtSmartScanBackBone.getText().toString() +
                        "\n\n" +
                        "App location\n" +
                        txtAppLocation.getText().toString() + "\n\n" +
                        "App Resources location\n" +
                        txtResAppLocation.getText().toString() + "\n\n" +
                        "Permissions\n" +
                        "Camera\t" + txtPerCamera.getText().toString() + "\n" +
                        "Storage\t" + txtPerStorage.getText().toString() + "\n\n");
    }

    //SCAN PLUS
    //region Scan Plus
    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol manager) {

    }

    /**
     * This and the other delegate callbacks do nothing. The screen relies only on what it read
     * from the manager during onCreate.
     */
    @Override
    public void managerDidRegisterFail(ScanPlusManagerProtocol manager, String errMsg) {

    }

    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol manager, ShopRunDbData shopRun) {

    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol manager, String errMsg) {

    }

    @Override
    public void termsCallback(ScanPlusManagerProtocol manager, boolean isAccepted, String errMsg) {

    }

    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol manager, String title, String scanCode, String symbology, String scannedSymbology) {

    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol manager, int errorCode, List<ShopDbData> shopsList) {

    }

    @Override
    public void householdMembersDidUpdate(ScanPlusManagerProtocol manager, List<HouseHoldMemberDbData> householdMembersList) {

    }

    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol manager, boolean isSuccess, String errMsg) {

    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol manager, int surveyCount) {

    }
    //endregion
}
