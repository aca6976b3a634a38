/*
 * Drives the detail step of a shopping trip (a "shop run"), where the user fills or skips three
 * sections: barcode-scanned products, fresh products and receipts. On create it reads
 * configuration from the ScanPlusManager, then loads any open run on a background task and
 * restores its lists and skip flags, or builds a new in-memory run with a random UUID. Child
 * screens return their lists through onActivityResult, which rewrites the run's rows in the
 * database through the manager protocol and updates that section's tick, text and skip control.
 * Per-section "has" and "skipped" flags, plus the empty-price flag, are shared state that
 * controlSubmitButtonState and controlDeleteButtonState re-read after every change. Submitting
 * saves and sends the run off the main thread, and the manager's delegate callbacks then either
 * clean up and open a new run or retry.
 */
package com.mirinix.tillroll2.PurchaseDetail

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.appcompat.app.AlertDialog

import com.mirinix.tillroll2.BaseActivity
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity
import com.mirinix.tillroll2.Fonts.ButtonArialBold
import com.mirinix.tillroll2.Fonts.TextViewArialRegular
import com.mirinix.tillroll2.Fonts.TextViewIconFont
import com.mirinix.tillroll2.Fonts.TextViewInsightLight
import com.mirinix.tillroll2.Preference.TillRollPreferences
import com.mirinix.tillroll2.Purchase.OCREnterPurchaseActivity
import com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.BarCodeModel.PurchaseDataListModel
import com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.OCRScanBarcodeActivity
import com.mirinix.tillroll2.PurchaseDetail.FreshProduct.OCREnterFreshProduceActivity
import com.mirinix.tillroll2.PurchaseDetail.Receipt.OCRReceiptCaptureActivity
import com.mirinix.tillroll2.PurchaseDetail.Receipt.OCRReceiptQrCodeActivity
import com.mirinix.tillroll2.R
import com.mirinix.tillroll2.Utils.Logger
import com.mirinix.tillroll2.Utils.TillRollUtils
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData
import com.mirinix.tillrolllib.DataModel.PurchaseDbData
import com.mirinix.tillrolllib.DataModel.ReceiptDbData
import com.mirinix.tillrolllib.DataModel.ShopDbData
import com.mirinix.tillrolllib.DataModel.ShopRunDbData
import com.mirinix.tillrolllib.DataModel.UrlConfigDbData
import com.mirinix.tillrolllib.ScanPlusManager
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol
import com.google.gson.Gson

import java.io.File
import java.math.BigDecimal
import java.util.ArrayList
import java.util.UUID

/**
 * Listens to clicks on its own views and acts as the ScanPlusManager delegate, so the outcome of a
 * submit arrives in shopRunDidSubmit or shopRunDidFail.
 */
class OCREnterPurchaseDetailActivity : BaseActivity(), View.OnClickListener, ScanPlusManagerDelegate {

    // view attributes
    private lateinit var mLlBack: LinearLayout
    private lateinit var mLlInfo: LinearLayout
    private lateinit var mLlDelete: LinearLayout
    private lateinit var mTvTitle: TextViewInsightLight
    private lateinit var mRlChildBarcodeScan: RelativeLayout
    private lateinit var mRlChildFreshProduct: RelativeLayout
    private lateinit var mRlChildReceipt: RelativeLayout
    private lateinit var mImgVwBarcodeScan: ImageView
    private lateinit var mImgVwFreshProduct: ImageView
    private lateinit var mImgVwReceipt: ImageView
    private lateinit var mLlSkipBarcodeScan: LinearLayout
    private lateinit var mLlSkipFreshProduct: LinearLayout
    private lateinit var mLlSkipReceipt: LinearLayout
    private lateinit var mTvSkipBarcode: TextViewArialRegular
    private lateinit var mTvSkipFreshProduct: TextViewArialRegular
    private lateinit var mTvSkipReceipt: TextViewArialRegular
    private lateinit var mVwBarcodeSeparator: View
    private lateinit var mVwFreshProductSeparator: View
    private lateinit var mVwReceiptSeparator: View
    private lateinit var mBtnSubmitPurchase: ButtonArialBold
    /**
     * Created in setOnClickEvents and shared by submitting, receipt insertion and the delegate
     * callbacks; insertReceipts creates one itself if it is still null.
     */
    private var mProgressDialog: ProgressDialog? = null

    /**
     * Covers the submit button while it is disabled, so a tap on it shows the fill-all-fields
     * alert instead of doing nothing; controlSubmitButtonState hides it once submit is enabled.
     */
    private var mHiddenVwSubmitPurchase: View? = null
    private lateinit var mScrollView: ScrollView
    /**
     * Counts resubmits made from shopRunDidFail; reset to 0 after a successful submit and when a
     * failure reports status 200.
     */
    private var mRetryCount: Int = 0

    // tv receipt is a textview
    private lateinit var mTvFreshProduct : TextViewArialRegular
    private lateinit var mTvReceipt : TextViewArialRegular
    private lateinit var mTvBarcodeScan : TextViewArialRegular

    // tvDelete is an icon font text view

    private lateinit var mTvDelete : TextViewIconFont

    // constants
    private val REQ_CODE_SCAN_BARCODE = 1
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult, so each must
     * stay distinct; the result code 50 sent back by a child screen clears that section instead of
     * filling it.
     */
    private val REQ_CODE_FRESH_PRODUCT = 2
    private val REQ_CODE_RECEIPT = 3
    private val REQ_CODE_RECEIPT_QR = 4

    companion object {
        /**
         * Type of the URL config entry whose value decides whether the receipt section opens the
         * QR screen ("true", in any case) or the image capture screen.
         */
        private const val CONFIG_RECEIPT_QRCODE = "Scan receipt QRCode"
    }

    /**
     * All purchase rows of a reopened run; loadStateOfShopRun splits them into scanned rows
     * (quantity not 0) and fresh rows (article code set).
     */
    private var mListPurchases = ArrayList<PurchaseDbData>()
    /**
     * Replaced wholesale by loaded or returned receipt lists; the delete and submit paths walk it
     * to remove each receipt's image files.
     */
    private var mListReceipts : ArrayList<ReceiptDbData>? = ArrayList()
    /**
     * Scanned rows handed to the barcode screen and replaced by the list it returns.
     */
    private var mListScannedProducts: ArrayList<PurchaseDbData>? = ArrayList()

    /**
     * Fresh items from the fresh product screen, with in-store items returned by the barcode
     * screen appended to it.
     */
    private var mListFreshProducts = ArrayList<PurchaseDbData>()

    /**
     * A section counts as done when its has flag or its matching skipped flag is set, and submit
     * needs all three sections done.
     */
    private var mHasScannedProducts: Boolean = false
    private var mHasFreshProducts: Boolean = false
    private var mHasReceipts: Boolean = false

    /**
     * Read from the launching intent and forwarded unchanged to the barcode screen.
     */
    private var mAllowedBarcodes: List<String>? = ArrayList()


    /**
     * Sum of the quantities of the scanned items returned last, shown in the barcode section's
     * text.
     */
    private var mTotalItemsScanned: Int = 0

    /**
     * The run being edited; null until loadStateOfShopRun finishes, and replaced by openNewShopRun
     * after a submit.
     */
    private var mShopRunDbData: ShopRunDbData? = null

    /**
     * Store prefix from the intent, "" when absent; it is copied onto a reopened run only when
     * non-empty.
     */
    private var mSelectedStorePrefix: String = ""

    /**
     * Mirror the run's isBarcodeSkipped, isFreshProductSkipped and isReceiptSkipped columns (1
     * when skipped, 0 when filled), so a reopened run shows the same skip state.
     */
    private var mSkippedBarcodes: Boolean = false
    private var mSkippedFreshProducts: Boolean = false
    private var mSkippedReceipts: Boolean = false

