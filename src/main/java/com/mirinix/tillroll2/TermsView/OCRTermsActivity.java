/*
 * Shows terms loaded from a downloaded HTML file in a WebView and, when started with the
 * "from_activation" extra, lets the user accept and submit them. onCreate reads that flag first
 * because initView, initDrawerLayout and loadWebView each branch on it. In acceptance mode,
 * injected JavaScript passes the page body text through MyJavaScriptInterface into mTermsText. The
 * accept button sends that text through ScanPlusManager, and termsCallback then records acceptance
 * and finishes with RESULT_OK. In display mode the drawer works, and each entry closes it, waits
 * 400 ms on mHandler, then opens the chosen screen and, for most entries, finishes this one.
 */
package com.mirinix.tillroll2.TermsView;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.DebugApp.OCRDebugActivity;
import com.mirinix.tillroll2.Faq.OCRFaqActivity;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.NavigationDrawer.Interface.NavigationDrawerClickListener;
import com.mirinix.tillroll2.NavigationDrawer.OCRFragmentNavigationDrawer;
import com.mirinix.tillroll2.NonPurchase.OCRNonPurchaseActivity;
import com.mirinix.tillroll2.PastShopRun.OCRPastShopRunActivity;
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Settings.OCRSettingsActivity;
import com.mirinix.tillroll2.StaticHtmlContent.OCRHtmlActivity;
import com.mirinix.tillroll2.Utils.LocaleHelper;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Shows the terms and conditions in a web view. When opened from the activation, it also shows the accept terms
 * check box and button so the terms can be submitted.
 */

