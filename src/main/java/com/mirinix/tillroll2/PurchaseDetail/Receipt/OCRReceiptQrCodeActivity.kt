/*
 * Shows a camera scanner that reads one QR code from a receipt and returns it to the calling
 * activity as a result. On creation it checks camera permission, either at once or after the
 * permission prompt. Once permission is granted, it builds a Scandit pipeline: a capture context,
 * a QR-only capture mode, the default camera, and a preview view placed in the scanner layout. The
 * camera is switched on and off only in the lifecycle and back handlers, and those handlers are
 * gated by a shared permission flag. A scanned code, or the no-QR button, clears the temporary
 * image paths in preferences and finishes with RESULT_OK under one of two extra keys.
 */
package com.mirinix.tillroll2.PurchaseDetail.Receipt

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.mirinix.tillroll2.BaseActivity
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity
import com.mirinix.tillroll2.Fonts.ButtonArialBold
import com.mirinix.tillroll2.Fonts.TextViewInsightLight
import com.mirinix.tillroll2.Preference.TillRollPreferences
import com.mirinix.tillroll2.R
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData
import com.mirinix.tillrolllib.DataModel.ShopDbData
import com.mirinix.tillrolllib.DataModel.ShopRunDbData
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
import com.scandit.datacapture.core.ui.viewfinder.RectangularViewfinder

class OCRReceiptQrCodeActivity : BaseActivity(), View.OnClickListener, BarcodeCaptureListener, ScanPlusManagerDelegate {
    /**
     * These stay null until permission is granted and the pipeline is built, so they remain null
     * when the user refuses the camera.
     */
    private var dataCaptureContext: DataCaptureContext? = null
    private var camera: Camera? = null
    private var barcodeCapture: BarcodeCapture? = null

    /**
     * Request code that onRequestPermissionsResult matches to pick out this activity's camera
     * prompt.
     */
    private val MY_PERMISSIONS_REQUEST_CAMERA = 10
    private var mRlScanner: RelativeLayout? = null
    private var mScanPlusManagerProtocol: ScanPlusManagerProtocol? = null
    private var mRlQrOverlay: RelativeLayout? = null
    private var mLlBack: LinearLayout? = null
    private var btnNoQrCode: ButtonArialBold? = null
    private var mLlInfo: LinearLayout? = null
    private var mTvTitle: TextViewInsightLight? = null

