/*
 * Scans product barcodes with the camera, looks each new code up through ScanPlusManager, and
 * keeps a running list of scanned items plus a separate list of fresh items picked by hand, which
 * it hands back to the calling screen. onCreate reads the lists and shop settings from the intent,
 * asks for the camera permission and builds the capture pipeline in
 * initializeAndStartBarcodeScanning. Each scan reaches onBarcodeScanned, which turns capture off
 * and passes the code to moveToNextScanItem. That method either counts a repeat, opens the produce
 * picker or starts a lookup whose answer comes back in scannedProductInfo. Camera and capture are
 * switched off on pause, back and leaving, and switched on again in onResume, after a delay in
 * showScanAlert, or when the network alert is dismissed. Child screens report back through
 * onActivityResult, which either reloads the scanned list or finishes this screen with a result.
 */
package com.mirinix.tillroll2.PurchaseDetail.BarcodeScan

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle

import com.mirinix.tillroll2.BaseActivity
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity
import com.mirinix.tillroll2.Fonts.ButtonArialBold
import com.mirinix.tillroll2.Fonts.TextViewArialRegular
import com.mirinix.tillroll2.Fonts.TextViewInsightLight
import com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.BarCodeModel.PurchaseDataListModel
import com.mirinix.tillroll2.PurchaseDetail.FreshProduct.OCRProduceCategoryPickerActivity
import com.mirinix.tillroll2.R
import com.mirinix.tillroll2.Usage.OCRUsageActivity
import com.mirinix.tillroll2.Utils.TillRollUtils
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData
import com.mirinix.tillrolllib.DataModel.PurchaseDbData
import com.mirinix.tillrolllib.DataModel.ShopDbData
import com.mirinix.tillrolllib.DataModel.ShopRunDbData
import com.mirinix.tillrolllib.DataModel.UrlConfigDbData
import com.mirinix.tillrolllib.DataModel.Usage.Main
import com.mirinix.tillrolllib.ScanPlusManager
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol
import com.google.gson.Gson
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
import com.scandit.datacapture.core.source.TorchState
import com.scandit.datacapture.core.ui.DataCaptureView
import com.scandit.datacapture.core.ui.viewfinder.RectangularViewfinder

import java.util.ArrayList

/**
 * The three interfaces split the work: View.OnClickListener handles the back, info and done taps,
 * BarcodeCaptureListener receives scans, and ScanPlusManagerDelegate receives the product lookup
 * answer in scannedProductInfo. Among the delegate callbacks here, only scannedProductInfo has a
 * body.
 */
class OCRScanBarcodeActivity : BaseActivity(), View.OnClickListener, BarcodeCaptureListener, ScanPlusManagerDelegate {

    private lateinit var mRlScanner: RelativeLayout
    private lateinit var mTvTitle: TextViewInsightLight
    private lateinit var mLlBarcodeSuccess: LinearLayout
    private lateinit var mLlBack: LinearLayout
    private lateinit var mLlInfo: LinearLayout
    private lateinit var mTvBarcodeScanned: TextViewArialRegular
    private lateinit var mBtnBarcodeScanned: ButtonArialBold
    private lateinit var mTvScannedItem: TextViewArialRegular
    private lateinit var mScanPlusManagerProtocol: ScanPlusManagerProtocol
    private lateinit var mProgressDialog: ProgressDialog

    /**
     * Items found by lookup. Each entry's quantity counts repeat scans of the same code and type.
     * onCreate replaces this with the intent's list, and onActivityResult replaces it with a child
     * screen's list. Most methods dereference it with !!, so the caller must pass
     * list_scanned_products.
     */
    private var mScannedItems: ArrayList<PurchaseDbData>? = ArrayList<PurchaseDbData>()
    /**
     * Items chosen on the produce category screen. Nothing here removes entries from it, and it
     * goes back to the caller as list_fresh_products.
     */
    private val mListFreshItems = ArrayList<PurchaseDbData>()
    /**
     * Lower-case symbology names that go to the product lookup. The entries "inst8" and "inst13"
     * switch off the in-store treatment of EAN8 and EAN13 codes starting with 2. Matching is
     * against lower-cased names, so entries in any other case never match.
     */
    private var mAllowedBarcodes: List<String>? = ArrayList<String>()
    /**
     * Data and symbology name of the last scan, set in onBarcodeScanned and read by
     * moveToNextScanItem, checkForUsageSectionAndOpen and showDirectPriceAfterScanView.
     */
    private var mScannedString: String? = null
    private var mScannedSymbology: String? = null
    /**
     * Sum of all quantities in mScannedItems. calculateTotalScannedItems recomputes it, and it is
     * raised by one for each new or repeated scan.
     */
    private var mTotalItemsScanned = 0

    companion object {
        private val MY_PERMISSIONS_REQUEST_CAMERA = 11
        /**
         * Held in the companion object, so the value is shared by every instance of this screen
         * and onCreate does not reset it to false.
         */
        private var permissionGranted = false
        /**
         * Request codes tell the child screens apart in onActivityResult: produce picker, amount
         * entry, and the direct list or price detail screens, which share
         * REQ_CODE_SCAN_ITEM_DETAIL.
         */
        private val REQ_CODE_PICK_FRESH_PRODUCT = 30
        private val REQ_CODE_SCAN_AMOUNT = 31
        private val REQ_CODE_SCAN_ITEM_DETAIL = 92
    }

    private var shopPrefix: String? = null
    /**
     * Direct price configuration read from the manager in onCreate. showDirectPriceAfterScan
     * treats it as active only when it is non-null, not hidden, and has both a type and a value.
     */
    var urlConfigDbData : UrlConfigDbData? = null
    private var mSelectedStorePrefix: String? = ""
    private var mSelectedShopRunId: String? = ""
    private var mSelectedShopId: String? = ""
    /**
     * Delay in milliseconds before showScanAlert turns scanning back on. onCreate lowers it to 200
     * when the configuration is not hidden and has a type.
     */
    private var waitForNextScanTime = 1500