    private var mScanPlusManagerProtocol: ScanPlusManagerProtocol? = null

    /**
     * Set when any fresh item has a null or zero price; while set, the fresh section shows a grey
     * tick and submit stays disabled even though mHasFreshProducts is true.
     */
    private var isFreshItemPriceEmpty: Boolean = false

    /**
     * Kept as the raw config string and compared case-insensitively with "true" in onClick.
     */
    private var mShowRecieptForQrCode: String = "false"

    /**
     * Direct price config; scanned prices and price types are copied into the database only when
     * it is present, not hidden, and has both a type and a value.
     */
    var urlConfigDbData: UrlConfigDbData? = null

    private val TAG = "EnterPurchaseDetail"

    /**
     * Configuration is read first, views are bound next, and loading runs last, because the load's
     * onPostExecute updates views and wires the click listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_purchase_detail)

        val extras = intent.extras
        mAllowedBarcodes = extras!!.getStringArrayList("list_allowed_barcodes")
        mSelectedStorePrefix = extras.getString("shop_prefix") ?: ""

        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this)

        // read the direct price config and whether receipts are scanned as QR codes
        urlConfigDbData = mScanPlusManagerProtocol?.getDirectPriceAfterScan()
        val listConfigData = mScanPlusManagerProtocol?.getUrlConfig()
        if (listConfigData != null) {
            // If several entries have this type, the last one's value wins.
            for (urlConfig in listConfigData) {
                if (urlConfig.type.equals(CONFIG_RECEIPT_QRCODE, true)) {
                    mShowRecieptForQrCode = urlConfig.value
                }
            }
        }
        initViews()
        loadStateOfShopRun()
    }

    /**
     * Called only from the load's onPostExecute, after mShopRunDbData has been assigned in both
     * branches, so the click handlers' mShopRunDbData!! calls run only once a run exists.
     */
    private fun setOnClickEvents() {

        // Set on click listeners for each views
        mLlBack.setOnClickListener(this)
        mLlInfo.setOnClickListener(this)
        mRlChildBarcodeScan.setOnClickListener(this)
        mRlChildFreshProduct.setOnClickListener(this)
        mRlChildReceipt.setOnClickListener(this)
        mLlSkipBarcodeScan.setOnClickListener(this)
        mLlSkipFreshProduct.setOnClickListener(this)
        mLlSkipReceipt.setOnClickListener(this)
        mBtnSubmitPurchase.setOnClickListener(this)
        mLlDelete.setOnClickListener(this)
        mHiddenVwSubmitPurchase!!.setOnClickListener(this)
        // Initialize progress dialog
        mProgressDialog = ProgressDialog(this)
        mProgressDialog!!.setCancelable(false)
    }


