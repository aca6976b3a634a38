/*
 * Shows one web page in a WebView under a title bar, with the app's navigation drawer beside it.
 * onCreate builds the views and the drawer fragment, then loads the URL from the intent extras if
 * the device is online. Links stay inside the view only for hosts matching one domain pattern;
 * others go to an external app. Each navigating drawer callback closes the drawer and waits 400 ms
 * on the main-thread handler. Most then start the chosen screen and finish this one without
 * animation, so these screens replace each other instead of piling up.
 */
package com.mirinix.tillroll2.WebView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.collection.ArrayMap;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.DebugApp.OCRDebugActivity;
import com.mirinix.tillroll2.Faq.OCRFaqActivity;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.NavigationDrawer.Interface.NavigationDrawerClickListener;
import com.mirinix.tillroll2.NavigationDrawer.OCRFragmentNavigationDrawer;
import com.mirinix.tillroll2.NonPurchase.OCRNonPurchaseActivity;
import com.mirinix.tillroll2.PastShopRun.OCRPastShopRunActivity;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Settings.OCRSettingsActivity;
import com.mirinix.tillroll2.StaticHtmlContent.OCRHtmlActivity;
import com.mirinix.tillroll2.TermsView.OCRTermsActivity;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillroll2.WebView.JSInterface.WebAppInterface;

import java.util.Locale;
import java.util.Map;

public class OCRWebViewActivity extends BaseActivity implements View.OnClickListener, NavigationDrawerClickListener {

