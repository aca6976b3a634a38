/*
 * Runs the activation screen. Special launch requests and already-activated users are routed away
 * at once: the disabled state, a migration-data request and a disable request. Otherwise the
 * screen shows a QR scanner, and the one decoded code goes to the ScanPlusManager for activation.
 * Permission handling gates scanner setup, and each later camera on/off switch needs both the
 * static permissionGranted flag and a non-null camera. A successful activation stores household
 * data in TillRollPreferences and starts registration on a worker thread. The manager's delegate
 * overrides then show errors, offer migration to the other app or open OCREnterPurchaseActivity.
 */
package com.mirinix.tillroll2.UserOnBoarding

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.mirinix.tillroll2.BaseActivity
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity
import com.mirinix.tillroll2.Fonts.TextViewArialRegular
import com.mirinix.tillroll2.Fonts.TextViewIconFont
import com.mirinix.tillroll2.Fonts.TextViewInsightLight
import com.mirinix.tillroll2.Preference.TillRollPreferences
import com.mirinix.tillroll2.Purchase.OCREnterPurchaseActivity
import com.mirinix.tillroll2.R
import com.mirinix.tillroll2.Utils.TillRollUtils
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData
import com.mirinix.tillrolllib.DataModel.ShopDbData
import com.mirinix.tillrolllib.DataModel.ShopRunDbData
import com.mirinix.tillrolllib.DataModel.UrlConfigDbData
import com.mirinix.tillrolllib.ScanPlusManager
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol
import com.scandit.datacapture.barcode.capture.BarcodeCapture
import com.scandit.datacapture.barcode.capture.BarcodeCaptureListener
import com.scandit.datacapture.barcode.capture.BarcodeCaptureSession
import com.scandit.datacapture.barcode.capture.BarcodeCaptureSettings
import com.scandit.datacapture.barcode.data.Symbology
import com.scandit.datacapture.barcode.ui.overlay.BarcodeCaptureOverlay
import com.scandit.datacapture.core.capture.DataCaptureContext
import com.scandit.datacapture.core.common.geometry.FloatWithUnit
import com.scandit.datacapture.core.common.geometry.MarginsWithUnit
import com.scandit.datacapture.core.common.geometry.MeasureUnit
import com.scandit.datacapture.core.data.FrameData
import com.scandit.datacapture.core.source.Camera
import com.scandit.datacapture.core.source.FrameSourceState
import com.scandit.datacapture.core.time.TimeInterval
import com.scandit.datacapture.core.ui.DataCaptureView
import com.scandit.datacapture.core.ui.control.TorchSwitchControl
import com.scandit.datacapture.core.ui.viewfinder.RectangularViewfinder

import java.util.Calendar
import java.util.Locale

/**
 * Acts as its own ScanPlusManagerDelegate, BarcodeCaptureListener and click handler, so manager
 * results, scan results and taps all arrive as overrides in this one class.
 */
class OCRActivationActivity : BaseActivity(), ScanPlusManagerDelegate, BarcodeCaptureListener, View.OnClickListener {
    /**
     * Request codes matched in onRequestPermissionsResult: 10 is used when only camera access is
     * requested, 11 when storage is requested along with the camera.
     */
    private val MY_PERMISSIONS_REQUEST_CAMERA = 10
    private val MY_PERMISSIONS_REQUEST_CAMERA_AND_STORAGE = 11

    /**
     * Filled by initViews, which runs only on the activation path; the early-exit branches of
     * onCreate never inflate the layout, so these stay null there.
     */
    private var mLlInfo: LinearLayout? = null
    private var mTvTitle: TextViewInsightLight? = null
    private var mRlScanner: RelativeLayout? = null
    /**
     * Hidden in initViews and made visible only once initializeAndStartBarcodeScanning builds the
     * scanner.
     */
    private var mRlQrOverlay: RelativeLayout? = null
    private var mLlLeftMenu: LinearLayout? = null

    /* Scandit Properties */
    private var dataCaptureContext: DataCaptureContext? = null
    /**
     * Created in initializeAndStartBarcodeScanning; disabled on the first scan result and enabled
     * again by onResume or by the invalid-code dialog.
     */
    private var barcodeCapture: BarcodeCapture? = null
    /**
     * Stays null until scanning is set up, which is why every camera switch tests for null as well
     * as permissionGranted.
     */
    private var camera: Camera? = null