    companion object {
        /**
         * Held in the companion object, so the flag is shared by every instance of this activity
         * and stays true for later instances in the same process once set.
         */
        private var permissionGranted = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataCaptureContext = DataCaptureContext.forLicenseKey("YOUR_SCANDIT_LICENSE_KEY")
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this)
        setContentView(R.layout.activity_reciept_qr)
        initViews()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), MY_PERMISSIONS_REQUEST_CAMERA)
        } else {
            initializeAndStartBarcodeScanning()
            // Set after the pipeline is built, so onResume, which runs after onCreate, finds it
            // true and switches the camera on.
            permissionGranted = true
        }

    }

    private fun initViews() {
        mLlInfo = findViewById(R.id.llInfo)
        mLlInfo!!.visibility = View.VISIBLE
        mTvTitle = findViewById(R.id.tvHeaderTitle)
        mTvTitle!!.text = resources.getString(R.string.headerTitleReceiptQrCode)
        mRlScanner = findViewById(R.id.rlScanner)
        mLlBack = findViewById(R.id.llBack)
        btnNoQrCode = findViewById(R.id.btnNoQrCode)
        btnNoQrCode!!.setOnClickListener(this)
        mRlQrOverlay = findViewById(R.id.rlQrReceiptOverlay)
        // The overlay stays hidden until scanning starts, so after a refused permission it is
        // never shown behind the error dialog.
        mRlQrOverlay!!.visibility = View.GONE
        mLlBack!!.setOnClickListener(this)
        mLlInfo!!.setOnClickListener(this)
    }

    private fun initializeAndStartBarcodeScanning() {
        mRlQrOverlay!!.visibility = View.VISIBLE

        // The barcode capturing process is configured through barcode capture settings
        // which are then applied to the barcode capture instance that manages barcode recognition.
        val barcodeCaptureSettings = BarcodeCaptureSettings()

        // The settings instance initially has all types of barcodes (symbologies) disabled.
        // Only QR codes are enabled here, as every additional enabled symbology has an
        // impact on processing times.
        barcodeCaptureSettings.enableSymbology(Symbology.QR, true)

        // A negative interval keeps the same code from being reported again.
        barcodeCaptureSettings.codeDuplicateFilter = TimeInterval.millis(-1L)

        // Create new barcode capture mode with the settings from above.
        barcodeCapture = BarcodeCapture.forDataCaptureContext(dataCaptureContext, barcodeCaptureSettings)

        val cameraSettings = BarcodeCapture.createRecommendedCameraSettings()

        // This may be null on a device without a usable camera; the null case skips the settings,
        // and the lifecycle handlers then leave the camera alone.
        camera = Camera.getDefaultCamera()

        if (camera != null) {
            camera!!.applySettings(cameraSettings)
        }

        // Margins of the scan area within the view.
        val top = FloatWithUnit(0.25f, MeasureUnit.FRACTION)
        val bottom = FloatWithUnit(0.25f, MeasureUnit.FRACTION)
        val left = FloatWithUnit(0.05f, MeasureUnit.FRACTION)
        val right = FloatWithUnit(0.05f, MeasureUnit.FRACTION)
        // The argument order is left, top, right, bottom. On a 600 by 1000 pixel view these
        // fractions leave a scan area from x 30 to 570 and y 250 to 750.
        val margins = MarginsWithUnit(left, top, right, bottom)
        // The context now takes frames from this camera, but nothing here turns it on; onResume
        // does that.
        dataCaptureContext?.setFrameSource(camera)

        // To visualize the on-going barcode capturing process on screen, setup a data capture view
        // that renders the camera preview. The view must be connected to the data capture context.
        val view = DataCaptureView.newInstance(this, dataCaptureContext)
        view.scanAreaMargins = margins

        // Add a barcode capture overlay to the data capture view to render the location of captured
        // barcodes on top of the video preview.
        val overlay = BarcodeCaptureOverlay.newInstance(barcodeCapture!!, view)
        overlay.viewfinder = RectangularViewfinder()

        // Clearing first keeps a repeated call from stacking a second preview in the container.
        mRlScanner!!.removeAllViews()
        mRlScanner!!.addView(view)

        // Register self as a listener to get informed whenever a new barcode got recognized.
        barcodeCapture?.addListener(this)
    }


    override fun onBackPressed() {
        // The camera is turned off before finishing, and super.onBackPressed is not called, so
        // finish is the only exit step here.
        if (permissionGranted and (camera != null)) {
            camera?.switchToDesiredState(FrameSourceState.OFF, null)
            barcodeCapture?.isEnabled = false
        }
        finish()
    }

    override fun onPause() {
        // Pausing, including when the info screen opens on top, turns the camera off and stops
        // recognition until onResume.
        if (permissionGranted and (camera != null)) {
            camera?.switchToDesiredState(FrameSourceState.OFF, null)
            barcodeCapture?.isEnabled = false
        }
        super.onPause()
    }

    override fun onResume() {
        // This is the only place the camera is switched on. The check skips it while the
        // permission prompt is pending or when no camera was found, because camera is still null
        // then.
        if (permissionGranted and (camera != null)) {
            camera?.switchToDesiredState(FrameSourceState.ON, null)
            barcodeCapture?.isEnabled = true
        }
        super.onResume()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // An empty result array means the prompt was interrupted, and it is handled like a
            // refusal.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeAndStartBarcodeScanning()
                permissionGranted = true
            } else {
                // Finishing from the dialog skips setResult, so the caller gets the default
                // RESULT_CANCELED.
                AlertDialog.Builder(this).setMessage(resources.getString(R.string.errorCameraPermission))
                    .setPositiveButton(resources.getString(R.string.Ok)) { _, _ ->
                        finish()
                    }.show()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llBack -> {
                // Leaves without setResult, so the caller gets RESULT_CANCELED.
                finish()
            }
            R.id.btnNoQrCode -> {
                // Same result shape as a successful scan, but with the intent_normal_receipt key
                // and an empty value instead of a code.
                TillRollPreferences.saveTempCompressedImagePaths(this, "")
                TillRollPreferences.saveTempFullImagePaths(this, "")
                val returnIntent = Intent()
                returnIntent.putExtra("intent_normal_receipt", "")
                setResult(RESULT_OK, returnIntent)
                finish()
            }
            R.id.llInfo -> {
                val intent = Intent(this, OCRContextInfoActivity::class.java)
                // Started without requesting a result; this screen is only paused, so returning
                // brings the camera back through onResume.
                intent.putExtra("from", this::class.java.name)
                startActivity(intent)
            }
        }
    }

    private fun doSaveScannedCode(scannedCode: String) {
        sendReceiptsToPurchaseDetail(scannedCode)
    }

    private fun sendReceiptsToPurchaseDetail(scannedCode: String) {
        // Clears the temporary compressed and full image paths before returning the scanned text
        // under intent_receipt_qr_code with RESULT_OK.
        TillRollPreferences.saveTempCompressedImagePaths(this, "")
        TillRollPreferences.saveTempFullImagePaths(this, "")
        val returnIntent = Intent()
        returnIntent.putExtra("intent_receipt_qr_code", scannedCode)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    override fun onBarcodeScanned(
        barcodeCapture: BarcodeCapture, session: BarcodeCaptureSession, frameData: FrameData
    ) {
        // Capture is disabled first, so no further frames report codes while the activity
        // finishes.
        barcodeCapture.isEnabled = false
        var currentScannedCode = ""
        // If several codes are new in one frame, only the last one is kept; if there are none, the
        // empty string is passed on and the activity still finishes with RESULT_OK.
        for (barcode in session.newlyRecognizedBarcodes) {
            currentScannedCode = barcode.data.toString()
        }
        doSaveScannedCode(currentScannedCode)
    }

    override fun managerDidRegisterSucceed(manager: ScanPlusManagerProtocol) {
    }

    override fun managerDidRegisterFail(manager: ScanPlusManagerProtocol, failCode: String) {
    }

    override fun householdMembersDidUpdate(
        manager: ScanPlusManagerProtocol, householdMembers: List<HouseHoldMemberDbData>
    ) {
    }

    override fun shopsDidUpdate(
        manager: ScanPlusManagerProtocol, statusCode: Int, shops: List<ShopDbData>
    ) {
    }

    override fun shopRunDidSubmit(
        manager: ScanPlusManagerProtocol, shopRun: ShopRunDbData
    ) {
    }

    override fun shopRunDidFail(manager: ScanPlusManagerProtocol, failCode: String) {
    }

    override fun scannedProductInfo(
        manager: ScanPlusManagerProtocol,
        title: String,
        barcode: String,
        type: String,
        originalSymbology: String
    ) {
    }

    override fun termsCallback(
        manager: ScanPlusManagerProtocol, didSucceed: Boolean, errorMsg: String
    ) {
    }

    override fun fcmUpdateCallBack(
        manager: ScanPlusManagerProtocol, didSucceed: Boolean, errorMsg: String
    ) {
    }

    override fun surveyCountCallBack(manager: ScanPlusManagerProtocol, count: Int) {
    }
}