public class OCRTermsActivity extends BaseActivity implements View.OnClickListener, ScanPlusManagerDelegate,
        NavigationDrawerClickListener
{

    private TextViewInsightLight mTvTitle; // Text view title for the header.
    private LinearLayout mLlLeftMenu; // Left menu layout.
    private WebView mWebView; // Webview to hold the terms.
    private Button mBtnAcceptTerms; // Button to accepts the terms.
    private AppCompatCheckBox mCkbxAcceptTerms; // Checkbox button for the terms.
    private ScanPlusManagerProtocol mScanPlusManagerProtocol; // Protocol for the terms submission.
    private ProgressDialog mProgressDialog; // Progress dialog while submitting terms.
    private Handler mHandler; // Handler used to delay navigation drawer click.
    /**
     * Stays empty until the page's JavaScript reports the body text; onClick skips submission
     * while it is empty.
     */
    private String mTermsText = ""; // The text of the terms.
    /**
     * Read once in onCreate, before any view setup, since visibility, drawer locking and text
     * capture all depend on it.
     */
    private boolean mFromActivation = false; // True if the activity is used for terms acceptance, false for display only
    /**
     * Locked closed in acceptance mode, where no navigation fragment is added either.
     */
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created on the main thread in onCreate, so the delayed drawer runnables run on the UI
        // thread.
        mHandler = new Handler();
        setContentView(R.layout.activity_datenschutz);
        LocaleHelper.wrap(this);
        if (getIntent().getExtras() != null)
        {
            // Without extras the flag keeps its default false, so the screen opens in display-only
            // mode.
            mFromActivation = getIntent().getExtras().getBoolean("from_activation", false);
        }
        // Order matters: initView must set mWebView before loadWebView uses it, and all three
        // calls need mFromActivation already set.
        initView();
        initDrawerLayout();
        loadWebView();
        // Passing this as the delegate is what routes the submit result back to termsCallback.
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);
        mTvTitle.setText(getResources().getString(R.string.titleDatenschutz));
    }

    /**
     * Init drawer layout.
     */
    private void initDrawerLayout()
    {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mFromActivation)
        {
            // In acceptance mode the menu button is also hidden by initView and back presses are
            // ignored, so the user cannot navigate away through the drawer.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        else
        {
            // Adding a fragment to a finishing activity is skipped. State loss is allowed so the
            // commit cannot throw after state is saved. A recreated activity keeps the one
            // restored from its saved state.
            if (!isFinishing() && getSupportFragmentManager().findFragmentById(R.id.ll_drawer_content) == null)
            {
                // The fragment receives this activity's class name when it is created.
                OCRFragmentNavigationDrawer ocrFragment = OCRFragmentNavigationDrawer.newInstance
                        (OCRTermsActivity.class.getName());
                getSupportFragmentManager().beginTransaction().add(R.id.ll_drawer_content,
                        ocrFragment, null).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Open drawer.
     */
    private void openDrawer()
    {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Load web view to show the terms.
     */
    private void loadWebView()
    {
        // The terms come from the app's external Downloads directory; if the file is missing, no
        // client is set and nothing loads, so mTermsText stays empty and the accept button does
        // nothing.
        File myFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "termsAct.htm");
        if (myFile.exists())
        {
            mWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    if (url.startsWith("mailto:"))
                    {
                        // A mailto link opens only if some app can handle ACTION_SENDTO; otherwise
                        // the tap is silently dropped.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        if (intent.resolveActivity(getPackageManager()) != null)
                        {
                            startActivity(intent);
                        }
                    }
                    else if (url != null && (url.startsWith("http://") ||
                                                     url.startsWith("https://")))
                    {
                        // Web links leave the app and open in an external viewer.
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    else
                    {
                        // Any other scheme, such as a local file link, is loaded into this same
                        // view, which fires onPageFinished again.
                        view.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    // Runs after every page load, so mTermsText always holds the text of the last
                    // page shown, not only the first one.
                    if (mFromActivation)
                    {
                        // Calls the Java object registered under "INTERFACE" in initView, sending
                        // the visible text of the body element.
                        view.loadUrl("javascript:window.INTERFACE.getInnerText" +
                                             "(document.getElementsByTagName('body')[0].innerText);");
                    }
                }
            });
            mWebView.loadUrl("file://" + myFile.getAbsolutePath());
        }
    }

    /**
     * Init view.
     */
    private void initView()
    {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mLlLeftMenu = findViewById(R.id.llHome);
        mBtnAcceptTerms = findViewById(R.id.btnAcceptTerms);
        mCkbxAcceptTerms = findViewById(R.id.chkbxAcceptTerms);
        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "INTERFACE");
        // Acceptance mode shows the check box and button and hides the menu button; display mode
        // is the reverse.
        if (mFromActivation)
        {
            mCkbxAcceptTerms.setVisibility(View.VISIBLE);
            mBtnAcceptTerms.setVisibility(View.VISIBLE);
            mLlLeftMenu.setVisibility(View.GONE);
        }
        else
        {
            mCkbxAcceptTerms.setVisibility(View.GONE);
            mBtnAcceptTerms.setVisibility(View.GONE);
            mLlLeftMenu.setVisibility(View.VISIBLE);
        }
        // Both listeners are always set, but the button is only reachable when visible, that is in
        // acceptance mode.
        mLlLeftMenu.setOnClickListener(this);
        mBtnAcceptTerms.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.llHome:
                openDrawer();
                break;
            case R.id.btnAcceptTerms:
                // An empty household id means the user has not been activated, so an alert is
                // shown instead of submitting.
                if (!TillRollPreferences.getHhId(this).equalsIgnoreCase(""))
                {
                    if (mCkbxAcceptTerms.isChecked())
                    {
                        // With the box checked but no captured text, for example when the page
                        // failed to load, the tap does nothing and shows no message.
                        if (!mTermsText.equalsIgnoreCase(""))
                        {
                            submitTerms();
                        }
                    }
                    else
                    {
                        //ERROR message
                        TillRollUtils
                                .showToast(getResources().getString(R.string.errorTerms), OCRTermsActivity.this);
                    }
                }
                else
                {
                    new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.TermsUserNotActivated))
                            .setPositiveButton(getResources().getString(R.string.Ok), null).show();

                }
                break;
        }
    }

    /**
     * super is never called, so the back key never finishes this activity: in acceptance mode it
     * is ignored, and otherwise it opens the drawer.
     */
    @Override
    public void onBackPressed()
    {
        if (!mFromActivation)
        {
            openDrawer();
        }
    }

    /**
     * Exit the activity.
     */
    private void exit()
    {
        if (mFromActivation)
        {
            // Only the acceptance flow reports RESULT_OK to its caller; display mode just
            // finishes.
            setResult(RESULT_OK);
        }
        finish();
        // Applied right after finish so this screen leaves with the slide-down animation and no
        // enter animation.
        overridePendingTransition(0, R.anim.slide_down);
    }

    /**
     * Submit terms.
     */
    private void submitTerms()
    {
        // Network availability is checked before any dialog is shown; when offline, only a toast
        // appears and nothing is sent.
        if (!TillRollUtils.isNetworkAvailable(this))
        {
            TillRollUtils.showToast(getResources().getString(R.string.errorInternet), this);
        }
        else
        {
            if (!isFinishing())
            {
                mProgressDialog = new ProgressDialog(this);
                // The dialog cannot be cancelled, which blocks further taps until termsCallback
                // dismisses it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getResources().getString(R.string.submitting));
                mProgressDialog.show();
                mScanPlusManagerProtocol.submitTerms(mTermsText);
            }
        }
    }

    @Override
    public void termsCallback(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean success, String message)
    {
        // Skips all UI work if the activity is already finishing, so no dialog is touched or shown
        // on a closing window.
        if (!isFinishing())
        {
            if (mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
            if (success)
            {
                // On success acceptance is stored in preferences, the manager's default terms flag
                // is cleared, and exit returns RESULT_OK.
                TillRollPreferences.userAcceptedTerms(this);
                this.mScanPlusManagerProtocol.setTermAndConditionByDefault(false);
                exit();
            }
            else
            {
                // An empty failure message only dismisses the progress dialog; a non-empty one
                // shows the generic internet error string, not the message itself.
                if (!message.equalsIgnoreCase(""))
                {
                    new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.errorInternet))
                            .setPositiveButton(getResources().getString(R.string.Ok), null).show();
                }
            }
        }
    }

    /**
     * JavaScript interface for the terms text in the web view.
     */
    class MyJavaScriptInterface
    {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getInnerText(String bodyText)
        {
            mTermsText = bodyText;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Button and check box labels are reapplied from resources on every resume, not only once
        // at creation.
        mBtnAcceptTerms.setText(getResources().getString(R.string.submitTerms));
        mCkbxAcceptTerms.setText(getResources().getString(R.string.acceptTerms));
    }

    /**
     * Each drawer handler closes the drawer first and posts its action 400 ms later, giving the
     * drawer time to close before the next screen appears.
     */
    @Override
    public void onEinkaufClicked()
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // Only finishes this activity, revealing whatever screen lies beneath it on the
                // back stack.
                TillRollUtils.finishWithNoTransition(OCRTermsActivity.this);
            }
        },400);

    }

    @Override
    public void onUrbanKrankClicked()
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // The new screen is started before this one finishes, so the user never sees an
                // empty gap between them.
                startActivity(new Intent(OCRTermsActivity.this, OCRNonPurchaseActivity.class));
                TillRollUtils.finishWithNoTransition(OCRTermsActivity.this);
            }
        },400);

    }

    @Override
    public void onUmfragenClicked(final String umfragenUrl)
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // The title is the resource string uppercased with the default locale, and the URL
                // comes from the drawer.
                TillRollUtils.startWebViewActivity(OCRTermsActivity.this,
                        getResources().getString(R.string.Umfragen).toUpperCase(Locale.getDefault()), umfragenUrl);
                TillRollUtils.finishWithNoTransition(OCRTermsActivity.this);

            }
        },400);

    }

    @Override
    public void onBisherigeClicked()
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                startActivity(new Intent(OCRTermsActivity.this, OCRPastShopRunActivity.class));
                TillRollUtils.finishWithNoTransition(OCRTermsActivity.this);
            }
        },400);

    }

    @Override
    public void onBlogClicked(final String blogUrl)
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // Same pattern as the other web view entries, with the Blog title and the URL
                // supplied by the drawer.
                TillRollUtils.startWebViewActivity(OCRTermsActivity.this,
                        getResources().getString(R.string.Blog).toUpperCase(Locale.getDefault()), blogUrl);
                TillRollUtils.finishWithNoTransition(OCRTermsActivity.this);
            }
        },400);

    }

    @Override
    public void onPramienClicked(final String prameinUrl)
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // Opens the URL given by the drawer with the Pramienwelt title and then finishes
                // this screen.
                TillRollUtils.startWebViewActivity(OCRTermsActivity.this,
                        getResources().getString(R.string.Pramienwelt).toUpperCase(Locale.getDefault()), prameinUrl);
                TillRollUtils.finishWithNoTransition(OCRTermsActivity.this);
            }
        },400);

    }

    @Override
    public void onFaqClicked()
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // Starts the FAQ screen and finishes this one without a transition animation.
                startActivity(new Intent(OCRTermsActivity.this, OCRFaqActivity.class));
                TillRollUtils.finishWithNoTransition(OCRTermsActivity.this);
            }
        },400);

    }

    @Override
    public void onKontaktClicked()
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // OCRHtmlActivity reads the title and the HTML file name from these extras; here
                // the file is contact.htm.
                startActivity(new Intent(OCRTermsActivity.this, OCRHtmlActivity.class)
                        .putExtra("title", getResources().getString(R.string.Kontakt).toUpperCase
                                (Locale.getDefault()))
                        .putExtra("html_path", "contact.htm"));
                TillRollUtils.finishWithNoTransition(OCRTermsActivity.this);
            }
        },400);

    }

    @Override
    public void onSettingsClicked()
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // Starts the settings screen and finishes this one without a transition animation.
                startActivity(new Intent(OCRTermsActivity.this, OCRSettingsActivity.class));
                TillRollUtils.finishWithNoTransition(OCRTermsActivity.this);
            }
        },400);

    }

    @Override
    public void onDatenClicked()
    {
        // Only closes the drawer; no screen is started and this one stays open.
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onImpressumClicked()
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // Same extras contract as the contact entry, with the imprint.htm file and the
                // Impressum title.
                startActivity(new Intent(OCRTermsActivity.this, OCRHtmlActivity.class)
                        .putExtra("title", getResources().getString(R.string.titleIMPRESSUM).toUpperCase
                                (Locale.getDefault()))
                        .putExtra("html_path", "imprint.htm"));
                TillRollUtils.finishWithNoTransition(OCRTermsActivity.this);
            }
        },400);

    }

    @Override
    public void onTourClicked()
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // Unlike most entries, this activity is not finished, so the tour returns here.
                TillRollUtils.startTourActivity(OCRTermsActivity.this);
            }
        },400);

    }

    @Override
    public void onStatistikClicked(final String statistikUrl)
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                TillRollUtils.startWebViewActivity(OCRTermsActivity.this,
                        getResources().getString(R.string.StatistikLeftMenu).toUpperCase(Locale.getDefault()),
                        statistikUrl);
                TillRollUtils.finishWithNoTransition(OCRTermsActivity.this);
            }
        },400);

    }

    @Override
    public void onLogClicked()
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // The debug screen is stacked on top and this activity stays open.
                startActivity(new Intent(OCRTermsActivity.this, OCRDebugActivity.class));
            }
        },400);

    }

    @Override
    public void onGFKLogoClicked()
    {
        // The drawer stays open; the only effect is incrementing the shared static counter on
        // TillRollUtils.
        TillRollUtils.showLogMenuCount++;
    }

    @Override
    public void onVideoClicked(final String videoUrl)
    {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                TillRollUtils.startWebViewActivity(OCRTermsActivity.this,
                        getResources().getString(R.string.VideoLeftMenu).toUpperCase(Locale.getDefault()), videoUrl);
                // Suppresses the transition animation of the newly started web view; this activity
                // is not finished.
                overridePendingTransition(0, 0);
            }
        },400);

    }

    /**
     * This and the following delegate callbacks are required by ScanPlusManagerDelegate but do
     * nothing here; only termsCallback acts on manager results.
     */
    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol protocol, int surveyCount)
    {

    }

    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol scanPlusManagerProtocol)
    {

    }

    @Override
    public void managerDidRegisterFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String errorMessage)
    {

    }

    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManagerProtocol, ShopRunDbData shopRun)
    {

    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String errorMessage)
    {

    }

    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean success, String message)
    {

    }

    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol scanPlusManagerProtocol, String title,
                                   String scanCode, String symbology, String scannedSymbology)
    {

    }

    @Override
    public void householdMembersDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, List<HouseHoldMemberDbData> householdMembers)
    {

    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, int responseCode, List<ShopDbData> shopData)
    {

    }
}
