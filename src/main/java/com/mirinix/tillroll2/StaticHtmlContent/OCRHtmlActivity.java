/*
 * Shows a locally stored HTML page, named by the launching intent, in a WebView under a header
 * title, and hosts the app's navigation drawer. onCreate reads the "html_path" and "title" extras
 * and looks for the page in the app's external Downloads folder. If the file exists, loadLocalUrl
 * sets up the WebView and loads the page as a file URL. Links tapped in the page are routed by a
 * WebViewClient to a mail app, the dialer, the browser or the WebView itself. Drawer callbacks
 * close the drawer, then after 400 ms start the chosen screen and usually finish this one; the
 * contact and imprint callbacks also read mHtmlPath.
 */
package com.mirinix.tillroll2.StaticHtmlContent;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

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
import com.mirinix.tillroll2.TermsView.OCRTermsActivity;
import com.mirinix.tillroll2.Utils.TillRollUtils;

import java.io.File;
import java.util.Locale;

public class OCRHtmlActivity extends BaseActivity implements View.OnClickListener, NavigationDrawerClickListener {

    /**
     * Header item that opens the drawer; onClick finds it by comparing the clicked view with this
     * reference.
     */
    private LinearLayout mLlLeftMenu;
    private WebView mWebView;
    private TextViewInsightLight mTvTitle;
    /**
     * Created in onCreate on the main thread; every drawer callback that navigates posts its
     * delayed work to it.
     */
    private Handler mHandler;
    /**
     * Relative file name taken from the "html_path" extra. It decides the contact-page extras in
     * loadLocalUrl and lets the contact and imprint callbacks skip reopening the page already
     * shown.
     */
    private String mHtmlPath;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        setContentView(R.layout.activity_webview);
        initView();
        initDrawerLayout();
        // Precondition: the intent carries extras that include "html_path". Missing extras throw
        // here, and a null path throws in the File constructor below.
        mHtmlPath = getIntent().getExtras().getString("html_path");
        mTvTitle.setText(getIntent().getExtras().getString("title"));