    /**
     * Only binds views and sets their starting state: delete and submit disabled, and the hidden
     * submit overlay visible until the control methods recompute them.
     */
    private fun initViews() {
        // Initialize views
        mTvTitle = findViewById(R.id.tvHeaderTitle)
        mTvTitle.setText(resources.getString(R.string.titlePurchaseDetail))

        mScrollView = findViewById(R.id.scrollViewPurchaseDetail)
        mTvBarcodeScan = findViewById(R.id.tvBarcodeScan)
        mTvFreshProduct = findViewById(R.id.tvFreshProduct)
        mTvReceipt = findViewById(R.id.tvReceipt)
        mLlBack = findViewById(R.id.llBack)
        mLlInfo = findViewById(R.id.llInfo)
        mLlInfo.setVisibility(View.VISIBLE)
        mLlDelete = findViewById(R.id.llDelete)
        mLlDelete.setEnabled(false)

        mRlChildBarcodeScan = findViewById(R.id.rlChildBarcodeScan)
        mRlChildFreshProduct = findViewById(R.id.rlChildFreshProduct)
        mRlChildReceipt = findViewById(R.id.rlChildReceipt)

        mImgVwBarcodeScan = findViewById(R.id.imgVwBarcodeScan)
        mImgVwFreshProduct = findViewById(R.id.imgVwFreshProduct)
        mImgVwReceipt = findViewById(R.id.imgVwReceipt)

        mLlSkipBarcodeScan = findViewById(R.id.llSkipBarcodeScan)
        mLlSkipFreshProduct = findViewById(R.id.llSkipFreshProduct)
        mLlSkipReceipt = findViewById(R.id.llSkipReceipt)

        mVwBarcodeSeparator = findViewById(R.id.vwBarcodeSeparator)
        mVwFreshProductSeparator = findViewById(R.id.vwFreshProductSeparator)
        mVwReceiptSeparator = findViewById(R.id.vwReceiptSeparator)

        mTvSkipBarcode = findViewById(R.id.tvSkipBarcode)
        mTvSkipFreshProduct = findViewById(R.id.tvSkipFreshProduct)
        mTvSkipReceipt = findViewById(R.id.tvSkipReceipt)

        mBtnSubmitPurchase = findViewById(R.id.btnSubmitPurchase)
        mBtnSubmitPurchase.setEnabled(false)
        mTvDelete = findViewById(R.id.tvDelete)
        mTvDelete.setSelected(false) // Initially deselected

        mHiddenVwSubmitPurchase = findViewById(R.id.hdnVwSubmitPurchase)
        mHiddenVwSubmitPurchase?.setVisibility(View.VISIBLE)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Routes every click on this screen; the three section rows open their child screens and the
     * skip rows mark a section done without content.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.llBack -> {
                finish()
            }
            R.id.llInfo -> {
                val infoActivity = Intent(this, OCRContextInfoActivity::class.java)
                infoActivity.putExtra("from", this::class.java.name)
                startActivity(infoActivity)
            }
            R.id.llDelete -> {
                if (mTvDelete.isSelected()) {
                    deleteSelection()
                }
            }
            // Barcodes can be skipped only while fresh products are not, so these two handlers
            // refuse to skip both; the skip is written to the run through updateShopRun so it
            // survives reopening.
            R.id.llSkipBarcodeScan -> {
                if (!mSkippedFreshProducts) {
                    skipBarcodes()

                    mShopRunDbData!!.setIsBarcodeSkipped(1)
                    updateShopRun()
                } else {
                    showSkipEitherScanOrFreshProductAlert()
                }
            }
            R.id.llSkipFreshProduct -> {
                if (!mSkippedBarcodes) {
                    skipFreshProducts()

                    mShopRunDbData!!.setIsFreshProductSkipped(1)
                    updateShopRun()
                } else {
                    showSkipEitherScanOrFreshProductAlert()
                }
            }
            // Receipts can be skipped regardless of the other sections; the let only guards
            // against a missing run.
            R.id.llSkipReceipt -> {
                skipReceipts()

                mShopRunDbData?.let {
                    mShopRunDbData!!.setIsReceiptSkipped(1)
                    updateShopRun()
                }
            }
            R.id.btnSubmitPurchase -> {
                submitShopRun()
            }
            // The barcode screen receives the current scanned list, the allowed barcodes, the
            // store prefix, and the run's shop id and run id, and answers with
            // REQ_CODE_SCAN_BARCODE.
            R.id.rlChildBarcodeScan -> {
                val intent = Intent(this, OCRScanBarcodeActivity::class.java)
                if (mListScannedProducts != null) {
                    intent.putParcelableArrayListExtra("list_scanned_products", mListScannedProducts)
                }
                intent.putStringArrayListExtra("list_allowed_barcodes", mAllowedBarcodes as java.util.ArrayList<String>?)
                intent.putExtra("shop_prefix", mSelectedStorePrefix)
                intent.putExtra("selected_store_id", mShopRunDbData!!.shopId)
                intent.putExtra("past_shop_run_id", mShopRunDbData!!.shopRunId)
                startActivityForResult(intent, REQ_CODE_SCAN_BARCODE)
            }

            // Tapping the overlay over the disabled submit button explains that every section must
            // be filled or skipped.
            R.id.hdnVwSubmitPurchase -> {
                AlertDialog.Builder(this)
                        .setMessage(resources.getString(R.string.fillAllFieldsToEnableSubmit))
                        .setPositiveButton(resources.getString(R.string.Ok), null).show()
            }
            R.id.rlChildFreshProduct -> {
                startFreshProductActivity()
            }
            // Opens the QR screen when the config value is "true", otherwise the image capture
            // screen; the QR screen can still send the user on to image capture through its
            // result.
            R.id.rlChildReceipt -> {
                if(mShowRecieptForQrCode.equals("true", true)){
                    startActivityForResult(Intent(this,OCRReceiptQrCodeActivity::class.java),REQ_CODE_RECEIPT_QR)
                }else{
                    openNormalReceiptSection()
                }

            }
        }
    }

    /**
     * Clears the data field of every receipt in mListReceipts in place before passing the list on,
     * so the encoded images are not put in the intent; insertReceipts later re-encodes each image
     * from internal storage when the file is still there.
     */
    private fun openNormalReceiptSection(){
        val intent = Intent(this, OCRReceiptCaptureActivity::class.java)

        // the image data of the receipts is cleared before they are passed on
        for(rec in mListReceipts!!){
            rec.setData("")
        }
        intent.putParcelableArrayListExtra("list_scanned_receipts", mListReceipts)
        startActivityForResult(intent, REQ_CODE_RECEIPT)

    }
    /**
     * Also reached from the OK button of the empty-price alert, so the user lands where the
     * missing prices can be entered.
     */
    private fun startFreshProductActivity() {
        val intent = Intent(this, OCREnterFreshProduceActivity::class.java)
        intent.putParcelableArrayListExtra("list_fresh_products", mListFreshProducts)
        startActivityForResult(intent, REQ_CODE_FRESH_PRODUCT)
    }

    /**
     * Marks receipts as skipped and refreshes both buttons; it does not write to the database, so
     * callers persist isReceiptSkipped themselves.
     */
    private fun skipReceipts() {
        mSkippedReceipts = true
        mTvSkipReceipt.setSelected(true)
        mLlSkipReceipt.setEnabled(false)
        mImgVwReceipt.setImageResource(R.drawable.ticked_green)
        controlSubmitButtonState()
        controlDeleteButtonState()
    }

    /**
     * Marks fresh products as skipped with the same view changes as the other skip helpers;
     * callers persist the flag.
     */
    private fun skipFreshProducts() {
        mSkippedFreshProducts = true
        mTvSkipFreshProduct.setSelected(true)
        mLlSkipFreshProduct.setEnabled(false)
        mImgVwFreshProduct.setImageResource(R.drawable.ticked_green)
        controlSubmitButtonState()
        controlDeleteButtonState()
    }

    /**
     * Marks barcodes as skipped; loadStateOfShopRun also calls it to restore a saved skip, without
     * writing anything back.
     */
    private fun skipBarcodes() {
        mSkippedBarcodes = true
        mTvSkipBarcode.setSelected(true)
        mLlSkipBarcodeScan.setEnabled(false)
        mImgVwBarcodeScan.setImageResource(R.drawable.ticked_green)
        controlSubmitButtonState()
        controlDeleteButtonState()
    }

    /**
     * Shown when the user tries to skip barcodes after fresh products were skipped, or the other
     * way round.
     */
    private fun showSkipEitherScanOrFreshProductAlert() {
        AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.skipEitherScanOrFreshProduct))
                .setPositiveButton(resources.getString(R.string.Ok), null).show()
    }

    /**
     * After confirmation, removes the run's purchases, receipts and usage questions by run id,
     * then deletes up to four files per image receipt: the image in external pictures, the
     * full-size image, the threshold image and the internal-storage copy. The run itself keeps its
     * id and stays open.
     */
    private fun deleteSelection() {
        AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.deletePurchaseDelete))
                .setPositiveButton(resources.getString(R.string.Ok)) { dialog, id ->

                    // first delete scanned products from db
                    mScanPlusManagerProtocol!!.deletePurchaseWithId(mShopRunDbData!!.shopRunId)

                    // then delete receipts from db
                    mScanPlusManagerProtocol!!.deleteReceiptWithId(mShopRunDbData!!.shopRunId)

                    mScanPlusManagerProtocol!!.deleteUsageQuestiontWithShopRunId(mShopRunDbData!!.shopRunId)

                    // delete the images stored as uuid from storage
                    for (receiptDbData in mListReceipts!!) {
                        // A QR receipt has no image files.
                        if (receiptDbData.getReceiptQRCode() != null && receiptDbData.getReceiptQRCode().length > 0) continue
                        val imageFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), receiptDbData.imageUuid)
                        if (imageFile.exists()) {
                            Logger.printLog("PurchaseDetail", "deleting from external storage")
                            imageFile.delete()
                        }
                        if (receiptDbData.getFullSizeImagePath() != null) {
                            val fullSizeFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), receiptDbData.getFullSizeImagePath())
                            if (fullSizeFile.exists()) {
                                Logger.printLog("PurchaseDetail", "deleting full size image from storage")
                                fullSizeFile.delete()
                            }
                        }

                        if (receiptDbData.thresholdUuid != null && !receiptDbData.thresholdUuid.equals("", true)) {
                            val thresholdFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), receiptDbData.thresholdUuid)
                            if (thresholdFile.exists()) {
                                Logger.printLog("PurchaseDetailActivity", "deleting threshold file")
                                thresholdFile.delete()
                            }
                        }

                        // Internal-storage copy of the receipt image, kept under the same uuid
                        // name as the external file.
                        val file = File(applicationContext.getFilesDir(), receiptDbData.imageUuid)
                        if (file.exists()) {
                            Logger.printLog("PurchaseDetail", "deleting from file storage")
                            file.delete()
                        }
                    }
                    // The clear methods it calls also write each skip column back to 0, so the
                    // reopened run will not restore a skip.
                    resetLayoutStateAfterDelete()

                }.setNegativeButton(resources.getString(R.string.cancel), null).show()
    }

    /**
     * Saves the run with createShopRun, then submits it, telling the manager whether a network is
     * available. With a network the screen waits for shopRunDidSubmit or shopRunDidFail; without
     * one, onPostExecute opens a new run straight away.
     */
    private fun submitShopRun() {
        object : AsyncTask<Void?, Void?, Void?>() {
            override fun onPreExecute() {
                super.onPreExecute()
                mProgressDialog!!.setMessage(resources.getString(R.string.submitting))
                mProgressDialog!!.show()
            }

            override fun doInBackground(vararg params: Void?): Void? {

                // if shopRunDbData is not null, create before submitting
                if (mShopRunDbData != null) {
                    mScanPlusManagerProtocol!!.createShopRun(mShopRunDbData!!)
                }
                if (TillRollUtils.isNetworkAvailable(this@OCREnterPurchaseDetailActivity)) {
                    mScanPlusManagerProtocol!!.submitShopRun(mShopRunDbData, true)
                } else {
                    mScanPlusManagerProtocol!!.submitShopRun(mShopRunDbData, false)
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                if (!TillRollUtils.isNetworkAvailable(this@OCREnterPurchaseDetailActivity)){
                    openNewShopRun();
                }
            }
        }.execute()
    }

    /**
     * Starts the next trip: a new run with a random UUID, a creation date and the default shopper
     * id, saved at once with createShopRun. A confirmation dialog follows, and dismissing it
     * restarts the purchase entry screen on a cleared task and finishes this one.
     */
    private fun openNewShopRun() {
        Logger.printLog(TAG, "forming a new ShopRun")
        mShopRunDbData = ShopRunDbData()
        mShopRunDbData!!.setShopRunId(UUID.randomUUID().toString())
        mShopRunDbData!!.setCreatedAt(TillRollUtils.getStandardDate())
        val personId: String? = TillRollPreferences.getDefaultShopperId(this)
        TillRollPreferences.getDefaultShopperName(this)
        // A null shopper id also passes this check, because Kotlin's nullable equals returns false
        // for null against "", so setPersonId receives null in that case.
        if (!personId.equals("", true)) {
            mShopRunDbData!!.setPersonId(personId)
        }
        mScanPlusManagerProtocol!!.createShopRun(mShopRunDbData)
        // Guarded because this can run from a background task's completion after the activity has
        // begun finishing, when showing or dismissing dialogs is not wanted.
        if (!isFinishing) mProgressDialog!!.dismiss()

        // After submitting a shopping trip, we go back to the main purchase entry screen.
        // In the main purchase entry screen, the back stack should clear so that we can't go back to purchasedetails
        val alertDialog = AlertDialog.Builder(this).setMessage(resources.getString(R.string.purchaseSubmitted))
                .setPositiveButton(resources.getString(R.string.Ok), null).create()
        alertDialog.setCanceledOnTouchOutside(false)
        // Runs on OK or back alike, since only taps outside the dialog are blocked; either way the
        // user cannot return to this screen.
        alertDialog.setOnDismissListener(DialogInterface.OnDismissListener {
            val enterPurchaseActivity = Intent(this@OCREnterPurchaseDetailActivity, OCREnterPurchaseActivity::class.java)
            enterPurchaseActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(enterPurchaseActivity)
            finish()
        })

        if (!isFinishing) alertDialog.show()
    }



    /**
     * Writes the current run, including its skip columns, through createShopRun; every skip and
     * clear path calls it after changing a flag.
     */
    private fun updateShopRun() {
        mScanPlusManagerProtocol!!.createShopRun(mShopRunDbData)
    }

    /**
     * A missing run sends the user back to purchase entry on a cleared task. RESULT_OK stores the
     * returned section data, result code 50 clears the section, and both paths end by recomputing
     * the submit and delete buttons.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // if shopRunDbData is null for some reason, then return to previous activity
        if (mShopRunDbData == null) {
            val shoppingHubActivity = Intent(this, OCREnterPurchaseActivity::class.java)
            shoppingHubActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(shoppingHubActivity)
            finish()
            return
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_SCAN_BARCODE) {
                // The barcode screen can return scanned products, in-store fresh items, or both in
                // one result.
                if (data!!.hasExtra("list_scanned_products")) {

                    // insert the data directy into db
                    insertScannedProducts(data)
                }
                if (data.hasExtra("list_fresh_products")) {
                    addInstoreTypeItems(data)
                }
                scrollToBottom()
            } else if (requestCode == REQ_CODE_FRESH_PRODUCT) {
                insertFreshProducts(data)
            } else if (requestCode == REQ_CODE_RECEIPT) {

                insertReceipts(data)
            }else if(requestCode == REQ_CODE_RECEIPT_QR){
                // The QR screen asks for image capture instead by setting the
                // "intent_normal_receipt" extra; only its presence is checked, not its value.
                if(openReceiptSection(data)){
                    openNormalReceiptSection()
                }else {
                    insertQRCodeReceipts(data)
                }

            }
        } else if (resultCode == 50) {
            if (requestCode == REQ_CODE_SCAN_BARCODE) {

                // Clear data only if it has been set on Order to delete by user.
                mScanPlusManagerProtocol!!.deleteScannedProducts(mShopRunDbData!!.shopRunId)

                clearScannedProducts()
                if (data != null && data.hasExtra("list_fresh_products")) {
                    addInstoreTypeItems(data)
                }
            } else if (requestCode == REQ_CODE_RECEIPT) {
                // Only image receipts are removed here, and the first receipt decides: a list
                // starting with a QR receipt is left untouched, and nothing is done when receipts
                // were skipped or the list is empty.
                if (!mSkippedReceipts && mListReceipts != null && mListReceipts!!.size > 0) {
                    if (mListReceipts!![0].receiptQRCode == null) {
                        mScanPlusManagerProtocol!!.deleteReceiptWithId(mShopRunDbData!!.shopRunId)
                        for (receiptDbData in mListReceipts!!) {
                            val imageFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), receiptDbData.imageUuid)
                            if (imageFile.exists()) {
                                Logger.printLog("PurchaseDetail", "deleting from external storage")
                                imageFile.delete()
                            }

                            if (receiptDbData.thresholdUuid != null && !receiptDbData.thresholdUuid.equals("", true)) {
                                val thresholdFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), receiptDbData.thresholdUuid)
                                if (thresholdFile.exists()) {
                                    Logger.printLog("PurchaseDetail", "deleting threshold file")
                                    thresholdFile.delete()
                                }
                            }

                            if (receiptDbData.getFullSizeImagePath() != null) {
                                val fullSizeFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), receiptDbData.getFullSizeImagePath())
                                if (fullSizeFile.exists()) {
                                    Logger.printLog("PurchaseDetail", "deleting full size image from storage")
                                    fullSizeFile.delete()
                                }
                            }

                            val file = File(applicationContext.getFilesDir(), receiptDbData.imageUuid)
                            if (file.exists()) {
                                Logger.printLog("PurchaseDetail", "deleting from file storage")
                                file.delete()
                            }
                        }
                        clearReceipts()
                    }
                }
            } else if (requestCode == REQ_CODE_FRESH_PRODUCT) {
                mScanPlusManagerProtocol!!.deleteFreshProducts(mShopRunDbData!!.shopRunId)
                clearFreshProducts()
            }
        }
        controlSubmitButtonState()
        controlDeleteButtonState()
    }

    /**
     * Returns true exactly when the QR screen set the "intent_normal_receipt" extra.
     */
    private fun openReceiptSection(data: Intent?): Boolean{
        if(data!!.hasExtra("intent_normal_receipt") ){
            return true
        }
        return false
    }

    /**
     * A missing or blank QR code returns without changing anything. Otherwise the run's receipts
     * are deleted at once and one receipt is built in the background with createdAt and
     * transmittedAt set to the current epoch milliseconds as text, then saved.
     */
    private fun insertQRCodeReceipts(data: Intent?){
        val receiptCode: String? = data!!.extras!!.getString("intent_receipt_qr_code", "")
        if (receiptCode == null || receiptCode.equals("", true)) {
            return
        }
        val insertReceiptsList = ArrayList<ReceiptDbData>()
        mScanPlusManagerProtocol!!.deleteReceiptWithId(mShopRunDbData!!.shopRunId)
        // mListReceipts is pointed at the list the task fills, so afterwards it holds just the QR
        // receipt, which the delete and submit paths recognise and skip when removing files.
        mListReceipts = insertReceiptsList
        object : AsyncTask<Void?, Void?, Void?>() {
            override fun onPreExecute() {
                super.onPreExecute()
                mProgressDialog!!.setMessage(resources.getString(R.string.loading))
                mProgressDialog!!.show()
            }

            override fun doInBackground(vararg params: Void?): Void? {
                val receiptDbData = ReceiptDbData()
                receiptDbData.setCreatedAt("" + System.currentTimeMillis())
                receiptDbData.setTransmittedAt("" + System.currentTimeMillis())
                receiptDbData.setShopRunId(mShopRunDbData!!.shopRunId)
                receiptDbData.setReceiptQRCode(receiptCode)
                insertReceiptsList.add(receiptDbData)
                mScanPlusManagerProtocol!!.createReceipts(insertReceiptsList)
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                if (!isFinishing) {
                    mProgressDialog!!.dismiss()
                    mHasReceipts = true
                    setReceiptsScanned()
                    controlSubmitButtonState()
                    controlDeleteButtonState()
                }
            }
        }.execute()
    }

    /**
     * Makes the same view and flag changes as setReceiptsScanned, writing isReceiptSkipped back to
     * 0 if it was 1.
     */
    private fun setReceiptsQRScanned(){
        mImgVwReceipt.setImageResource(R.drawable.ticked_green)
        mLlSkipReceipt.setEnabled(false)
        mTvSkipReceipt.setSelected(false)
        mLlSkipReceipt.setVisibility(View.GONE)
        mVwReceiptSeparator.setVisibility(View.GONE)
        val receiptsAddedWithFWSymbol = resources.getString(R.string.receiptsScanned)
        var color =
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) resources.getColor(R.color.txtBlack, null) else resources.getColor(R.color.txtBlack)
        mTvReceipt.setText(TillRollUtils.getSpannableString(color, receiptsAddedWithFWSymbol))
        mSkippedReceipts = false
        if (mShopRunDbData!!.getIsReceiptSkipped() == 1) {
            mShopRunDbData!!.setIsReceiptSkipped(0)
            updateShopRun()
        }
    }
    
    /**
     * Replaces the receipts with the list returned by the capture screen; the database rows are
     * deleted on the main thread first, and the rebuilt rows are written in the background.
     */
    private fun insertReceipts(data: Intent?) {

        mListReceipts!!.clear()
        mListReceipts = data!!.getParcelableArrayListExtra<ReceiptDbData>("list_scanned_receipts")

        val insertReceiptsList = ArrayList<ReceiptDbData>()

        // First delete previous receipts existing from db
        mScanPlusManagerProtocol!!.deleteReceiptWithId(mShopRunDbData!!.shopRunId)

        object : AsyncTask<Void?, Void?, Void?>() {
            override fun onPreExecute() {
                super.onPreExecute()
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog(this@OCREnterPurchaseDetailActivity)
                }
                mProgressDialog!!.setMessage(resources.getString(R.string.loading))
                mProgressDialog!!.show()
            }

            // Each returned receipt is copied field by field into a new row tied to this run; the
            // QR code field is not copied, so every row written here is an image receipt.
            override fun doInBackground(vararg params: Void?): Void? {
                if (mListReceipts != null) {

                    for (r in mListReceipts!!) {
                        val receiptDbData = ReceiptDbData()
                        receiptDbData.setCreatedAt(r.createdAt)
                        receiptDbData.setShopRunId(mShopRunDbData!!.shopRunId)
                        receiptDbData.setImageUuid(r.imageUuid)
                        if(r.getFullSizeImagePath() != null){
                            receiptDbData.setFullSizeImagePath(r.getFullSizeImagePath())
                        }
                        if(r.getForced() != null){
                            receiptDbData.setForced(r.getForced())
                        }
                        receiptDbData.setFullSizeImageOrientation(r.getFullSizeImageOrientation())
                        receiptDbData.setFullSizeImageTransmitted(r.fullSizeImageTransmitted)
                        receiptDbData.setThresholdDone(r.getThresholdDone())

                        // if the uuid image is still in internal storage, store its data in the receipt, otherwise keep the passed data
                        // If the image file is still in internal storage, it is re-encoded into
                        // the receipt. Otherwise the data passed back by the capture screen is
                        // kept.
                        val file = File(applicationContext.getFilesDir(), r.imageUuid)
                        if (file.exists()) {
                            Logger.printLog("PurchaseDetail", "saving image in receipt object and writing to db")
                            val bmp = TillRollUtils.decodeSampledBitmapFromFile(file)
                            receiptDbData.setData(TillRollUtils.formImageString(bmp))
                        } else {
                            Logger.printLog("PurchaseDetail", "saving image orientation")
                            receiptDbData.setData(r.data)
                        }
                        if (r.getThresholdUuid() != null) {
                            receiptDbData.setThresholdUuid(r.getThresholdUuid())
                        }
                        insertReceiptsList.add(receiptDbData)
                    }
                }
                mScanPlusManagerProtocol!!.createReceipts(insertReceiptsList)
                return null
            }

            // The section is marked done only if the activity is still alive when the save
            // completes.
            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                if (!isFinishing) {
                    mProgressDialog!!.dismiss()
                    mHasReceipts = true
                    setReceiptsScanned()
                    controlSubmitButtonState()
                    controlDeleteButtonState()
                }
            }
        }.execute()
    }


    /**
     * The empty-price flag is reset here and then recomputed from the returned list by
     * refreshFreshProductsInDb; if no list comes back, the cleared list is written, which removes
     * the run's fresh rows.
     */
    private fun insertFreshProducts(data: Intent?) {

        isFreshItemPriceEmpty = false
        mListFreshProducts.clear()

        val listFreshProducts = data?.getParcelableArrayListExtra<PurchaseDbData>("list_fresh_products")
        if (listFreshProducts != null) {
            mListFreshProducts = listFreshProducts
        }

        // insert the data into db
        refreshFreshProductsInDb()
    }

    /**
     * In-store items from the barcode screen are appended to the fresh list. The flag is raised
     * first and refreshFreshProductsInDb never lowers it, so afterwards the fresh tick stays grey
     * and submit stays off until the fresh screen returns and insertFreshProducts recomputes the
     * flag.
     */
    private fun addInstoreTypeItems(data: Intent?) {
        // Add the in-store items returned by the barcode scan to the fresh products
        if (!isFreshItemPriceEmpty) {
            isFreshItemPriceEmpty = true
            showEmptyPriceAlert()
        }
        val listFreshProducts = data?.getParcelableArrayListExtra<PurchaseDbData>("list_fresh_products")
        if (listFreshProducts != null) {
            for (item in listFreshProducts) {
                mListFreshProducts.add(item)
            }
        }

        // insert the data into db
        refreshFreshProductsInDb()
    }

    /**
     * Rebuilds the scanned rows from the returned list, merging duplicates, then replaces the
     * run's scanned rows in the database. mTotalItemsScanned adds every item's quantity before
     * merging, so the shown count matches the merged totals.
     */
    private fun insertScannedProducts(data: Intent?) {

        mTotalItemsScanned = 0
        mListScannedProducts!!.clear()
        mListScannedProducts = data!!.getParcelableArrayListExtra<PurchaseDbData>("list_scanned_products")
        val insertPurchaseDbDataList = ArrayList<PurchaseDbData>()
        if (mListScannedProducts != null) {
            for ( item in mListScannedProducts!!) {
                val purchaseDbData = PurchaseDbData()
                purchaseDbData.setShopRunId(mShopRunDbData!!.shopRunId)
                if (item.articleCode != null) {
                    purchaseDbData.setArticleCode(item.articleCode)
                }
                purchaseDbData.setQuantity(item.quantity)
                mTotalItemsScanned += item.quantity
                purchaseDbData.setTitle(item.title)
                if (item.getBarcodeType() != null) {
                    purchaseDbData.setBarcodeType(item.barcodeType)
                }
                if(item.scanCode != null){
                    purchaseDbData.setScanCode(item.scanCode)
                }
                // Items without a creation time are stamped with the current standard date.
                if (item.createdAt == null) {
                    purchaseDbData.setCreatedAt(TillRollUtils.getStandardDate())
                } else {
                    purchaseDbData.setCreatedAt(item.createdAt)
                }

                if (urlConfigDbData != null) {
                    if (!urlConfigDbData!!.isHidden()) {
                        if (urlConfigDbData!!.getType() != null) {
                            if (urlConfigDbData!!.getValue() != null) {
                                if (item.getPrice() != null) {
                                    purchaseDbData.setPrice(item.getPrice())
                                }
                                if (item.getPriceType() != null) {
                                    purchaseDbData.setPriceType(item.getPriceType())
                                }
                            }
                        }
                    }
                }
                //check whether we already have items from scanned list having same barcode_type and scancode, if yes then increase the quantity or correct the scancode
                val size = insertPurchaseDbDataList.size
                var isContain = false
                for(i in 0 until size){

                    // Same scan code, barcode type, title and run (all case-insensitive) count as
                    // one article. The kept row gains the duplicate's quantity, so entries of
                    // quantity 1 and 2 become one row of quantity 3.
                    if(insertPurchaseDbDataList.get(i).getScanCode().equals(purchaseDbData.getScanCode(),true)
                            && insertPurchaseDbDataList.get(i).getBarcodeType().equals(purchaseDbData.getBarcodeType(),true)
                            && insertPurchaseDbDataList.get(i).getTitle().equals(purchaseDbData.getTitle(),true)
                            && insertPurchaseDbDataList.get(i).getShopRunId().equals(purchaseDbData.getShopRunId(),true)) {

                        insertPurchaseDbDataList.get(i).setQuantity(insertPurchaseDbDataList.get(i).getQuantity() + purchaseDbData.getQuantity())
                        isContain = true
                        break
                    }

                    // Same scan code, type and run but a different title: the item info saved in
                    // shared preferences decides the codes. A saved entry titled like the kept row
                    // with another code moves that code onto the kept row and drops the new item;
                    // one titled like the new item gives it the saved code and keeps it, unless a
                    // later entry flips isContain again.
                    if (insertPurchaseDbDataList.get(i).getScanCode().equals( purchaseDbData.getScanCode(),true)
                            && insertPurchaseDbDataList.get(i).getBarcodeType().equals(purchaseDbData.getBarcodeType(),true)
                            && insertPurchaseDbDataList.get(i).getShopRunId().equals(purchaseDbData.getShopRunId(),true)
                            && !insertPurchaseDbDataList.get(i).getTitle().equals(purchaseDbData.getTitle(),true)){
                        val savedPurchaseList = TillRollUtils.getItemInfoInSharedPref(this).getmPurchaseDbDatas()
                        for(j in savedPurchaseList.indices){
                            if(savedPurchaseList.get(j).getTitle().equals(insertPurchaseDbDataList.get(i).getTitle(),true)){
                                if(!savedPurchaseList.get(j).getScanCode().equals(insertPurchaseDbDataList.get(i).getScanCode(),true)){
                                    insertPurchaseDbDataList.get(i).setScanCode(savedPurchaseList.get(j).getScanCode())
                                    isContain = true
                                }
                            }else if(savedPurchaseList.get(j).getTitle().equals(purchaseDbData.getTitle(),true)){
                                if(!savedPurchaseList.get(j).getScanCode().equals(purchaseDbData.getScanCode(),true)){
                                    purchaseDbData.setScanCode(savedPurchaseList.get(j).getScanCode())
                                    isContain = false
                                }
                            }
                        }
                    }
                }
                // Only items that neither merged into nor were dropped in favour of an earlier row
                // are added.
                if(!isContain){
                    insertPurchaseDbDataList.add(purchaseDbData)
                }

            }
        }
        // Replacing rather than appending keeps one set of scanned rows per run. The section is
        // marked done even for an empty list, and onActivityResult refreshes the delete button
        // afterwards.
        mScanPlusManagerProtocol!!.deleteScannedProducts(mShopRunDbData!!.shopRunId)
        mScanPlusManagerProtocol!!.createPurchases(insertPurchaseDbDataList)
        mHasScannedProducts = true
        setProductsScanned(mTotalItemsScanned)
        controlSubmitButtonState()
    }

    /**
     * Builds one row per fresh item with its scan code set to its article code. A null price or
     * one equal to zero in value, such as 0.00 (compareTo ignores scale), is left unset and raises
     * the empty-price flag. The run's fresh rows are deleted before the new ones are created.
     */
    private fun refreshFreshProductsInDb() {
        val insertPurchaseDbDataList = ArrayList<PurchaseDbData>()
        for (item in mListFreshProducts) {
            val purchaseDbData = PurchaseDbData()
            purchaseDbData.setShopRunId(mShopRunDbData!!.shopRunId)
            if (item.getArticleCode() != null) {
                purchaseDbData.setArticleCode(item.getArticleCode())
            }
            purchaseDbData.setTitle(item.getTitle())
            if (item.getPrice() == null || item.getPrice().compareTo(BigDecimal.ZERO) == 0) {
                if (!isFreshItemPriceEmpty) {
                    isFreshItemPriceEmpty = true
                }
            } else {
                purchaseDbData.setPrice(item.getPrice())
            }
            purchaseDbData.setCreatedAt(item.getCreatedAt())
            purchaseDbData.setQuantity(item.getQuantity())
            purchaseDbData.setScanCode(item.getArticleCode())
            insertPurchaseDbDataList.add(purchaseDbData)
        }

        // delete Fresh Products from db first
        mScanPlusManagerProtocol!!.deleteFreshProducts(mShopRunDbData!!.shopRunId)
        mScanPlusManagerProtocol!!.createPurchases(insertPurchaseDbDataList)
        mHasFreshProducts = true
        freshProductsAdded()
        controlSubmitButtonState()
        controlDeleteButtonState()
    }

    /**
     * Reads the open run, its purchases and its receipts in the background; onPostExecute rebuilds
     * the section state on the main thread. With no open run, a new run exists only in memory
     * until a skip or submit writes it.
     */
    private fun loadStateOfShopRun() {
        object : AsyncTask<Void?, Void?, Void?>() {

            override fun doInBackground(vararg params: Void?): Void? {

                // Confirm if user was in middle of some order. If yes, then enable Delete button.
                mShopRunDbData = mScanPlusManagerProtocol!!.openShopRun
                if (mShopRunDbData != null) {
                    if (!mSelectedStorePrefix.equals("", true)) {
                        mShopRunDbData!!.setShopPrefix(mSelectedStorePrefix)
                    }

                    // Load purchases if any
                    mListPurchases = mScanPlusManagerProtocol!!.getPurchases(mShopRunDbData!!.shopRunId)

                    // Load receipts if any
                    mListReceipts = mScanPlusManagerProtocol!!.getReceipts(mShopRunDbData!!.shopRunId)
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                if (mShopRunDbData != null) {
                    var totalItemsScanned = 0
                    for (purchaseDbData in mListPurchases) {
                        // A row with a non-zero quantity counts as scanned and one with an article
                        // code counts as fresh; a row can pass both tests and land in both lists.
                        if (purchaseDbData.getQuantity() != 0) {
                            totalItemsScanned += purchaseDbData.getQuantity()
                            mListScannedProducts!!.add(purchaseDbData)
                            if (!mHasScannedProducts) {
                                mHasScannedProducts = true
                            }
                        }
                        if (purchaseDbData.getArticleCode() != null) {
                            if (!mHasFreshProducts) {
                                mHasFreshProducts = true
                            }
                            if (purchaseDbData.getPrice() == null || purchaseDbData.getPrice().compareTo(BigDecimal.ZERO) == 0) {
                                if (!isFreshItemPriceEmpty) {
                                    isFreshItemPriceEmpty = true
                                    // The alert is shown at most once per load, because the flag
                                    // is checked first.
                                    showEmptyPriceAlert()
                                }
                            }
                            mListFreshProducts.add(purchaseDbData)
                        }
                    }
                    if (totalItemsScanned != 0) {
                        setProductsScanned(totalItemsScanned)
                        scrollToBottom()
                    }
                    if (mHasFreshProducts) {
                        freshProductsAdded()
                    }
                    if (mListReceipts!!.size > 0) {
                        mHasReceipts = true
                        setReceiptsScanned()
                    }
                    // Saved skips are restored after the content, so a skip flag still set to 1 on
                    // the run overrides the section's filled look.
                    if (mShopRunDbData!!.isBarcodeSkipped == 1) {
                        skipBarcodes()
                        scrollToBottom()
                    }
                    if (mShopRunDbData!!.isFreshProductSkipped == 1) {
                        skipFreshProducts()
                    }
                    if (mShopRunDbData!!.isReceiptSkipped == 1) {
                        skipReceipts()
                    }
                } else {
                    mShopRunDbData = ShopRunDbData()
                    mShopRunDbData!!.setCreatedAt(TillRollUtils.getStandardDate())
                    mShopRunDbData!!.setShopRunId(UUID.randomUUID().toString())
                }
                controlSubmitButtonState()
                controlDeleteButtonState()
                // Listeners are attached only now, so taps before the load completes do nothing.
                setOnClickEvents()
            }
        }.execute()
    }

    /**
     * Posted so the scroll runs after pending layout passes and reaches the real bottom.
     */
    private fun scrollToBottom() {
        mScrollView.post(object : Runnable {
            override fun run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN)
            }
        })
    }

    /**
     * Its OK button reopens the fresh product screen so the missing prices can be entered.
     */
    private fun showEmptyPriceAlert() {
        if (!isFinishing) {
            AlertDialog.Builder(this)
                    .setMessage(resources.getString(R.string.enterAllFreshProductPrices)).setPositiveButton(resources.getString(R.string.Ok)
                    ) { dialog, id -> startFreshProductActivity() }.show()
        }
    }

    /**
     * Empties every list and resets every section to its starting look; the database rows were
     * already deleted by the caller.
     */
    private fun resetLayoutStateAfterDelete() {
        // Reset data types
        mListPurchases.clear()
        clearScannedProducts()
        clearFreshProducts()
        clearReceipts()
        controlSubmitButtonState()
        controlDeleteButtonState()
    }

    /**
     * Resets the receipt section's view and flags and always writes isReceiptSkipped back to 0.
     */
    private fun clearReceipts() {
        mListReceipts!!.clear()
        mTvReceipt.setText(resources.getString(R.string.receiptScan))
        mImgVwReceipt.setImageResource(R.drawable.ticked_grey)
        mLlSkipReceipt.setVisibility(View.VISIBLE)
        mVwReceiptSeparator.setVisibility(View.VISIBLE)
        mLlSkipReceipt.setEnabled(true)
        mTvSkipReceipt.setSelected(false)
        mHasReceipts = false
        mSkippedReceipts = false
        mShopRunDbData!!.setIsReceiptSkipped(0)
        updateShopRun()
    }

    // To be called while deleting Purchase or fresh products by user
    private fun clearFreshProducts() {
        mListFreshProducts.clear()

        // Set tickBox to default state (empty)
        mTvFreshProduct.setText(resources.getString(R.string.enterFreshProduct))
        mImgVwFreshProduct.setImageResource(R.drawable.ticked_grey)
        mLlSkipFreshProduct.setVisibility(View.VISIBLE)
        mVwFreshProductSeparator.setVisibility(View.VISIBLE)
        mLlSkipFreshProduct.setEnabled(true)
        mTvSkipFreshProduct.setSelected(false)
        mHasFreshProducts = false
        mSkippedFreshProducts = false
        if (!mHasScannedProducts) {
            mImgVwBarcodeScan.setImageResource(R.drawable.ticked_grey)
            mLlSkipBarcodeScan.setVisibility(View.VISIBLE)
            mTvSkipBarcode.setSelected(false)
            mLlSkipBarcodeScan.setEnabled(true)
            mVwBarcodeSeparator.setVisibility(View.VISIBLE)
            mSkippedBarcodes = false
        }
        if (mShopRunDbData!!.getIsFreshProductSkipped() == 1) {
            mShopRunDbData!!.setIsFreshProductSkipped(0)
            updateShopRun()
        }
    }

    /**
     * Mirror of clearFreshProducts: the fresh section is reset too when it has no products, and
     * only the barcode skip column is written back.
     */
    private fun clearScannedProducts() {
        mListScannedProducts!!.clear()

        // Set tickBox to default state (empty)
        mTvBarcodeScan.setText(resources.getString(R.string.barcodeScan))
        mImgVwBarcodeScan.setImageResource(R.drawable.ticked_grey)
        mLlSkipBarcodeScan.setVisibility(View.VISIBLE)
        mVwBarcodeSeparator.setVisibility(View.VISIBLE)
        mLlSkipBarcodeScan.setEnabled(true)
        mTvSkipBarcode.setSelected(false)
        mHasScannedProducts = false
        mSkippedBarcodes = false
        if (!mHasFreshProducts) {
            mImgVwFreshProduct.setImageResource(R.drawable.ticked_grey)
            mLlSkipFreshProduct.setVisibility(View.VISIBLE)
            mTvSkipFreshProduct.setSelected(false)
            mLlSkipFreshProduct.setEnabled(true)
            mVwFreshProductSeparator.setVisibility(View.VISIBLE)
            mSkippedFreshProducts = false
        }
        if (mShopRunDbData!!.getIsBarcodeSkipped() == 1) {
            mShopRunDbData!!.setIsBarcodeSkipped(0)
            updateShopRun()
        }
    }

    /**
     * Shows the receipt section as done, hides its skip control, and writes isReceiptSkipped back
     * to 0 if it was 1.
     */
    private fun setReceiptsScanned() {
        mImgVwReceipt.setImageResource(R.drawable.ticked_green)
        mLlSkipReceipt.setEnabled(false)
        mTvSkipReceipt.setSelected(false)
        mLlSkipReceipt.setVisibility(View.GONE)
        mVwReceiptSeparator.setVisibility(View.GONE)
        val receiptsAddedWithFWSymbol = resources.getString(R.string.receiptsScanned)
        var color =
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) resources.getColor(R.color.txtBlack, null) else resources.getColor(R.color.txtBlack)
        mTvReceipt.setText(TillRollUtils.getSpannableString(color, receiptsAddedWithFWSymbol))
        mSkippedReceipts = false
        if (mShopRunDbData!!.getIsReceiptSkipped() == 1) {
            mShopRunDbData!!.setIsReceiptSkipped(0)
            updateShopRun()
        }
    }

    /**
     * && binds tighter than ||, so the fresh section is done when it has products with no empty
     * price, or is skipped. Example: scanned products present, fresh skipped, one receipt present
     * gives enabled; fresh present with one zero price and not skipped gives disabled.
     */
    private fun controlSubmitButtonState() {
        if ((mHasScannedProducts || mSkippedBarcodes)
                && (mHasFreshProducts && !isFreshItemPriceEmpty || mSkippedFreshProducts)
                && (mHasReceipts || mSkippedReceipts)) {
            mBtnSubmitPurchase.setEnabled(true)
            mHiddenVwSubmitPurchase!!.setVisibility(View.GONE)
        } else {
            mBtnSubmitPurchase.setEnabled(false)
            mHiddenVwSubmitPurchase!!.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Delete is offered as soon as any section has content or has been skipped.
     */
    private fun controlDeleteButtonState() {
        if (!mHasScannedProducts && !mHasFreshProducts && !mHasReceipts && !mSkippedBarcodes && !mSkippedFreshProducts
                && !mSkippedReceipts) {
            mTvDelete.setSelected(false)
            mLlDelete.setEnabled(false)
        } else {
            mTvDelete.setSelected(true)
            mLlDelete.setEnabled(true)
        }
    }

    /**
     * The text reads the scanned-label string followed by the count in brackets, e.g. "(3 " plus
     * the scanned label and ")". Once barcodes are no longer skipped, the fresh skip control is
     * shown again because skipping fresh becomes allowed.
     */
    private fun setProductsScanned(numberScanned: Int) {
        mImgVwBarcodeScan.setImageResource(R.drawable.ticked_green)
        mLlSkipBarcodeScan.setEnabled(false)
        mTvSkipBarcode.setSelected(false)
        mLlSkipBarcodeScan.setVisibility(View.GONE)
        mVwBarcodeSeparator.setVisibility(View.GONE)
        if (!mHasFreshProducts && mSkippedBarcodes) {
            mLlSkipFreshProduct.setVisibility(View.VISIBLE)
            mTvSkipFreshProduct.setSelected(false)
            mLlSkipFreshProduct.setEnabled(true)
            mVwFreshProductSeparator.setVisibility(View.VISIBLE)
        }
        val barcodesAddedWithNumber = resources.getString(R.string.barcodesScanned) + " (" + Integer.toString(numberScanned) + " " + resources.getString(R.string.scanned) + ")"
        val color =
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) resources.getColor(R.color.txtBlack, null) else resources.getColor(R.color.txtBlack)
        mTvBarcodeScan.setText(TillRollUtils.getSpannableString(color, barcodesAddedWithNumber))
        mSkippedBarcodes = false
        mShopRunDbData!!.setIsBarcodeSkipped(0)
        updateShopRun()
    }

    /**
     * The tick stays grey while any fresh price is empty. If fresh products had been skipped and
     * no products are scanned, the barcode skip control is shown again, since the fresh skip no
     * longer blocks it.
     */
    private fun freshProductsAdded() {
        if (!isFreshItemPriceEmpty) {
            mImgVwFreshProduct.setImageResource(R.drawable.ticked_green)
        } else {
            mImgVwFreshProduct.setImageResource(R.drawable.ticked_grey)
        }
        mTvSkipFreshProduct.setSelected(false)
        mLlSkipFreshProduct.setEnabled(false)
        mLlSkipFreshProduct.setVisibility(View.GONE)
        mVwFreshProductSeparator.setVisibility(View.GONE)
        if (!mHasScannedProducts && mSkippedFreshProducts) {
            mLlSkipBarcodeScan.setVisibility(View.VISIBLE)
            mTvSkipBarcode.setSelected(false)
            mLlSkipBarcodeScan.setEnabled(true)
            mVwBarcodeSeparator.setVisibility(View.VISIBLE)
        }
        val freshItemsAddedWithFWSymbol = resources.getString(R.string.freshProductsScanned)
        val color =
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) resources.getColor(R.color.txtBlack, null) else resources.getColor(R.color.txtBlack)
        mTvFreshProduct.setText(TillRollUtils.getSpannableString(color, freshItemsAddedWithFWSymbol))
        mSkippedFreshProducts = false
        mShopRunDbData!!.setIsFreshProductSkipped(0)
        updateShopRun()
    }

    /**
     * After a successful submit: dismisses progress, resets the stored scan code list, resets the
     * retry count, deletes the internal-storage copies of image receipts (external pictures are
     * kept), then opens a new run.
     */
    override fun shopRunDidSubmit(scanPlusManagerProtocol: ScanPlusManagerProtocol, shopRunDbData: ShopRunDbData) {
        if (!isFinishing) {
            if (mProgressDialog!!.isShowing()) {
                mProgressDialog!!.dismiss()
            }
            clearLocalScanCodeDataList(this)
            mRetryCount = 0
            if (mListReceipts != null && mListReceipts!!.size > 0) {
                for (receiptDbData in mListReceipts!!) {
                    if (receiptDbData.getReceiptQRCode() == null || receiptDbData.getReceiptQRCode().length <= 0) {
                        val file = File(applicationContext.getFilesDir(), receiptDbData.getImageUuid())
                        if (file.exists()) {
                            Logger.printLog("PurchaseDetail", "deleting image from file storage after submitting shopRun")
                            file.delete()
                        }
                    }
                }
            }
            openNewShopRun()
        }
    }

    /**
     * Overwrites the "barCodeJson" preference with a freshly constructed PurchaseDataListModel
     * serialized by Gson.
     */
    private fun clearLocalScanCodeDataList(con: Context) {
        val purchaseDataListModel = PurchaseDataListModel()
        val gson = Gson()
        val prefs = PreferenceManager.getDefaultSharedPreferences(con)
        prefs.edit().putString("barCodeJson", gson.toJson(purchaseDataListModel).toString()).apply()
    }

    /**
     * Resubmits while mRetryCount is 0, 1 or 2, so a run gets three retries. On the fourth failure
     * the count is 3, and the status code decides what happens next.
     */
    override fun shopRunDidFail(scanPlusManagerProtocol: ScanPlusManagerProtocol, statusCode: String) {
        if (!isFinishing) {
            if (mProgressDialog!!.isShowing()) {
                mProgressDialog!!.dismiss()
            }
            if (mRetryCount > 2) {
                // The status code has the form "RESPONSE_FAIL_<code>"; for example,
                // "RESPONSE_FAIL_200" gives 200, which shows the internet error and keeps the run
                // open, while any other code opens a new run.
                val errorStatus = Integer.valueOf(statusCode.replace("RESPONSE_FAIL_", "", false))
                if (errorStatus != null && errorStatus == 200) {
                    // The run stays open, and a later submit starts with the full retry allowance.
                    mRetryCount = 0
                    showNoInternetConnectionError()
                    return
                }
                openNewShopRun()
                return
            }
            mRetryCount++
            submitShopRun()
        }
    }

    private fun showNoInternetConnectionError() {
        AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.errorInternet))
                .setPositiveButton(resources.getString(R.string.Ok), null).show()
    }

    /**
     * The remaining delegate callbacks have empty bodies on this screen.
     */
    override fun shopsDidUpdate(scanPlusManagerProtocol: ScanPlusManagerProtocol, statusCode: Int, shopData: List<ShopDbData>) {
    }

    override fun householdMembersDidUpdate(scanPlusManagerProtocol: ScanPlusManagerProtocol, householdMembers: List<HouseHoldMemberDbData>) {
    }

    override fun managerDidRegisterSucceed(scanPlusManagerProtocol: ScanPlusManagerProtocol) {
    }

    override fun managerDidRegisterFail(scanPlusManagerProtocol: ScanPlusManagerProtocol, statusCode: String) {
    }

    override fun fcmUpdateCallBack(manager: ScanPlusManagerProtocol, didSucceed: Boolean, errorMsg: String) {
    }

    override fun surveyCountCallBack(manager: ScanPlusManagerProtocol, count: Int) {
    }

    override fun termsCallback(scanPlusManagerProtocol: ScanPlusManagerProtocol, success: Boolean, errorMsg: String) {
    }

    override fun scannedProductInfo(scanPlusManagerProtocol: ScanPlusManagerProtocol, title: String, barcode: String, symbology: String, scannedSymbology: String) {
    }
}
