/*
 * Shows FAQ entries read from the ScanPlus manager in an expandable list, with one group per
 * question and its answer as the child, and keeps at most one question open. It also hosts the
 * navigation drawer fragment. Both the back key and the header menu row open the drawer instead of
 * leaving the screen. Most drawer callbacks close the drawer, and 400 ms later, on the activity's
 * Handler, they start the chosen screen and finish this one without a transition. The FAQ entry
 * only closes the drawer, tour and log keep this screen in the back stack, Einkauf only finishes
 * it, and the logo tap just bumps a shared counter. The ScanPlus delegate callbacks are all empty.
 */
package com.mirinix.tillroll2.Faq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.DebugApp.OCRDebugActivity;
import com.mirinix.tillroll2.Faq.Adaptor.OCRAdaptorFaq;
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
import com.mirinix.tillrolllib.DataModel.FaqDbData;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OCRFaqActivity extends BaseActivity implements View.OnClickListener, NavigationDrawerClickListener, ScanPlusManagerDelegate {

    private TextViewInsightLight mTvTitle;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mLlLeftMenu;
    private ExpandableListView mListFaq;
    private ScanPlusManagerProtocol mScanPlusManagerProtocol;
    /**
     * Created in onCreate on the main thread, so every delayed navigation Runnable posted to it
     * runs on the UI thread.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before the views are set up because setUpFaq reads the FAQ list from it.
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);
        mHandler = new Handler();
        // The layout must be inflated before initViews and initDrawerLayout look up their views by
        // id.
        setContentView(R.layout.activity_faq);
        initViews();
        initDrawerLayout();
        setUpFaq();
    }

    private void openDrawer(){
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes this activity. It always opens the
        // drawer, even when the drawer is already open.
        openDrawer();
    }

    private void initViews() {
        mTvTitle =  findViewById(R.id.tvHeaderTitle);
        mListFaq = findViewById(R.id.listFaq);
        mLlLeftMenu =  findViewById(R.id.llHome);
        mLlLeftMenu.setOnClickListener(this);
        mTvTitle.setText(getResources().getString(R.string.FaqLeftMenu));
    }

    private void initDrawerLayout() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Skips adding the drawer fragment if the activity is already finishing, or if a recreated
        // activity already has the one restored from its saved state.
        // commitAllowingStateLoss avoids an exception if state was already saved, but the
        // transaction may then be lost on restore.
        if (!isFinishing() && getSupportFragmentManager().findFragmentById(R.id.ll_drawer_content) == null) {
            // The fragment receives this activity's fully qualified class name as its argument.
            OCRFragmentNavigationDrawer drawer = OCRFragmentNavigationDrawer.newInstance(OCRFaqActivity.class.getName());
            getSupportFragmentManager().beginTransaction().add(R.id.ll_drawer_content, drawer, null).commitAllowingStateLoss();
        }
    }

    private void setUpFaq() {
        // The result is used without a null check. An empty list leaves the ExpandableListView
        // with no adapter, so the screen shows no entries.
        final ArrayList<FaqDbData> faqDbDataArrayList = mScanPlusManagerProtocol.getFaq();
        if (faqDbDataArrayList.size() != 0) {
            // Two parallel arrays share each index: index i holds entry i's question and its
            // answer. For example, three entries fill indexes 0 to 2 in both arrays.
            final String[] faqGroup = new String[faqDbDataArrayList.size()];
            final String groupChild[] = new String[faqDbDataArrayList.size()];
            for (int iCount = 0; iCount < faqDbDataArrayList.size(); iCount++) {
                faqGroup[iCount] = faqDbDataArrayList.get(iCount).getQuestion();
                groupChild[iCount] = faqDbDataArrayList.get(iCount).getAnswer();
            }
            mListFaq.setAdapter(new OCRAdaptorFaq(faqGroup, groupChild, this));
            // Keep only one question expanded at a time
            mListFaq.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                public void onGroupExpand(int groupPosition) {
                    // Collapses every group except the one just expanded. For example, expanding
                    // group 2 of 4 calls collapseGroup on 0, 1 and 3; collapsing a group that is
                    // already closed has no effect.
                    for (int i = 0; i < faqGroup.length; i++) {
                        if (i != groupPosition) {
                            mListFaq.collapseGroup(i);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // In the shown code, only the header menu row is given this listener.
        if(view == mLlLeftMenu){
            openDrawer();
        }
    }

    @Override
    public void onEinkaufClicked() {
        // Closes the drawer and starts no new screen. After the delay, only this activity is
        // finished.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        // Each navigation waits 400 ms after closing the drawer before starting or finishing
        // anything, so the close begins before the screen changes.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                TillRollUtils.finishWithNoTransition(OCRFaqActivity.this);
            }
        }, 400);
    }

    @Override
    public void onUrbanKrankClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(OCRFaqActivity.this, OCRNonPurchaseActivity.class));
                TillRollUtils.finishWithNoTransition(OCRFaqActivity.this);
            }
        }, 400);
    }

    @Override
    public void onUmfragenClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The title is the string resource upper-cased with the default locale. The URL is
                // passed through unchanged from the drawer.
                TillRollUtils.startWebViewActivity(OCRFaqActivity.this, getResources().getString(R.string.Umfragen).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRFaqActivity.this);
            }
        }, 400);
    }

    @Override
    public void onBisherigeClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(OCRFaqActivity.this, OCRPastShopRunActivity.class));
                TillRollUtils.finishWithNoTransition(OCRFaqActivity.this);
            }
        }, 400);
    }

    @Override
    public void onBlogClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRFaqActivity.this, getResources().getString(R.string.Blog).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRFaqActivity.this);
            }
        }, 400);
    }

    @Override
    public void onPramienClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRFaqActivity.this, getResources().getString(R.string.Pramienwelt).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRFaqActivity.this);
            }
        }, 400);
    }

    @Override
    public void onFaqClicked() {
        // The FAQ screen is already showing, so the drawer is only closed and nothing is posted.
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onKontaktClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Passes the upper-cased Kontakt title and the page name contact.htm as Intent
                // extras.
                startActivity(new Intent(OCRFaqActivity.this, OCRHtmlActivity.class)
                        .putExtra("title", getResources().getString(R.string.Kontakt).toUpperCase(Locale.getDefault()))
                        .putExtra("html_path", "contact.htm"));
                TillRollUtils.finishWithNoTransition(OCRFaqActivity.this);
            }
        }, 400);
    }

    @Override
    public void onSettingsClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(OCRFaqActivity.this, OCRSettingsActivity.class));
                TillRollUtils.finishWithNoTransition(OCRFaqActivity.this);
            }
        }, 400);
    }

    @Override
    public void onDatenClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(OCRFaqActivity.this, OCRTermsActivity.class));
                TillRollUtils.finishWithNoTransition(OCRFaqActivity.this);
            }
        }, 400);
    }

    @Override
    public void onImpressumClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Works like the contact entry, but passes the imprint title and imprint.htm.
                startActivity(new Intent(OCRFaqActivity.this, OCRHtmlActivity.class)
                        .putExtra("title", getResources().getString(R.string.titleIMPRESSUM).toUpperCase(Locale.getDefault()))
                        .putExtra("html_path", "imprint.htm"));
                TillRollUtils.finishWithNoTransition(OCRFaqActivity.this);
            }
        }, 400);
    }

    @Override
    public void onTourClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Unlike most entries, this one does not finish, so the FAQ screen stays
                // underneath the tour.
                TillRollUtils.startTourActivity(OCRFaqActivity.this);
            }
        }, 400);
    }

    @Override
    public void onStatistikClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRFaqActivity.this, getResources().getString(R.string.StatistikLeftMenu).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRFaqActivity.this);
            }
        }, 400);
    }

    @Override
    public void onLogClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This is also left unfinished. When the debug screen's back row calls finish, the
                // user returns to this FAQ screen.
                startActivity(new Intent(OCRFaqActivity.this, OCRDebugActivity.class));
            }
        }, 400);
    }

    @Override
    public void onGFKLogoClicked() {
        // Only increments the shared static counter. The drawer stays open and nothing is posted.
        ++TillRollUtils.showLogMenuCount;
    }

    @Override
    public void onVideoClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Follows the same web-view pattern as the other URL entries, titled with the
                // upper-cased video menu string.
                TillRollUtils.startWebViewActivity(OCRFaqActivity.this, getResources().getString(R.string.VideoLeftMenu).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRFaqActivity.this);
            }
        }, 400);
    }


    //SCAN PLUS
    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol manager) {

    }

    /**
     * This and the other delegate callbacks are empty. The FAQ data is read once, synchronously,
     * in setUpFaq.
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
}