    /**
     * Shown while activation and registration run; dismissed on an invalid code, a missing
     * network, a registration failure or a shop update.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Set in onCreate before any branching, so the later methods dereference it with !! or safe
     * calls.
     */
    private var mScanPlusManagerProtocol: ScanPlusManagerProtocol? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before branching so the capture context already exists when
        // initializeAndStartBarcodeScanning binds the camera and the preview view to it.
        dataCaptureContext = DataCaptureContext.forLicenseKey("YOUR_SCANDIT_LICENSE_KEY")

        // This activity is passed for both arguments and implements ScanPlusManagerDelegate, so
        // manager notifications land in the override methods of this class.
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this)

        // Four exclusive paths follow; each of the first three finishes the activity inside
        // onCreate without ever showing the layout.
        if (TillRollPreferences.isSmartScanDisabled(applicationContext)) {
            // If the other app is installed it is launched with the smartscan_disabled extra;
            // otherwise its store listing is opened so the user can install it.
            if (TillRollUtils.isPackageInstalled("com.gfk.consumerscan", packageManager)) {
                val intent: Intent = packageManager.getLaunchIntentForPackage("com.gfk.consumerscan")!!
                intent.putExtra("smartscan_disabled", true)
                startActivity(intent)
                finish()
            } else {
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.gfk.consumerscan")))
            }
            finish()
        } else if (intent.hasExtra("request_migration_url")) {
            for (config: UrlConfigDbData in mScanPlusManagerProtocol?.urlConfig ?: listOf()) {
                if (config.type.equals("myscan_activation_token_url", true)) {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("hhid", mScanPlusManagerProtocol?.houseHold?.hhId)
                        putExtra("url", config.value)
                        putExtra("deviceId", mScanPlusManagerProtocol?.uuid)
                        putExtra("environment", mScanPlusManagerProtocol?.serverEnvironment)
                    })
                    finish()
                }
            }
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else if (intent.hasExtra("disable_smartscan")) {
            TillRollPreferences.setSmartScanDisabled(true, applicationContext)
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            regularFlow()
        }
    }

    private fun regularFlow() {
        // When the stored household id is empty the activation layout and scanner are set up; any
        // stored id skips straight to the purchase screen.
        if (TillRollPreferences.getHhId(this).equals("", true)) {
            setContentView(R.layout.activity_activation)
            initViews()
            // With no external files directory, write-storage permission is requested together
            // with the camera; otherwise only the camera is requested. Both requests come back
            // through onRequestPermissionsResult.
            if (getExternalFilesDir(null) == null) {
                if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_CAMERA_AND_STORAGE)
                } else {
                    // Permissions are already held: start-up and connectivity are logged to the
                    // debug note file, then the scanner is built at once. The flag is set after
                    // setup, so the onResume that follows onCreate finds a camera and turns it on.
                    TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application Initialized")
                    if (TillRollUtils.isNetworkAvailable(this)) {
                        TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has internet connection")
                    } else {
                        TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has no internet connection")
                    }
                    initializeAndStartBarcodeScanning()
                    permissionGranted = true
                }
            } else {
                if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), MY_PERMISSIONS_REQUEST_CAMERA)
                } else {
                    TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application Initialized")
                    if (TillRollUtils.isNetworkAvailable(this)) {
                        TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has internet connection")
                    } else {
                        TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has no internet connection")
                    }
                    initializeAndStartBarcodeScanning()
                    permissionGranted = true
                }
            }
        } else {
            // Forwards notification_type and external_url from the launch extras; Bundle.getString
            // yields null for an absent key, so a missing value is passed on as null.
            if (intent != null && intent.extras != null) {
                var ocrEnterPurchaseIntent: Intent = Intent(this, OCREnterPurchaseActivity::class.java)
                ocrEnterPurchaseIntent.putExtra("notification_type", intent.extras!!.getString("notification_type"))
                ocrEnterPurchaseIntent.putExtra("external_url", intent.extras!!.getString("external_url"))
                startActivity(ocrEnterPurchaseIntent)
                finish()
            } else {
                startActivity(Intent(this, OCREnterPurchaseActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Prepares the activation layout. It hides the app icon, left menu and QR overlay, shows the
     * info row and a title upper-cased in the default locale, and wires the phone, email and info
     * views to onClick.
     */
    private fun initViews() {
        findViewById<View>(R.id.imgVwAppIcon).visibility = View.GONE
        mLlInfo = findViewById<LinearLayout>(R.id.llInfo)
        mLlInfo!!.visibility = View.VISIBLE
        mTvTitle = findViewById<TextViewInsightLight>(R.id.tvHeaderTitle)
        mTvTitle!!.visibility = View.VISIBLE
        mTvTitle!!.text = resources.getString(R.string.app_name).uppercase(Locale.getDefault())
        mRlScanner = findViewById<RelativeLayout>(R.id.rlScanner)
        mLlLeftMenu = findViewById<LinearLayout>(R.id.llHome)
        mRlQrOverlay = findViewById<RelativeLayout>(R.id.rlQrOverlay)
        mRlQrOverlay!!.visibility = View.GONE
        mLlLeftMenu!!.visibility = View.GONE

        findViewById<TextViewIconFont>(R.id.tvPhone).setOnClickListener(this)
        findViewById<TextViewIconFont>(R.id.tvEmail).setOnClickListener(this)
        val tvLoginProblem = findViewById<TextViewArialRegular>(R.id.tvLoginProblem)
        val loginProblem: String = resources.getString(R.string.txtLoginProblem)
        val callEmail: String = resources.getString(R.string.txtEmailCall)
        // The two strings are joined by one space and only the second part is shrunk to 80%. With
        // a 10-character first string the span runs from index 11 to the end, so the separator
        // space keeps full size.
        val spannable = SpannableString("$loginProblem $callEmail");
        spannable.setSpan(RelativeSizeSpan(0.8f), loginProblem.length + 1, spannable.length, 0);
        tvLoginProblem.setText(spannable)
        mLlInfo!!.setOnClickListener(this)
    }

    /**
     * No-op overrides required by ScanPlusManagerDelegate. This screen acts only on registration
     * failure, household-member and shop updates, and FCM results.
     */
    override fun shopRunDidSubmit(manager: ScanPlusManagerProtocol, shopRun: ShopRunDbData) {

    }

    override fun shopRunDidFail(manager: ScanPlusManagerProtocol, failCode: String) {

    }

    override fun managerDidRegisterSucceed(manager: ScanPlusManagerProtocol) {

    }

    /**
     * Switches the camera off and disables recognition before finishing, so a back press in
     * mid-scan does not leave frames streaming.
     */
    override fun onBackPressed() {
        if (permissionGranted && camera != null) {
            camera?.switchToDesiredState(FrameSourceState.OFF, null)
            barcodeCapture?.setEnabled(false)
        }
        finish()
    }

    /**
     * Turns the camera off while the activity leaves the foreground; onResume reverses this with
     * the same guard.
     */
    override fun onPause() {
        if (permissionGranted && camera != null) {
            camera?.switchToDesiredState(FrameSourceState.OFF, null)
            barcodeCapture?.setEnabled(false)
        }
        super.onPause()
    }

    /**
     * Apart from the invalid-code dialog, this is the only place the camera is switched on.
     * initializeAndStartBarcodeScanning leaves it off, so scanning begins on the first resume
     * after setup.
     */
    override fun onResume() {
        if (permissionGranted && camera != null) {
            camera?.switchToDesiredState(FrameSourceState.ON, null)
            barcodeCapture?.setEnabled(true)
        }
        super.onResume()
    }

    override fun scannedProductInfo(manager: ScanPlusManagerProtocol, title: String, barcode: String, symbology: String, scannedSymbology: String) {

    }

    /**
     * Routes by request code. For 11, index 0 is the camera and index 1 is storage, matching the
     * order of the requested array; for 10 only index 0 is read. Any denial is logged and shows an
     * error dialog whose OK button finishes the activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA_AND_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults.isNotEmpty() && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application Initialized")
                    if (TillRollUtils.isNetworkAvailable(this)) {
                        TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has internet connection")
                    } else {
                        TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has no internet connection")
                    }
                    TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has camera permission")
                    TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has storage permission")
                    // After both grants the scanner is built here, and the flag is set afterwards
                    // so the resume that follows the permission dialog turns the camera on.
                    initializeAndStartBarcodeScanning()
                    permissionGranted = true
                } else {
                    TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has no storage permission")
                    AlertDialog.Builder(this)
                            .setMessage(resources.getString(R.string.errorExternalStoragePermission))
                            .setPositiveButton(resources.getString(R.string.Ok)) { dialog, which -> finish() }
                            .show()
                }
            } else {
                TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application Initialized")
                if (TillRollUtils.isNetworkAvailable(this)) {
                    TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has internet connection")
                } else {
                    TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has no internet connection")
                }
                TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has no camera permission")
                AlertDialog.Builder(this)
                        .setMessage(resources.getString(R.string.errorCameraPermission))
                        .setPositiveButton(resources.getString(R.string.Ok)) { dialog, which -> finish() }
                        .show()
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeAndStartBarcodeScanning()
                permissionGranted = true
            } else {
                TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application Initialized")
                if (TillRollUtils.isNetworkAvailable(this)) {
                    TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has internet connection")
                } else {
                    TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has no internet connection")
                }
                TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application has no camera permission")
                AlertDialog.Builder(this)
                        .setMessage(resources.getString(R.string.errorCameraPermission))
                        .setPositiveButton(resources.getString(R.string.Ok)) { dialog, which -> finish() }
                        .show()
            }
        }
    }

    /**
     * Builds the scanning pipeline in order: settings, then the capture mode bound to the context,
     * then the default camera as frame source. After that come the preview view with its torch
     * control, overlay and scan area, and finally the view is attached and this listener
     * registered. The camera is configured here but not switched on.
     */
    private fun initializeAndStartBarcodeScanning() {
        mRlQrOverlay!!.visibility = View.VISIBLE

        // The barcode capturing process is configured through barcode capture settings
        // which are then applied to the barcode capture instance that manages barcode recognition.
        val settings = BarcodeCaptureSettings()

        val torchControl = TorchSwitchControl(this@OCRActivationActivity)

        torchControl.setImageResource(R.drawable.flash)

        // Only QR codes are recognized.
        settings.enableSymbology(Symbology.QR, true)

        // onBarcodeScanned disables capture on the first result, so one scan leads to one
        // activation attempt regardless of duplicate reporting.
        settings.setCodeDuplicateFilter(TimeInterval.millis(-1L))

        // Create new barcode capture mode with the settings from above.
        barcodeCapture =
                BarcodeCapture.forDataCaptureContext(dataCaptureContext, settings)

        // Use the default camera and set it as the frame source of the context. The camera is off by
        // default and must be turned on to start streaming frames to the data capture context for recognition.
        val cameraSettings = BarcodeCapture.createRecommendedCameraSettings()

        // The camera is handled as nullable. If none is available, the safe calls skip it and the
        // camera != null checks keep the lifecycle methods from switching it.
        camera = Camera.getDefaultCamera()

        camera?.applySettings(cameraSettings)
        dataCaptureContext?.setFrameSource(camera)

        // To visualize the on-going barcode capturing process on screen, setup a data capture view that renders the
        // camera preview. The view must be connected to the data capture context.
        val dataCaptureView = DataCaptureView.newInstance(this@OCRActivationActivity, dataCaptureContext)

        dataCaptureView.addControl(torchControl)
        // The overlay draws recognised codes and the rectangular viewfinder on top of the preview
        // view created above.
        val barcodeCaptureOverlay: BarcodeCaptureOverlay = BarcodeCaptureOverlay.newInstance(barcodeCapture!!, dataCaptureView)
        barcodeCaptureOverlay.viewfinder = RectangularViewfinder()

        // Margins are fractions of the view size, with 25% on the left and top and 5% on the right
        // and bottom. On a 1000-pixel-wide view, codes are recognised only between x = 250 and x =
        // 950.
        val startX: Float = 0.25f

        // Adjust the default scan area. The scan area defines an area within
        // which codes will be recognized.
        dataCaptureView.scanAreaMargins = MarginsWithUnit(FloatWithUnit(startX, MeasureUnit.FRACTION), FloatWithUnit(startX, MeasureUnit.FRACTION), FloatWithUnit(0.05f, MeasureUnit.FRACTION), FloatWithUnit(0.05f, MeasureUnit.FRACTION))

        // Clears any earlier preview so a repeated setup does not stack views in the container.
        mRlScanner!!.removeAllViews()
        mRlScanner!!.addView(dataCaptureView)
        barcodeCapture?.addListener(this)
    }

    /**
     * Disables capture first so no further results arrive while activation runs; it is enabled
     * again only after an invalid code or on the next resume. If several codes are newly
     * recognised in one frame, the last in the list wins. The UI work is posted with
     * runOnUiThread.
     */
    override fun onBarcodeScanned(barcodeCapture: BarcodeCapture, session: BarcodeCaptureSession, frameData: FrameData) {
        barcodeCapture.setEnabled(false)

        var qrCode: String = ""
        for (barcode in session.newlyRecognizedBarcodes) {
            qrCode = barcode.data.toString()
        }

        runOnUiThread { doActivation(qrCode) }
    }

    /**
     * Does nothing once the activity is finishing. Codes containing either case-sensitive marker
     * get the wrong-app message, whose button opens the store listing and finishes, instead of
     * being activated here.
     */
    private fun doActivation(code: String) {
        if (!isFinishing) {
            if (code.contains("gfk-csm") || code.contains("myscan")) {
                AlertDialog.Builder(this)
                        .setMessage(resources.getString(R.string.activation__wrongApp__message))
                        .setCancelable(false)
                        .setPositiveButton(this.resources.getString(R.string.receiptsdk__okMessage__label)) { dialog, _ ->
                            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.gfk.consumerscan")))
                            finish()
                        }
                        .create().show()
            } else {
                handleQRCode(code)
            }
        }
    }

    /**
     * The progress dialog cannot be cancelled by the user; it stays up until a failure branch
     * below or a later delegate override dismisses it.
     */
    private fun handleQRCode(code: String) {
        mProgressDialog = ProgressDialog(this)
        mProgressDialog?.setCancelable(false)
        mProgressDialog?.setMessage(resources.getString(R.string.activating))
        mProgressDialog?.show()

        // When activate returns false the code was rejected. The error dialog's OK turns camera
        // and recognition back on, so the user can scan again on the same screen.
        if (!mScanPlusManagerProtocol!!.activate(code)) {
            if (!isFinishing) {
                mProgressDialog?.dismiss()
                AlertDialog.Builder(this)
                        .setMessage(resources.getString(R.string.errorInvalidCode))
                        .setPositiveButton(resources.getString(R.string.Ok)) { dialog, which ->
                            if (permissionGranted && camera != null) {
                                camera?.switchToDesiredState(FrameSourceState.ON, null)
                                barcodeCapture?.setEnabled(true)
                            }
                        }.show()
            }
        } else {
            // On success the household id, country and current time are saved before registration.
            // The saved id makes later launches skip the scanner in regularFlow, even if
            // registration never completes.
            TillRollPreferences.saveHhId(mScanPlusManagerProtocol!!.houseHold.hhId, this)
            TillRollPreferences.saveHouseholdCountry(mScanPlusManagerProtocol!!.houseHold.country, this)
            TillRollPreferences.saveLastExternalShopRunUrlOpenTime(this, Calendar.getInstance().timeInMillis)

            if (TillRollUtils.isNetworkAvailable(this@OCRActivationActivity)) {
                // Registration runs on a new thread so the network call does not block the UI
                // thread.
                Thread(Runnable {
                    mScanPlusManagerProtocol!!.doRegister()
                }).start()
            } else {
                if (!isFinishing) {
                    if (mProgressDialog != null) {
                        if (mProgressDialog!!.isShowing) {
                            mProgressDialog!!.dismiss()
                        }
                    }
                    // Without a network the activation data saved above is kept. The dismiss
                    // listener finishes the activity however the dialog is closed, not only via
                    // OK.
                    AlertDialog.Builder(this)
                            .setMessage(resources.getString(R.string.errorInternet))
                            .setPositiveButton(resources.getString(R.string.Ok), null)
                            .create().apply {
                                setOnDismissListener(object : DialogInterface.OnDismissListener {
                                    override fun onDismiss(dialog: DialogInterface?) {
                                        finish()
                                    }
                                })
                                show()
                            }


                }
            }
        }
    }

    /**
     * Dismisses the progress dialog if it is still showing, then shows the internet error, whose
     * OK finishes the activity. Nothing happens once the activity is finishing.
     */
    override fun managerDidRegisterFail(manager: ScanPlusManagerProtocol, failCode: String) {
        if (!isFinishing) {
            if (mProgressDialog != null) {
                if (mProgressDialog!!.isShowing) {
                    mProgressDialog!!.dismiss()
                }
            }

            AlertDialog.Builder(this)
                    .setMessage(resources.getString(R.string.errorInternet))
                    .setPositiveButton(resources.getString(R.string.Ok), object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            finish()
                        }
                    }).show()
        }
    }

    /**
     * Shows a non-cancelable dialog for each URL config whose type matches the migration token
     * type. If the other app is installed the button launches it; otherwise it opens the store
     * listing, and both then finish. Several matching entries show one dialog each.
     */
    override fun householdMembersDidUpdate(manager: ScanPlusManagerProtocol, householdMembers: List<HouseHoldMemberDbData>?) {
        for (config: UrlConfigDbData in mScanPlusManagerProtocol!!.urlConfig) {
            if (config.type.equals("myscan_activation_token_url", true)) {
                val activity = this
                if (TillRollUtils.isPackageInstalled("com.gfk.consumerscan", activity.packageManager)) {
                    AlertDialog.Builder(this)
                            .setMessage(activity.resources.getString(R.string.txt_allow_migration_body))
                            .setTitle(activity.resources.getString(R.string.txt_allow_migration_title))
                            .setCancelable(false)
                            .setPositiveButton(activity.resources.getString(R.string.btn_allow_migration)) { _, _ ->
                                startActivity(activity.packageManager.getLaunchIntentForPackage("com.gfk.consumerscan"))
                                finish()
                            }
                            .create()
                            .show()
                } else {
                    AlertDialog.Builder(this)
                            .setMessage(activity.resources.getString(R.string.txt_smartscan_discontinued_body))
                            .setTitle(activity.resources.getString(R.string.txt_smartscan_discontinued_title))
                            .setCancelable(false)
                            .setPositiveButton(activity.resources.getString(R.string.btn_get_myscan)) { _, _ ->
                                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.gfk.consumerscan")))
                                finish()
                            }
                            .create()
                            .show()
                }
            }
        }
    }

    /**
     * Ends the activation flow: statusCode and shops are ignored, progress is dismissed and the
     * purchase screen opens with data_updated set to true.
     */
    override fun shopsDidUpdate(manager: ScanPlusManagerProtocol, statusCode: Int, shops: List<ShopDbData>?) {
        if (!isFinishing) {
            if (mProgressDialog != null) {
                if (mProgressDialog!!.isShowing) {
                    mProgressDialog!!.dismiss()
                }
            }
            startActivity(Intent(this, OCREnterPurchaseActivity::class.java).apply { putExtra("data_updated", true) })
            finish()
        }
    }

    /**
     * Phone and email intents are started only when an installed app can handle them;
     * resolveActivity returns null otherwise, and startActivity would throw
     * ActivityNotFoundException.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvPhone -> {
                val intent = Intent(Intent.ACTION_DIAL)
                val pattern = "[^0-9]".toRegex()
                (resources.getString(R.string.phone_number)).replace(pattern, "")
                intent.data = Uri.parse("tel:" + resources.getString(R.string.phone_number))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }

            R.id.tvEmail -> {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:" + resources.getString(R.string.email_address))
                intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.email_subject))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }

            // The info screen learns which activity opened it from the "from" extra, which holds
            // this class's fully qualified name.
            R.id.llInfo -> {
                val intent = Intent(this, OCRContextInfoActivity::class.java)
                intent.putExtra("from", OCRActivationActivity::class.java.name)
                startActivity(intent)
            }

        }
    }

    override fun surveyCountCallBack(manager: ScanPlusManagerProtocol, count: Int) {

    }

    var token: String? = null
    override fun fcmUpdateCallBack(
            manager: ScanPlusManagerProtocol,
            didSucceed: Boolean,
            errorMsg: String
    ) {
        // The token is persisted only when the manager reports success and a token has been set on
        // this instance.
        if (didSucceed && token != null) {
            TillRollPreferences.saveFcmToken(
                    this,
                    token
            );
        }
    }

    override fun termsCallback(scanPlusManagerProtocol: ScanPlusManagerProtocol, isTermsAccept: Boolean, errorMsg: String) {
    }

    companion object {

        private const val TAG = "OCRActivationActivity"

        /**
         * Lives in the companion object, so it is shared by every instance in the process and
         * outlives this activity. It is set to true after scanner setup and never reset in this
         * class, which is why each camera switch also tests camera != null.
         */
        private var permissionGranted = false
    }
}