        // getExternalFilesDir(DIRECTORY_DOWNLOADS) is the app's own Downloads folder. If the file
        // is not there, nothing is loaded and the WebView stays blank under the title.
        File textFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mHtmlPath);
        if (textFile.exists()) {
            loadLocalUrl(textFile.getAbsolutePath());
        }

    }

    /**
     * Must run after setContentView so that drawer_layout and ll_drawer_content exist. The drawer
     * fragment receives this class's name.
     */
    private void initDrawerLayout() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The drawer fragment is only committed while the activity is not finishing, and not again
        // when a recreated activity already has the one restored from its saved state.
        if (!isFinishing() && getSupportFragmentManager().findFragmentById(R.id.ll_drawer_content) == null) {
            Fragment frag = OCRFragmentNavigationDrawer.newInstance(OCRHtmlActivity.class.getName());
            getSupportFragmentManager().beginTransaction().add(R.id.ll_drawer_content, frag, null).commit();
        }
    }

    private void loadLocalUrl(String localUrl) {
        // The contact page receives the household id and app version as query parameters
        if (mHtmlPath.equalsIgnoreCase("contact.htm")) {
            PackageInfo pInfo = null;
            try {
                pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                // With versionName "2.1" and versionCode 15, the URL ends in
                // "?hhnr=<id>&appversion=2.1.15". If the package lookup throws, the stack trace is
                // printed and the page loads without parameters.
                localUrl = localUrl + "?hhnr=" + TillRollPreferences.getHhId(this) + "&appversion=" + pInfo.versionName
                        + "." + String.valueOf(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowFileAccess(true);


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Mail links open a compose intent; if no installed app handles ACTION_SENDTO, the
                // tap does nothing.
                if (url.startsWith("mailto:")) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    // This check is case-sensitive: the subject line with the household id is
                    // added only when the path is exactly "contact.htm".
                    if (mHtmlPath.equals("contact.htm")) {
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.contactMailSubject) + " " + TillRollPreferences.getHhId(OCRHtmlActivity.this));
                    }
                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(emailIntent);
                    }
                } else if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    // Web links open outside the app, on the contact page and every other page.
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (url.contains("tel:")) {
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    if (phoneIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(phoneIntent);
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        mWebView.loadUrl("file://" + localUrl);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. onCreate
     * calls it before setting the title on mTvTitle.
     */
    private void initView() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mWebView = findViewById(R.id.webView);

        mLlLeftMenu = findViewById(R.id.llHome);

        mLlLeftMenu.setOnClickListener(this);
    }

    private void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Back never leaves this screen directly; it opens the drawer, and leaving happens through a
     * drawer entry.
     */
    @Override
    public void onBackPressed() {
        openDrawer();
    }

    @Override
    public void onClick(View view) {
        if (view == mLlLeftMenu) {
            openDrawer();
        }
    }

    /**
     * Unlike the other entries, it starts nothing and only finishes this activity without a
     * transition, showing whichever activity lies beneath it.
     */
    @Override
    public void onEinkaufClicked() {
        // Each navigating callback closes the drawer first and runs its navigation 400 ms later,
        // so the drawer closes before the screen changes.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);
            }
        }, 400);
    }

    @Override
    public void onUrbanKrankClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRHtmlActivity.this, OCRNonPurchaseActivity.class));
                TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);
            }
        }, 400);
    }

    /**
     * Opens the survey URL supplied by the drawer in the shared web-view screen. The title is the
     * string resource in upper case, using the device's default locale.
     */
    @Override
    public void onUmfragenClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRHtmlActivity.this, getResources().getString(R.string.Umfragen).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);

            }
        }, 400);
    }

    @Override
    public void onBisherigeClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRHtmlActivity.this, OCRPastShopRunActivity.class));
                TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);
            }
        }, 400);
    }

    /**
     * Same pattern as onUmfragenClicked, using the blog URL and title.
     */
    @Override
    public void onBlogClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRHtmlActivity.this, getResources().getString(R.string.Blog).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);
            }
        }, 400);
    }

    /**
     * Same pattern as onUmfragenClicked, using the rewards URL and title.
     */
    @Override
    public void onPramienClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRHtmlActivity.this, getResources().getString(R.string.Pramienwelt).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);
            }
        }, 400);

    }

    @Override
    public void onFaqClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRHtmlActivity.this, OCRFaqActivity.class));
                TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);

            }
        }, 400);
    }

    /**
     * If the contact page is already shown, only the drawer closes. Otherwise a new instance of
     * this activity starts with the contact title and "contact.htm", and this one finishes.
     */
    @Override
    public void onKontaktClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        if (!mHtmlPath.equalsIgnoreCase("contact.htm")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(OCRHtmlActivity.this, OCRHtmlActivity.class).putExtra("title",
                            getResources().getString(R.string.Kontakt).toUpperCase(Locale.getDefault())).putExtra("html_path", "contact.htm"));
                    TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);

                }
            }, 400);
        }
    }

    @Override
    public void onSettingsClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRHtmlActivity.this, OCRSettingsActivity.class));
                TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);

            }
        }, 400);
    }

    @Override
    public void onDatenClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRHtmlActivity.this, OCRTermsActivity.class));
                TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);

            }
        }, 400);
    }

    /**
     * Mirrors onKontaktClicked for "imprint.htm": nothing opens if the imprint is already shown.
     */
    @Override
    public void onImpressumClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        if (!mHtmlPath.equalsIgnoreCase("imprint.htm")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(OCRHtmlActivity.this, OCRHtmlActivity.class).putExtra("title",
                            getResources().getString(R.string.titleIMPRESSUM).toUpperCase(Locale.getDefault())).putExtra("html_path", "imprint.htm"));
                    TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);

                }
            }, 400);
        }
    }

    /**
     * Unlike most entries, it does not finish this activity after starting the tour.
     */
    @Override
    public void onTourClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startTourActivity(OCRHtmlActivity.this);
            }
        }, 400);
    }

    /**
     * Same pattern as onUmfragenClicked, using the statistics URL and title.
     */
    @Override
    public void onStatistikClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRHtmlActivity.this, getResources().getString(R.string.StatistikLeftMenu).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);

            }
        }, 400);
    }

    /**
     * Opens the debug screen without finishing this activity.
     */
    @Override
    public void onLogClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRHtmlActivity.this, OCRDebugActivity.class));
            }
        }, 400);
    }

    /**
     * Only increments TillRollUtils.showLogMenuCount, a static counter shared across the process;
     * the drawer stays open and nothing opens.
     */
    @Override
    public void onGFKLogoClicked() {
        TillRollUtils.showLogMenuCount++;
    }

    /**
     * Same pattern as onUmfragenClicked, using the video URL and title.
     */
    @Override
    public void onVideoClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRHtmlActivity.this, getResources().getString(R.string.VideoLeftMenu).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRHtmlActivity.this);

            }
        }, 400);
    }
}
