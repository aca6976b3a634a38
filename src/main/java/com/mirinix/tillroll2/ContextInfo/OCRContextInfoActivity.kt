/*
 * Shows a full-screen help page picked by the screen that opened it. The caller puts its own
 * activity class name in the "from" extra. onCreate sets up the WebView and its link handling,
 * then hands that name to showHelpView. showHelpView compares it with the FROM_ class names and
 * loads the matching HTML file from the app's external Downloads folder, or an HTML string
 * resource for the activation screen. Tapping either header layout, or pressing back, closes the
 * screen with a slide-down animation.
 */
package com.mirinix.tillroll2.ContextInfo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.mirinix.tillroll2.BaseActivity
import com.mirinix.tillroll2.NonPurchase.OCRNonPurchaseActivity
import com.mirinix.tillroll2.PastShopRun.OCRPastShopRunActivity
import com.mirinix.tillroll2.Purchase.OCREnterPurchaseActivity
import com.mirinix.tillroll2.Purchase.OCREnterTotalPriceActivity
import com.mirinix.tillroll2.Purchase.OCRSelectHouseholdMemberActivity
import com.mirinix.tillroll2.Purchase.OCRStorePickerActivity
import com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.OCRDirectScannedProductAmountPriceDetailActivity
import com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.OCRDirectScannedProductsListActivity
import com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.OCREnterScanAmountActivity
import com.mirinix.tillroll2.PurchaseDetail.BarcodeScan.OCRScanBarcodeActivity
import com.mirinix.tillroll2.PurchaseDetail.FreshProduct.OCREnterFreshProduceActivity
import com.mirinix.tillroll2.PurchaseDetail.OCREnterPurchaseDetailActivity
import com.mirinix.tillroll2.PurchaseDetail.OCRNoScanPurchaseActivity
import com.mirinix.tillroll2.PurchaseDetail.Receipt.OCRReceiptCaptureActivity
import com.mirinix.tillroll2.PurchaseDetail.Receipt.OCRReceiptQrCodeActivity
import com.mirinix.tillroll2.R
import com.mirinix.tillroll2.UserOnBoarding.OCRActivationActivity

import java.io.File

class OCRContextInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Each key is the fully qualified class name of a calling screen, taken from the class itself.
     * A caller only gets its page if it passes exactly its own Class.name as "from".
     */
    private val FROM_ENTER_PURCHASE = OCREnterPurchaseActivity::class.java.name
    private val FROM_SCAN_BARCODE = OCRScanBarcodeActivity::class.java.name
    private val FROM_CAPTURE = OCRReceiptCaptureActivity::class.java.name
    private val FROM_ENTER_PURCHASE_DETAIL = OCREnterPurchaseDetailActivity::class.java.name
    private val FROM_ENTER_SCAN_AMOUNT = OCREnterScanAmountActivity::class.java.name
    private val FROM_ENTER_TOTAL_PRICE = OCREnterTotalPriceActivity::class.java.name
    private val FROM_FRESH_PRODUCE = OCREnterFreshProduceActivity::class.java.name
    private val FROM_NON_PURCHASE = OCRNonPurchaseActivity::class.java.name
    private val FROM_PAST_SHOPRUN = OCRPastShopRunActivity::class.java.name
    private val FROM_HOUSEHOLD_MBR = OCRSelectHouseholdMemberActivity::class.java.name
    private val FROM_SELECT_STORE = OCRStorePickerActivity::class.java.name
    private val FROM_ACTIVATION = OCRActivationActivity::class.java.name
    private val FROM_NO_SCAN_PURCHASE = OCRNoScanPurchaseActivity::class.java.name
    private val FROM_DIRECT_SCAN_PRICE_DETAIL = OCRDirectScannedProductAmountPriceDetailActivity::class
        .java.name
    private val FROM_DIRECT_SCAN_LIST = OCRDirectScannedProductsListActivity::class.java.name
    private val FROM_RECEIPT_QR_SCAN_CODE= OCRReceiptQrCodeActivity::class.java.name

    /**
     * These views are null until onCreate assigns them, so every use goes through a null-safe
     * call.
     */
    private var mWebView: WebView? = null
	private var mLlBack: LinearLayout? = null
    private var mLlInfo: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contextinfo)
        // slide_up brings this screen in while hold keeps the caller still underneath. exit later
        // reverses this with slide_down.
        overridePendingTransition(R.anim.slide_up,R.anim.hold)

        mWebView = findViewById(R.id.webView)
        mWebView?.settings?.allowFileAccess = true;
        mWebView?.settings?.allowContentAccess= true//To Read File On Webview.

        mWebView?.setWebViewClient(object : WebViewClient() {
            // Returning true stops the WebView from loading the URL itself, and returning false
            // lets it load the URL in place.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri: Uri
                try{
                    // A null url makes Uri.parse throw, and that navigation is then dropped by
                    // returning true.
                    uri = Uri.parse(url)
                }
                catch(e: NullPointerException) {
                    return true
                }
                // A URL with a host, such as a web address, is sent to another app. A host-less
                // one, such as a file path, loads inside this WebView, so links between local help
                // pages stay on this screen.
                if(uri.host != null) {
                    // Open links in new browser
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // If no installed app can handle the intent, nothing opens, but true is still
                    // returned, so the tap does nothing.
                    if(browserIntent.resolveActivity(packageManager) != null) {
                        startActivity(browserIntent)
                    }
                    return true
                }
                // Otherwise let the WebView load the url
                return false;
            }
        })

        mLlBack = findViewById(R.id.llBack)
        mLlBack?.setOnClickListener(this)
        mLlInfo = findViewById(R.id.llInfo)
        mLlInfo?.setOnClickListener(this)

        // With no extras the WebView stays blank. With extras but no "from" key, getString gives
        // null, no branch matches and the page is also blank.
        if (intent.extras != null) {
            // Get Context from which this call is made
            showHelpView(intent.extras!!.getString("from"))
        }
    }

    /**
     * The branches compare strings by value with ==, and only the first match runs. A name that
     * matches no FROM_ field loads nothing. Every file branch follows the same pattern: build the
     * path in getExternalFilesDir(DIRECTORY_DOWNLOADS), then load it only if it exists. A missing
     * file leaves a blank page with no error shown. This method only reads those files and never
     * creates them.
     */
    private fun showHelpView(from: String?) {

        if (from == FROM_ENTER_PURCHASE) {
            // Show Help
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hPurcha1.htm")
            // Without this check, loadUrl would be given a path that does not exist. With it, the
            // view simply stays empty.
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_NON_PURCHASE) {
            // Show Help
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hNonPurc.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_SCAN_BARCODE) {
            // Show Help
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hScanner.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_CAPTURE) {
            // Show Help
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hCapture.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_ENTER_PURCHASE_DETAIL) {
            // Show Help
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hPurcha2.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_ENTER_SCAN_AMOUNT) {
            // Show Help
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hEntSum.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_ENTER_TOTAL_PRICE) {
            // Show Help
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hEntPric.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_FRESH_PRODUCE) {
            // Show Help
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hFresh.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_PAST_SHOPRUN) {
            // Show Help
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hHistory.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_HOUSEHOLD_MBR) {
            // Show Help
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hSelMemb.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_SELECT_STORE) {
            // Show Help
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hSelStor.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_ACTIVATION) {
            // Unlike every other branch, this one enables JavaScript, sets UTF-8 as the default
            // text encoding and takes its HTML from a string resource rather than a file. It
            // therefore shows even when nothing has been stored in the Downloads folder.
            mWebView?.settings?.defaultTextEncodingName = "utf-8"
            mWebView?.settings?.javaScriptEnabled = true
            mWebView?.settings?.allowFileAccess = true
            mWebView?.settings?.allowContentAccess = true
            // The HTML is passed as data with the text/html MIME type and UTF-8 encoding. The last
            // argument is an empty history URL.
            mWebView?.loadDataWithBaseURL(
                null,
                resources.getString(R.string.help_activation_text),
                "text/html",
                "UTF-8",
                ""
            );

        } else if (from == FROM_NO_SCAN_PURCHASE) {
            // Same file-based pattern as the branches above, just without the "Show Help" marker.
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hNoScan.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_DIRECT_SCAN_LIST) {
            // The direct-scan list and the direct-scan price detail screens use the articleS.htm
            // and articleP.htm pages rather than the h-prefixed names used elsewhere.
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "articleS.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_DIRECT_SCAN_PRICE_DETAIL) {
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "articleP.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        } else if (from == FROM_RECEIPT_QR_SCAN_CODE) {
            // The receipt QR code screen is the last case. Any newly added caller needs its own
            // FROM_ field and branch here.
            val toReadFile =
                File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "hQRScan.htm")
            if (toReadFile.exists()) {
                mWebView?.loadUrl("file://" + toReadFile.getAbsolutePath())
            }
        }
    }

    /**
     * Every way of leaving this screen goes through here, so the exit animation is always the
     * same.
     */
    private fun exit() {
        finish()
        // Calling this right after finish makes the transition apply to this close. The 0 gives
        // the revealed caller no entry animation while this screen slides down.
        overridePendingTransition(0, R.anim.slide_down)
    }

    override fun onClick(v: View) {
        // Both the back layout and the info layout close the screen. Clicks from any other view
        // are ignored.
        if(v == mLlBack || v == mLlInfo) {
            exit()
        }
    }

    /**
     * Routing back through exit swaps the default transition for the slide-down used by the header
     * taps.
     */
    override fun onBackPressed() {
        exit()
    }
}