    private lateinit var dataCaptureContext: DataCaptureContext
    /**
     * barcodeCapture and camera stay null until initializeAndStartBarcodeScanning runs, so the
     * lifecycle handlers check them before switching anything.
     */
    private var barcodeCapture: BarcodeCapture? = null
    private var camera: Camera? = null
    private var isTorchOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scan)

        // The capture context must exist before initializeAndStartBarcodeScanning, which attaches
        // the camera and the capture mode to it.
        dataCaptureContext = DataCaptureContext.forLicenseKey("YOUR_SCANDIT_LICENSE_KEY")


        // Keeps the display awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Get the context reference
        val context: Context = this
        //Initialize the views for preview and buttons
        initViews()

        //Get the instance of the ScanPlusManager to get access for networking and other api's interface
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(context, this)

        //Fetch the data from the intent

        val extras = intent.extras!!
        // Bundle getters return null for a missing key, so any of these fields can be null here.
        mScannedItems = extras.getParcelableArrayList("list_scanned_products")
        mAllowedBarcodes = extras.getStringArrayList("list_allowed_barcodes")
        mSelectedStorePrefix = extras.getString("shop_prefix")
        mSelectedShopId = extras.getString("selected_store_id")
        mSelectedShopRunId  = extras.getString("past_shop_run_id")

        // A list passed in from an earlier visit shows its total at once, for example quantities 2
        // and 1 give "3" followed by the plural text, and it enables the done button.
        if (mScannedItems != null) {
            calculateTotalScannedItems(mScannedItems!!)
            mTvBarcodeScanned.setVisibility(View.VISIBLE)
            val itemsScannedString = "" + mTotalItemsScanned + " " + getItemsScannedString(mTotalItemsScanned)
            mTvBarcodeScanned.setText(itemsScannedString)
            controlAllBarcodeScannedButtonState()
        }
        // When the permission is missing, setup waits for onRequestPermissionsResult. Until then
        // camera stays null, and onResume and onPause do nothing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                MY_PERMISSIONS_REQUEST_CAMERA)
        } else {
            initializeAndStartBarcodeScanning()
            permissionGranted = true

        }
        urlConfigDbData = mScanPlusManagerProtocol.directPriceAfterScan

        // Unlike showDirectPriceAfterScan, this check does not look at getValue().
        urlConfigDbData?.let {
            if(it.isHidden() == false){
                if(it.getType() != null){
                    waitForNextScanTime = 200
                }
            }
        }

        //check scan item count
        if (mScannedItems != null && mScannedItems!!.size != 0) {
            //CHECK FOR SHOW DIRECT PRICE FEATURE
            if (urlConfigDbData == null) {
                // When the screen opens with items already scanned, it moves straight on. The
                // amount entry screen opens unless the configuration is present, not hidden, and
                // has a type and a value. In that case the direct list screen opens instead. The
                // done button in onClick makes the same choice.
                goToEnterScanAmountController()
            } else {
                //check for config value is null then navigate to enter scan amount controller
                if (urlConfigDbData!!.isHidden() == true) {
                    goToEnterScanAmountController()
                } else {
                    //check for config value is null then navigate to enter scan amount controller
                    if (urlConfigDbData!!.getType() == null) {
                        goToEnterScanAmountController()
                    } else {
                        //check for config value is null then navigate to enter scan amount controller
                        if (urlConfigDbData!!.getValue() == null) {
                            goToEnterScanAmountController()
                        } else {
                            goToScanedItemListContollerForBulgeria()
                        }
                    }
                }
            }
        }
        // isTorchOn tracks the requested torch state, not the state the hardware reports. Without
        // a camera the tap does nothing.
        findViewById<ImageView>(R.id.iv_torch_icon).setOnClickListener{
            // The elvis return fires only when camera is null. When the torch is not available the
            // condition is false, so the tap takes the else branch.
            if ((camera?.isTorchAvailable ?: return@setOnClickListener)
                && isTorchOn
            ) {
                camera?.desiredTorchState = TorchState.OFF
                isTorchOn = false
            } else {
                camera?.desiredTorchState = TorchState.ON
                isTorchOn = true
            }
        }

    }

    /**
     * Opens the direct scanned products list with the current list and shop run id.
     * onActivityResult then handles RESULT_OK by reloading the list, and result codes 51 and 50 by
     * finishing this screen.
     */
    private fun goToScanedItemListContollerForBulgeria() {
        startActivityForResult(Intent(this, OCRDirectScannedProductsListActivity::class.java)
            .putParcelableArrayListExtra("list_scanned_products", mScannedItems)
            .putExtra("past_shop_run_id",mSelectedShopRunId),REQ_CODE_SCAN_ITEM_DETAIL)
    }

    /**
     * Restarts frames and recognition after onPause or a child screen. Before the first setup
     * camera is null, so nothing happens.
     */
    override fun onResume() {
        if (permissionGranted && camera != null) {
            camera?.switchToDesiredState(FrameSourceState.ON,null)

            barcodeCapture?.setEnabled(true)

        }
        super.onResume()
    }

    /**
     * The done button starts disabled, and the count text and success banner start hidden. Later,
     * controlAllBarcodeScannedButtonState or scannedProductInfo enables the button, and
     * showScanAlert toggles the two texts.
     */
    private fun initViews() {
        this.mRlScanner = findViewById(R.id.rlScanner)
        this.mTvTitle = findViewById(R.id.tvHeaderTitle)
        mTvTitle.setText(resources.getString(R.string.titleBarcodeScan))
        this.mLlBack = findViewById(R.id.llBack)
        this.mLlInfo = findViewById(R.id.llInfo)
        mLlInfo.setVisibility(View.VISIBLE)
        mLlBarcodeSuccess = findViewById(R.id.llBarcodeSuccess)
        mLlBarcodeSuccess.setVisibility(View.GONE)
        mTvScannedItem = findViewById(R.id.tvScannedItem)
        mTvBarcodeScanned = findViewById(R.id.tvBarcodeScanned)
        mTvBarcodeScanned.setVisibility(View.GONE)
        mBtnBarcodeScanned = findViewById(R.id.btnBarcodeScanned)
        mBtnBarcodeScanned.setEnabled(false)

        mLlBack.setOnClickListener(this)
        mLlInfo.setOnClickListener(this)
        mBtnBarcodeScanned.setOnClickListener(this)

        // Not cancelable, so the user waits for the lookup. scannedProductInfo dismisses it.
        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)
        mProgressDialog.setMessage(resources.getString(R.string.loading))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llBack -> {
                returnToPurchaseDetail()
            }

            R.id.btnBarcodeScanned -> {

                //Disable the barcode scanner before leaving the scan screen
                if (camera != null) {
                    // Frames stop before the next screen opens, and onResume turns them back on
                    // when the user returns.
                    camera?.switchToDesiredState(FrameSourceState.OFF,null)
                }
                barcodeCapture?.setEnabled(false)

                // With no scanned items but at least one fresh item, the screen returns at once.
                // Otherwise it goes through the same direct price choice as onCreate.
                if (mScannedItems!!.size == 0 && mListFreshItems.size != 0)
                    returnToPurchaseDetail()
                else {
                    if (urlConfigDbData == null) {
                        goToEnterScanAmountController()
                    } else {
                        //check for config value is null then navigate to enter scan amount controller
                        if (urlConfigDbData!!.isHidden() == true) {
                            goToEnterScanAmountController()
                        } else {
                            //check for config value is null then navigate to enter scan amount controller
                            if (urlConfigDbData!!.getType() == null) {
                                goToEnterScanAmountController()
                            } else {
                                //check for config value is null then navigate to enter scan amount controller
                                if (urlConfigDbData!!.getValue() == null) {
                                    goToEnterScanAmountController()
                                } else {
                                    // Same start as goToScanedItemListContollerForBulgeria.
                                    startActivityForResult(Intent(this, OCRDirectScannedProductsListActivity::class.java)
                                        .putParcelableArrayListExtra("list_scanned_products", mScannedItems).putExtra("past_shop_run_id",mSelectedShopRunId),REQ_CODE_SCAN_ITEM_DETAIL)
                                }
                            }
                        }
                    }

                }
            }

            R.id.llInfo -> {
                // The info screen receives this class name as "from".
                startActivity(Intent(this, OCRContextInfoActivity::class.java)
                    .putExtra("from",this::class.java.name))
            }
        }
    }

    /**
     * Only the scanned list is passed. onActivityResult handles the REQ_CODE_SCAN_AMOUNT result by
     * finishing with OK or 50, or by reloading on 51.
     */
    private fun goToEnterScanAmountController() {
        startActivityForResult(Intent(
            this,
            OCREnterScanAmountActivity::class.java
        )
            .putParcelableArrayListExtra(
                "list_scanned_products",
                mScannedItems
            ), REQ_CODE_SCAN_AMOUNT)
    }

    /**
     * Stops the camera, then returns the lists instead of the default back behaviour.
     */
    override fun onBackPressed() {
        if (permissionGranted && camera != null) {
            camera?.switchToDesiredState(FrameSourceState.OFF,null)
            barcodeCapture?.setEnabled(false)

        }
        returnToPurchaseDetail()
    }

    /**
     * Stops frames and recognition while another screen is in front. onResume reverses this.
     */
    override fun onPause() {
        if (permissionGranted && camera != null) {
            camera?.switchToDesiredState(FrameSourceState.OFF,null)
            barcodeCapture?.setEnabled(false)
        }
        super.onPause()
    }

    /**
     * Sets RESULT_OK only when at least one list has entries. Example: 0 scanned and 2 fresh items
     * return only list_fresh_products. With both lists empty, finish() runs without setResult, so
     * the caller gets the default canceled result.
     */
    private fun returnToPurchaseDetail() {
        val returningIntent = Intent()
        var shouldReturn = false

        if (mScannedItems != null && mScannedItems!!.size != 0) {
            shouldReturn = true
            returningIntent.putParcelableArrayListExtra("list_scanned_products", mScannedItems)
        }
        if (mListFreshItems.size!= 0) {
            shouldReturn = true
            returningIntent.putParcelableArrayListExtra("list_fresh_products", mListFreshItems)
        }
        if (shouldReturn)
            setResult(Activity.RESULT_OK, returningIntent)
        finish()
    }

    /**
     * An empty grantResults, which Android reports when the request is interrupted, is treated
     * like a denial. A denial shows a dialog whose OK button closes this screen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeAndStartBarcodeScanning()
                permissionGranted = true
            } else {
                AlertDialog.Builder(this)
                    .setMessage(resources.getString(R.string.errorCameraPermission))
                    .setPositiveButton(resources.getString(R.string.Ok), { dialog: DialogInterface, which: Int ->
                        finish() })
                    .show()
            }
        }
    }

    /**
     * Builds the capture pipeline: symbology settings, capture mode, camera, preview view and
     * overlay. It runs from onCreate or after the permission grant, and that caller then sets
     * permissionGranted.
     */
    fun initializeAndStartBarcodeScanning() {
        // Select and configure information you are interested in -- in this case barcodes
        val barcodeCaptureSettings = BarcodeCaptureSettings()

        // Enable only the symbologies this screen accepts.
        barcodeCaptureSettings.enableSymbology(Symbology.CODE128, true)
        barcodeCaptureSettings.enableSymbology(Symbology.CODE39, true)
        // QR is explicitly switched off, while every other symbology listed here is switched on.
        barcodeCaptureSettings.enableSymbology(Symbology.QR, false)

        barcodeCaptureSettings.enableSymbology(Symbology.EAN8, true)
        barcodeCaptureSettings.enableSymbology(Symbology.UPCE, true)

        barcodeCaptureSettings.enableSymbology(Symbology.AZTEC, true)
        barcodeCaptureSettings.enableSymbology(Symbology.CODABAR, true)
        barcodeCaptureSettings.enableSymbology(Symbology.CODE11, true)
        barcodeCaptureSettings.enableSymbology(Symbology.CODE25, true)
        barcodeCaptureSettings.enableSymbology(Symbology.CODE93, true)
        barcodeCaptureSettings.enableSymbology(Symbology.DATA_MATRIX, true)
        barcodeCaptureSettings.enableSymbology(Symbology.GS1_DATABAR, true)
        barcodeCaptureSettings.enableSymbology(Symbology.DOT_CODE, true)
        barcodeCaptureSettings.enableSymbology(Symbology.GS1_DATABAR_EXPANDED, true)
        barcodeCaptureSettings.enableSymbology(Symbology.GS1_DATABAR_LIMITED, true)
        barcodeCaptureSettings.enableSymbology(Symbology.INTERLEAVED_TWO_OF_FIVE, true)
        barcodeCaptureSettings.enableSymbology(Symbology.KIX, true)
        barcodeCaptureSettings.enableSymbology(Symbology.MAXI_CODE, true)
        barcodeCaptureSettings.enableSymbology(Symbology.LAPA4SC, true)
        barcodeCaptureSettings.enableSymbology(Symbology.MICRO_PDF417, true)
        barcodeCaptureSettings.enableSymbology(Symbology.MSI_PLESSEY, true)
        barcodeCaptureSettings.enableSymbology(Symbology.PDF417, true)
        barcodeCaptureSettings.enableSymbology(Symbology.RM4SCC, true)
        barcodeCaptureSettings.enableSymbology(Symbology.EAN13_UPCA, true)

        // onBarcodeScanned later tells EAN13 from UPCA by the data length, so this extension's
        // effect on that length matters there.
        barcodeCaptureSettings.getSymbologySettings(Symbology.EAN13_UPCA)
            .setExtensionEnabled("remove_leading_upca_zero", true)

        // To visualize the on-going barcode capturing process on screen, set up a data capture view
        // that renders the camera preview. The view must be connected to the data capture context.
        val viewMargins = MarginsWithUnit(
            FloatWithUnit(
                0.25f,
                MeasureUnit.FRACTION
            ), FloatWithUnit(
                0.25f,
                MeasureUnit.FRACTION
            ), FloatWithUnit(
                0.05f,
                MeasureUnit.FRACTION
            ), FloatWithUnit(
                0.05f,
                MeasureUnit.FRACTION
            )
        )
        // Create new barcode capture mode with the settings from above.
        barcodeCapture = BarcodeCapture.forDataCaptureContext(dataCaptureContext, barcodeCaptureSettings)
        // Use the recommended camera settings for the BarcodeCapture mode.
        val cameraSettings = BarcodeCapture.createRecommendedCameraSettings()
        // The default camera may be null, so the calls below use safe calls and the lifecycle
        // gates later skip the camera.
        camera = Camera.getDefaultCamera()
        camera?.applySettings(cameraSettings)

        // Use the default camera and set it as the frame source of the context. The camera is off by
        // default and must be turned on to start streaming frames to the data capture context for recognition.
        dataCaptureContext.setFrameSource(camera)
        val dataCaptureView = DataCaptureView.newInstance(this, dataCaptureContext)
        // The first two margins are a quarter of the view each and the last two a twentieth each,
        // which limits where codes are recognised.
        dataCaptureView.setScanAreaMargins(viewMargins)

        // Runs only when the capture mode was created, so the preview and the listener are
        // attached together.
        barcodeCapture?.let{
            // Add a barcode capture overlay to the data capture view to render the location of captured barcodes on top of
            // the video preview.
            val captureOverlay = BarcodeCaptureOverlay.newInstance(it, dataCaptureView)

            val viewFinder = RectangularViewfinder()

            captureOverlay.viewfinder = viewFinder

            // setup the overlay
            mRlScanner.removeAllViews()
            // removeAllViews first means repeated setup replaces the preview instead of stacking a
            // second one.
            mRlScanner.addView(dataCaptureView)

            // Add a listener to get informed whenever a new barcode got recognized.
            it.addListener(this)
        }
    }

    /**
     * Asks the manager for usage questions about the scanned code, passing the selected store
     * prefix, or "" when it is NO PREFIX. With at least one question, the usage screen opens and
     * the method returns true without showing the scan alert, so scanning restarts in onResume on
     * return. With null or no questions, showScanAlert shows the item title and the method returns
     * false.
     */
    private fun checkForUsageSectionAndOpen(scannedString: String?, title: String, shopRunId: String?, purchaseDbData: PurchaseDbData): Boolean {
        var shopPrefix: String? = ""
        if (!mSelectedStorePrefix.equals("NO PREFIX", ignoreCase = true)) {
            shopPrefix = mSelectedStorePrefix
        }
        val questionList = mScanPlusManagerProtocol.checkScanStringUsageStatus(
            this, scannedString, "", "",
            shopPrefix)

        if (questionList != null) {
            val mainObject = Main()
            mainObject.questions = questionList
            mainObject.shopRunId = shopRunId

            if (mainObject.questions!!.size > 0) {
                startUsageActivity(scannedString, mainObject, title)
                return true
            } else
               showScanAlert(purchaseDbData.title!!)
        } else
            showScanAlert(purchaseDbData.title!!)

        return false
    }

    /**
     * An empty objectTitle falls back to the scanned code. Example: title "" with code
     * 4006381333931 sends 4006381333931 as product_title. The prefix rule matches
     * checkForUsageSectionAndOpen.
     */
    private fun startUsageActivity(scannedString: String?, question: Main, objectTitle: String) {
        val title = if (objectTitle.equals("", ignoreCase = true)) scannedString else objectTitle

        var shopPrefix: String? = ""
        if (!mSelectedStorePrefix.equals("NO PREFIX", ignoreCase = true))
            shopPrefix = mSelectedStorePrefix


        startActivity(Intent(this, OCRUsageActivity::class.java)
            .putExtra("shop_prefix", shopPrefix)
            .putExtra("product_title", title)
            .putExtra("pin", scannedString)
            .putExtra("question", question))
    }

    /**
     * Decides where a scan goes next. Symbology names are first rewritten to the short forms used
     * by the lookup and the allowed list. Each comparison ignores case, so "CODE39" from
     * getSymbology becomes PZN and "DATABAR" becomes DAB.
     */
    private fun moveToNextScanItem() {

        if (mScannedSymbology.equals("CODE39".lowercase(), ignoreCase = true)) {
            mScannedSymbology = "PZN"
        }

        if (mScannedSymbology.equals("databar", ignoreCase = true)) {
            mScannedSymbology = "DAB"
        }
        if (mScannedSymbology.equals("databar-limited", ignoreCase = true)) {
            mScannedSymbology = "DAL"
        }
        if (mScannedSymbology.equals("databar-expanded", ignoreCase = true)) {
            mScannedSymbology = "DAE"
        }

        val allowedBarcodes = mAllowedBarcodes
        // A present "inst8" or "inst13" means codes of that length starting with 2 are not treated
        // as in-store codes.
        val disalloweInStoreBarcode8Digit = allowedBarcodes!!.contains("INST8".lowercase())
        val disalloweInStoreBarcode13Digit = allowedBarcodes.contains("INST13".lowercase())
        var isIntStoreBarcode = false

        // Example: EAN8 data 20012345 with no "inst8" in the list counts as an in-store code and
        // goes to the produce picker. With "inst8" present, it goes to the lookup if "ean8" is
        // allowed.
        if (mScannedString!!.startsWith("2") && mScannedSymbology.equals("EAN8", ignoreCase = true)) {
            isIntStoreBarcode = !disalloweInStoreBarcode8Digit
        } else if (mScannedString!!.startsWith("2") && mScannedSymbology.equals("EAN13", ignoreCase = true))
            isIntStoreBarcode = !disalloweInStoreBarcode13Digit

        // Codes whose symbology is not allowed, and in-store codes, go to the produce picker. A
        // repeat of an already scanned code is counted by itemAlreadyExists instead. Capture stays
        // off while the picker is open, and onResume restarts it.
        if (!allowedBarcodes.contains(mScannedSymbology!!.lowercase()) || isIntStoreBarcode) {

            if (!itemAlreadyExists(mScannedString, mScannedSymbology))
                startActivityForResult(
                    Intent(this, OCRProduceCategoryPickerActivity::class.java)
                        .putExtra("from",this::class.java.name)
                    , REQ_CODE_PICK_FRESH_PRODUCT)
        } else if (!isFinishing && !itemAlreadyExists(mScannedString, mScannedSymbology)) {
            // Without a network, an alert shows, and dismissing it turns scanning back on.
            if (TillRollUtils.isNetworkAvailable(this)) {
                mProgressDialog.show()
                val numberOfCharacters = mScannedString!!.length
                var symbology: String
                // Codes of 8 or 13 characters starting with 2 reach this point only when in-store
                // handling is off, or when their symbology is not EAN8 or EAN13. They are looked
                // up with an empty symbology and the store prefix. An empty or NO PREFIX selection
                // reads the prefix from the database, and NO PREFIX there becomes null.
                if (mScannedString!!.startsWith("2") && (numberOfCharacters == 8 || numberOfCharacters == 13)) {
                    symbology = ""
                    shopPrefix = mSelectedStorePrefix
                    if (shopPrefix.isNullOrEmpty() || shopPrefix.equals("NO PREFIX", ignoreCase = true)) {
                        shopPrefix = mScanPlusManagerProtocol.getShopPrefixFromDb(mSelectedShopId)
                        if (!shopPrefix.equals("NO PREFIX", ignoreCase = true)) {
                            shopPrefix = mScanPlusManagerProtocol.getShopPrefixFromDb(mSelectedShopId)
                        } else {
                            shopPrefix = null
                        }
                    }
                } else {
                    // Other codes send a collapsed symbology: for example EAN13 becomes EAN, while
                    // UPCA and PZN stay as they are.
                    symbology = filterSymbology(mScannedSymbology, true)
                }

                symbology = symbology.uppercase()

                // The lookup answers asynchronously through scannedProductInfo. The progress
                // dialog stays up and capture stays off until then.
                mScanPlusManagerProtocol.getProductName(mScannedString!!, symbology, shopPrefix, mScannedSymbology)
            } else {
                val alertDialog = AlertDialog.Builder(this)
                    .setMessage(resources.getString(R.string.errorInternet))
                    .setPositiveButton(resources.getString(R.string.Ok), null)
                    .create()

                alertDialog.setOnDismissListener {
                    if (permissionGranted && camera != null) {
                        camera?.switchToDesiredState(FrameSourceState.ON,null)
                        barcodeCapture?.setEnabled(true)
                    }
                }
                alertDialog.show()
            }
        }
    }

    /**
     * Upper-cases the name. With fromBarooApi true, any name containing EAN becomes "EAN", and
     * CODE39 always becomes PZN. Examples: ("ean8", true) gives EAN, ("ean8", false) gives EAN8.
     * The symbology must not be null.
     */
    private fun filterSymbology(symbology: String?, fromBarooApi: Boolean): String {

        var symbology = symbology
        symbology = symbology!!.uppercase()
        if (fromBarooApi) {
            if (symbology.contains("EAN")) {
                symbology = "EAN"
            }
        }

        if (symbology.equals("CODE39", ignoreCase = true)) {
            symbology = "PZN"
        }

        return symbology
    }

    /**
     * Looks for an entry whose scan code and barcode type both match the given pair, ignoring case
     * and leading or trailing characters up to space. On a match, it replaces that entry with a
     * copy whose quantity is one higher, raises the total, shows the alert and returns true.
     * Example: quantity 2 becomes 3. Every stored entry needs a non-null scanCode and barcodeType.
     */
    private fun itemAlreadyExists(scanCode: String?, barCodeType: String?): Boolean {
        var index = 0
        for (temp in mScannedItems!!) {
            if (scanCode!!.trim { it <= ' ' }.equals(temp.scanCode!!.trim { it <= ' ' }, ignoreCase = true)) {
                if (barCodeType!!.trim { it <= ' ' }.equals(temp.barcodeType!!.trim { it <= ' ' }, ignoreCase = true)) {
                    // Only the fields copied below carry over to the replacement entry.
                    val purchaseDbData = PurchaseDbData()

                    if (temp.title != null) {
                        purchaseDbData.title = temp.title
                    }
                    purchaseDbData.quantity = temp.quantity + 1
                    if (temp.barcodeType != null) {
                        purchaseDbData.barcodeType = temp.barcodeType
                    }
                    if (temp.scanCode != null) {
                        purchaseDbData.scanCode = temp.scanCode
                    }
                    if (temp.articleCode != null) {
                        purchaseDbData.articleCode = temp.articleCode
                    }
                    if (temp.createdAt != null) {
                        purchaseDbData.createdAt = temp.createdAt
                    }
                    if (temp.price != null) {
                        purchaseDbData.price = temp.price
                    }
                    if (temp.priceType != null) {
                        purchaseDbData.priceType = temp.priceType
                    }
                    mScannedItems!!.set(index, purchaseDbData)

                    mTotalItemsScanned = mTotalItemsScanned + 1

                    showScanAlert(temp.title!!)
                    return true
                }
            }
            index = index + 1
        }
        return false

    }

    /**
     * Handles child screen results. RESULT_OK is matched by request code, and the custom result
     * codes 51 and 50 are matched with their request code. Any other combination, for example a
     * canceled picker, changes nothing, and onResume restarts scanning.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_PICK_FRESH_PRODUCT) {
                val purchaseItem : PurchaseDbData? = data?.getParcelableExtra("sel_fresh_product")
                if (purchaseItem != null) {
                    mListFreshItems.add(purchaseItem)
                }
                // Scanning is not restarted here, because onResume does that once this screen is
                // in front again.
                controlAllBarcodeScannedButtonState()
            } else if (requestCode == REQ_CODE_SCAN_AMOUNT) {

                var intent = Intent()
                // The amount screen's own list is returned, not mScannedItems.
                intent.putParcelableArrayListExtra("list_scanned_products", data?.getParcelableArrayListExtra<PurchaseDbData>("list_scanned_products"))
                if (mListFreshItems.size != 0)
                    intent.putParcelableArrayListExtra("list_fresh_products", mListFreshItems)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }else if(requestCode == REQ_CODE_SCAN_ITEM_DETAIL){
                // The old list is emptied before the returned list replaces it. The returned extra
                // must be present, or the !! calls fail.
                mScannedItems!!.clear()
                mScannedItems = data!!.getParcelableArrayListExtra("list_scanned_products")
                calculateTotalScannedItems(mScannedItems!!)
                mTvBarcodeScanned.setVisibility(View.VISIBLE)
                val itemsScannedString = "" + mTotalItemsScanned + " " + getItemsScannedString(mTotalItemsScanned)
                mTvBarcodeScanned.setText(itemsScannedString)
                controlAllBarcodeScannedButtonState()
            }
        }else if(resultCode == 51 && requestCode == REQ_CODE_SCAN_ITEM_DETAIL) {
            //return products
            var intent = Intent()
            intent.putParcelableArrayListExtra("list_scanned_products", data?.getParcelableArrayListExtra<PurchaseDbData>("list_scanned_products"))
            if (mListFreshItems.size != 0){
                intent.putParcelableArrayListExtra("list_fresh_products", mListFreshItems)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }else if(resultCode == 50 && requestCode == REQ_CODE_SCAN_ITEM_DETAIL){
            //return fresh products
            var intent = Intent()
            if(mListFreshItems.size != 0){
                intent.putParcelableArrayListExtra("list_fresh_products", mListFreshItems)
            }
            setResult(50, intent)
            finish()
        }else if(resultCode == 50 && requestCode == REQ_CODE_SCAN_AMOUNT){
            //return fresh products
            var intent = Intent()
            if(mListFreshItems.size != 0){
                intent.putParcelableArrayListExtra("list_fresh_products", mListFreshItems)
            }
            setResult(50, intent)
            finish()
        }else if(resultCode == 51 && requestCode == REQ_CODE_SCAN_AMOUNT) {
            //back from the amount screen: reload the scanned list
            mScannedItems!!.clear()
            mScannedItems = data!!.getParcelableArrayListExtra("list_scanned_products")
            calculateTotalScannedItems(mScannedItems!!)
            mTvBarcodeScanned.setVisibility(View.VISIBLE)
            val itemsScannedString = "" + mTotalItemsScanned + " " + getItemsScannedString(mTotalItemsScanned)
            mTvBarcodeScanned.setText(itemsScannedString)
            controlAllBarcodeScannedButtonState()
        }
    }

    /**
     * Only ever enables the button. It stays disabled while both lists are empty and is never
     * disabled again here.
     */
    private fun controlAllBarcodeScannedButtonState() {
        if ((mScannedItems == null || mScannedItems!!.size == 0) && mListFreshItems.size == 0)
            return
        mBtnBarcodeScanned.setEnabled(true)
    }

    /**
     * Example: quantities 2, 1 and 3 give 6. An empty list gives 0.
     */
    private fun calculateTotalScannedItems(listScannedItems: List<PurchaseDbData>) {
        mTotalItemsScanned = 0
        for (temp in listScannedItems)
            mTotalItemsScanned += temp.quantity
    }

    /**
     * Builds a new entry with quantity 1, the current date, and the symbology run through
     * filterSymbology without EAN collapsing. An empty title becomes the unknown product text
     * followed by the barcode. The entry is stored in shared preferences and added to the list,
     * and the total goes up. The usage check then shows the alert or opens the usage screen.
     */
    override fun scannedProductInfo(scanPlusManagerProtocol: ScanPlusManagerProtocol, title: String, barcode: String, type: String, originalSymbology: String) {
        if (!isFinishing) {
            mProgressDialog.dismiss()
            val purchaseDbData = PurchaseDbData()
            purchaseDbData.createdAt = TillRollUtils.getStandardDate()
            purchaseDbData.quantity = 1
            purchaseDbData.barcodeType = filterSymbology(originalSymbology, false)
            if (title.equals("", ignoreCase = true)) {
                purchaseDbData.title = resources.getString(R.string.unknownProduct) + " $barcode"
            } else {
                purchaseDbData.title = title
            }

            purchaseDbData.scanCode = barcode
            saveItemInfoInSharedPref(purchaseDbData)
            mScannedItems!!.add(purchaseDbData)
            mTotalItemsScanned = mTotalItemsScanned + 1
            checkForUsageSectionAndOpen(mScannedString, title, mSelectedShopRunId, purchaseDbData)

            if (!mBtnBarcodeScanned.isEnabled)
                mBtnBarcodeScanned.setEnabled(true)



        }
    }

    /**
     * Reads the stored model and appends the entry only when no stored entry has the same scan
     * code, ignoring case. It then writes the whole model as JSON under "barCodeJson" with
     * apply(), which saves in the background. A repeated code writes nothing.
     */
    private fun saveItemInfoInSharedPref(purchaseDbData: PurchaseDbData) {

        val context:Context = this
        var barCodeData: PurchaseDataListModel = TillRollUtils.getItemInfoInSharedPref(context)
        if(barCodeData.getmPurchaseDbDatas().size > 0){
            var mPurchaseDbList:List<PurchaseDbData> = barCodeData.getmPurchaseDbDatas()
            var noExist : Boolean = true
            for (i in 0 until mPurchaseDbList.size) {
                var mPurchaseDbDataItem : PurchaseDbData = barCodeData.getmPurchaseDbDatas().get(i)
                if(mPurchaseDbDataItem.getScanCode().equals(purchaseDbData.getScanCode(),ignoreCase = true)){
                    noExist = false
                }
            }

            if(noExist){
                barCodeData.getmPurchaseDbDatas().add(purchaseDbData)
                barCodeData.setmPurchaseDbDatas(barCodeData.getmPurchaseDbDatas())
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = preferences.edit()
                val gson = Gson()
                val json: String = gson.toJson(barCodeData)
                editor.putString("barCodeJson", json).apply()
            }
        }else{
            barCodeData.getmPurchaseDbDatas().add(purchaseDbData)
            barCodeData.setmPurchaseDbDatas(barCodeData.getmPurchaseDbDatas())
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = preferences.edit()
            val gson = Gson()
            val json: String = gson.toJson(barCodeData)
            editor.putString("barCodeJson", json).apply()
        }

    }

    /**
     * These delegate callbacks, like termsCallback further down, take no action on this screen.
     */
    override fun managerDidRegisterSucceed(manager: ScanPlusManagerProtocol) {

    }

    override fun managerDidRegisterFail(manager: ScanPlusManagerProtocol, reason: String) {

    }

    override fun shopsDidUpdate(manager: ScanPlusManagerProtocol, syncCode: Int, shops: List<ShopDbData>) {

    }

    override fun shopRunDidFail(manager: ScanPlusManagerProtocol, reason: String) {

    }

    override fun shopRunDidSubmit(manager: ScanPlusManagerProtocol, shopRun: ShopRunDbData) {

    }

    override fun householdMembersDidUpdate(manager: ScanPlusManagerProtocol, members: List<HouseHoldMemberDbData>) {

    }

    override fun fcmUpdateCallBack(manager: ScanPlusManagerProtocol, didSucceed: Boolean, errorMsg: String) {

    }

    override fun surveyCountCallBack(manager: ScanPlusManagerProtocol, count: Int) {

    }

    /**
     * Shows the scanned product name. Without the direct price feature, scanning resumes after
     * waitForNextScanTime (1500 or 200 ms) if the screen is still in front, else from onResume.
     * With it, the camera stops and the price detail screen opens, and scanning resumes from
     * onResume on return. The item count text comes back after 5000 ms either way.
     */
    private fun showScanAlert(productName : String) {
        mTvBarcodeScanned.setVisibility(View.GONE)
        mLlBarcodeSuccess.setVisibility(View.VISIBLE)
        mTvScannedItem.setText(productName)

        if(!showDirectPriceAfterScan()){
            Handler().postDelayed({
                // The RESUMED check keeps the camera off while a child screen, such as the usage
                // screen, is in front. onResume starts it instead.
                if (permissionGranted && camera != null && !isFinishing && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    camera?.switchToDesiredState(FrameSourceState.ON,null)
                    barcodeCapture?.setEnabled(true)
                }
            }, waitForNextScanTime.toLong())
        }else{
            if (permissionGranted && camera != null) {
                camera?.switchToDesiredState(FrameSourceState.OFF,null)
                barcodeCapture?.setEnabled(false)
            }

            showDirectPriceAfterScanView(mScannedString)
        }
        // Each call posts its own restore. With scans at 0 and 2000 ms, the first restore at 5000
        // ms hides the second banner 3000 ms after it appeared.
        Handler().postDelayed({
            if (!isFinishing) {
                mLlBarcodeSuccess.setVisibility(View.GONE)
                mTvBarcodeScanned.setVisibility(View.VISIBLE)
                var itemsScannedString = "" + mTotalItemsScanned + " " + getItemsScannedString(mTotalItemsScanned)
                mTvBarcodeScanned.setText(itemsScannedString)
            }
        }, 5000L)
    }

    /**
     * The checks run in order, and a null isHidden() counts as not hidden because only true
     * returns false.
     */
    private  fun showDirectPriceAfterScan():Boolean{
        if(urlConfigDbData == null)
            return false
        if(urlConfigDbData?.getType() == null)
            return false
        if(urlConfigDbData?.getValue() == null)
            return false
        if(urlConfigDbData?.isHidden() == true)
            return false

        return true
    }

    /**
     * Stops at the first entry whose scan code matches. The price detail screen opens only when
     * the configuration passes the same checks as showDirectPriceAfterScan. With no matching
     * entry, nothing opens here.
     */
    private fun showDirectPriceAfterScanView(mScannedString: String?){
        for (i in 0 until mScannedItems!!.size) {
            var purchseData : PurchaseDbData = mScannedItems!![i]
            if(purchseData.getScanCode().equals(mScannedString,ignoreCase = true)){
                if(urlConfigDbData!!.isHidden() == false){
                    if(urlConfigDbData!!.getType() == null){
                        //can not show screen no data type
                    }else{
                        if(urlConfigDbData!!.getValue() == null){
                            //can not show screen no data type
                        }else{
                            startActivityForResult(Intent(this,OCRDirectScannedProductAmountPriceDetailActivity::class.java)
                                .putParcelableArrayListExtra("list_scanned_products", mScannedItems)
                                .putExtra("bar_code_data",mScannedString),REQ_CODE_SCAN_ITEM_DETAIL)
                        }
                    }
                }
                break
            }
        }
    }

    /**
     * Zero and counts above one take the plural text, and exactly one takes the singular text.
     */
    private fun getItemsScannedString(itemsCount : Int) : String {
        if (itemsCount > 1 || itemsCount === 0)
            return resources.getString(R.string.barcodesScanned)
        else
            return resources.getString(R.string.barcodeScanned)
    }

    /**
     * The callback runs off the UI thread, so list and view work moves to runOnUiThread. Capture
     * is switched off first, so no further scan arrives until showScanAlert, onResume, the network
     * alert or an empty result turns it back on.
     */
    override fun onBarcodeScanned(barcodeCapture: BarcodeCapture, session: BarcodeCaptureSession, frameData: FrameData) {
        barcodeCapture.setEnabled(false)
        val recognizedBarcodes = session.newlyRecognizedBarcodes

        this.runOnUiThread(Runnable {
            if (recognizedBarcodes.isEmpty()) {
                barcodeCapture.setEnabled(true)
            }else{
                // Only the first newly recognised barcode is used. Null data becomes the text
                // "null" through string concatenation.
                mScannedString = "" + recognizedBarcodes[0].data
                mScannedSymbology = getSymbology(recognizedBarcodes[0].symbology)

                if (recognizedBarcodes[0].symbology == Symbology.EAN13_UPCA) {

                    val data = recognizedBarcodes[0].data
                    // Data of exactly 13 characters is treated as EAN13, and any other length as
                    // UPCA.
                    mScannedSymbology = if (data != null && data.length == 13) "EAN13" else "UPCA"
                }

                moveToNextScanItem()
            }
        })
    }

    override fun onObservationStarted(barcodeCapture: BarcodeCapture) {

    }

    override fun onObservationStopped(barcodeCapture: BarcodeCapture) {

    }

    override fun onSessionUpdated(barcodeCapture: BarcodeCapture, session: BarcodeCaptureSession, frameData: FrameData) {

    }

    /**
     * Maps the enum to the names that moveToNextScanItem and the allowed list use. Any unmapped
     * value falls back to its enum name, for example EAN13_UPCA, which onBarcodeScanned then
     * replaces.
     */
    fun getSymbology( symbologyEnum: Symbology): String {
        return when (symbologyEnum) {
            Symbology.AZTEC -> "AZTEC"
            Symbology.CODABAR -> "CODABAR"
            Symbology.CODE11 -> "CODE11"
            Symbology.CODE128 -> "CODE128"
            Symbology.CODE39 -> "CODE39"
            Symbology.CODE93 -> "CODE93"
            Symbology.GS1_DATABAR -> "DATABAR"
            Symbology.GS1_DATABAR_EXPANDED -> "DATABAR-EXPANDED"
            Symbology.GS1_DATABAR_LIMITED -> "DATABAR-LIMITED"
            Symbology.DATA_MATRIX -> "DATA-MATRIX"
            Symbology.EAN8 -> "EAN8"
            Symbology.MAXI_CODE -> "MAXICODE"
            Symbology.MSI_PLESSEY -> "MSI-PLESSEY"
            Symbology.PDF417 -> "PDF417"
            Symbology.UPCE -> "UPCE"
            Symbology.INTERLEAVED_TWO_OF_FIVE -> "ITF"

            else -> symbologyEnum.name
        }
    }

    override fun termsCallback(manager: ScanPlusManagerProtocol, success: Boolean, errorMsg: String) {

    }

}