    private TextViewInsightLight mTvTitle;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Created in onCreate on the main thread, so the delayed navigation runnables run on the UI
     * thread.
     */
    private Handler mHandler;
    private LinearLayout mLlLeftMenu;
    /**
     * URL this activity was opened with; drawer items that carry a URL compare against it to avoid
     * reopening the same page.
     */
    private String url;
    /**
     * Shared with WebAppInterface in loadUrl, so the script bridge holds the same drawer instance
     * shown here.
     */
    OCRFragmentNavigationDrawer mDrawerFragment;
    private DrawerLayout mDrawerLayout;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only API 27 and later reach the call, which hides the whole window tree from autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                OCRWebViewActivity.this.getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }
        mHandler = new Handler();
        setContentView(R.layout.activity_webview);
        // Views and the drawer fragment must exist before loadUrl, which uses mWebView and passes
        // mDrawerFragment to the script bridge.
        initView();
        initDrawerLayout();
        // Without extras nothing is loaded and the title keeps its layout text.
        if (getIntent().getExtras() != null) {

            mTvTitle.setText(getIntent().getExtras().getString("title", ""));
            url = getIntent().getExtras().getString("url", "");
            // Connectivity is checked once; when offline only a toast is shown and the page is not
            // retried later.
            if (TillRollUtils.isNetworkAvailable(OCRWebViewActivity.this)) {
                loadUrl(url);
            } else {
                TillRollUtils.showToast(getResources().getString(R.string.errorInternet), OCRWebViewActivity.this);
            }
        }
    }

    /**
     * Configures the WebView and starts loading; called once from onCreate, so the bridge and
     * client stay set for the life of the activity.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl(String url) {
        Map<String, String> extraHeaders = new ArrayMap<String, String>();
        // The header goes with this first request only, not with pages reached through links.
        extraHeaders.put("Referer", "https://portal.example/");
        // Page scripts reach WebAppInterface through the global name Android; it is registered
        // before loadUrl so the first page already sees it.
        mWebView.addJavascriptInterface(new WebAppInterface(OCRWebViewActivity.this, mDrawerFragment), "Android");
        mWebView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);

        // The progress bar is shown at every page start and hidden when the page finishes,
        // including navigations kept inside the view.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);

            }

            // Returning false lets the WebView load the URL itself; true cancels that load.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri;
                try {
                    uri = Uri.parse(url);
                } catch (NullPointerException e) {
                    // A null URL makes parsing throw here, and the navigation is simply dropped.
                    return true;
                }
                String host = uri.getHost();

                // The pattern must match the whole host: optional subdomain labels, then the fixed
                // name, then one lowercase suffix. Two subdomain labels in front still pass, while
                // a two-part suffix such as co.uk fails because [a-z]+ allows no dot.
                if(host != null && host.matches("(.+\\.)?gfk\\.[a-z]+")) {
                    //stay within the app on the gfk domain and its subdomains only
                    return false;
                }

                // Other links, including host-less ones like mailto, go to whatever app handles
                // them; with no such app the link is dropped, and the view still does not
                // navigate.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                return true;
            }

        });
        mWebView.loadUrl(url,extraHeaders);
    }


    private void initView() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mProgressBar = findViewById(R.id.progressBar);

        mWebView = findViewById(R.id.webView);

        mLlLeftMenu = findViewById(R.id.llHome);
        // Tapping the header menu area opens the drawer.
        mLlLeftMenu.setOnClickListener(this);

    }

    private void initDrawerLayout() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // A recreated activity keeps the drawer fragment restored from its saved state.
        mDrawerFragment = (OCRFragmentNavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.ll_drawer_content);
        // The isFinishing check keeps a fragment from being added to a closing activity;
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        if (!isFinishing() && mDrawerFragment == null) {
            mDrawerFragment = OCRFragmentNavigationDrawer.newInstance(OCRWebViewActivity.class.getName());
            getSupportFragmentManager().beginTransaction().add(R.id.ll_drawer_content, mDrawerFragment, null).commitAllowingStateLoss();
        }
    }


    private void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Back never finishes this screen through here; it only opens the drawer, so leaving happens
     * through drawer items.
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
     * Finishes after the drawer delay without starting anything, so whatever activity is below it
     * in the task shows again.
     */
    @Override
    public void onEinkaufClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);
        // The 400 ms pause lets the drawer close before the screen changes; each handler below
        // that navigates uses the same delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);
            }
        }, 400);
    }

    @Override
    public void onUrbanKrankClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start first, then finish, so the new screen replaces this one in the back stack.
                startActivity(new Intent(OCRWebViewActivity.this, OCRNonPurchaseActivity.class));
                TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);
            }
        }, 400);
    }

    @Override
    public void onUmfragenClicked(final String surveyUrl) {
        mDrawerLayout.closeDrawer(Gravity.START);
        // Case is ignored: if the survey URL equals the current one, even differing only in letter
        // case, the drawer just closes and the page stays.
        if( !url.equalsIgnoreCase(surveyUrl)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The title is the string resource upper-cased in the current default locale.
                    TillRollUtils.startWebViewActivity(OCRWebViewActivity.this, getResources().getString(R.string.Umfragen).toUpperCase(Locale.getDefault()), surveyUrl);
                    TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);
                }
            }, 400);
        }
    }

    @Override
    public void onBisherigeClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRWebViewActivity.this, OCRPastShopRunActivity.class));
                TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);
            }
        }, 400);
    }

    @Override
    public void onBlogClicked(final String blogUrl) {

        mDrawerLayout.closeDrawer(Gravity.START);
        if( !url.equalsIgnoreCase(blogUrl)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TillRollUtils.startWebViewActivity(OCRWebViewActivity.this, getResources().getString(R.string.Blog).toUpperCase(Locale.getDefault()), blogUrl);
                    TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);
                }
            }, 400);
        }
    }

    @Override
    public void onPramienClicked(final String pramienUrl) {
        mDrawerLayout.closeDrawer(Gravity.START);
        // Same guard-then-replace pattern as the survey item.
        if( !url.equalsIgnoreCase(pramienUrl)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TillRollUtils.startWebViewActivity(OCRWebViewActivity.this, getResources().getString(R.string.Pramienwelt).toUpperCase(Locale.getDefault()), pramienUrl);
                    TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);

                }
            }, 400);
        }
    }

    @Override
    public void onFaqClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRWebViewActivity.this, OCRFaqActivity.class));
                TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);
            }
        }, 400);
    }

    @Override
    public void onKontaktClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRWebViewActivity.this, OCRHtmlActivity.class)
                        .putExtra("title", getResources().getString(R.string.Kontakt).toUpperCase(Locale.getDefault())).putExtra("html_path", "contact.htm"));
                TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);
            }
        }, 400);
    }

    @Override
    public void onSettingsClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRWebViewActivity.this, OCRSettingsActivity.class));
                TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);
            }
        }, 400);
    }

    @Override
    public void onDatenClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRWebViewActivity.this, OCRTermsActivity.class));
                TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);
            }
        }, 400);
    }

    @Override
    public void onImpressumClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRWebViewActivity.this, OCRHtmlActivity.class)
                        .putExtra("title", getResources().getString(R.string.titleIMPRESSUM).toUpperCase(Locale.getDefault())).putExtra("html_path", "imprint.htm"));
                TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);
            }
        }, 400);
    }

    @Override
    public void onTourClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unlike the other items, this one does not finish, so this activity stays open
                // under the tour.
                TillRollUtils.startTourActivity(OCRWebViewActivity.this);

            }
        }, 400);
    }

    @Override
    public void onStatistikClicked(final String statistikurl) {
        mDrawerLayout.closeDrawer(Gravity.START);
        if( !url.equalsIgnoreCase(statistikurl)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TillRollUtils.startWebViewActivity(OCRWebViewActivity.this, getResources().getString(R.string.StatistikLeftMenu).toUpperCase(Locale.getDefault()), statistikurl);
                    TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);

                }
            }, 400);
        }

    }

    @Override
    public void onLogClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The debug screen also opens on top without finishing this one.
                startActivity(new Intent(OCRWebViewActivity.this, OCRDebugActivity.class));
            }
        }, 400);
    }

    @Override
    public void onGFKLogoClicked() {
        // Only counts taps in the shared static counter; the drawer stays open and nothing
        // navigates here.
        TillRollUtils.showLogMenuCount++;
    }

    @Override
    public void onVideoClicked(final String videoUrl) {
        mDrawerLayout.closeDrawer(Gravity.START);
        // Same same-URL guard as the survey item.
        if( !url.equalsIgnoreCase(videoUrl)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TillRollUtils.startWebViewActivity(OCRWebViewActivity.this, getResources().getString(R.string.VideoLeftMenu).toUpperCase(Locale.getDefault()), videoUrl);
                    TillRollUtils.finishWithNoTransition(OCRWebViewActivity.this);

                }
            }, 400);
        }
    }
}
