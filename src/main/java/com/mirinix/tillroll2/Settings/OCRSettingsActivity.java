/*
 * Settings screen where the user picks the default shopper from the household members and can
 * reset recent transactions. Members are read on a background thread and shown as rows that act
 * like a single-choice radio group, and a choice is written to TillRollPreferences at once. The
 * screen also hosts the navigation drawer. Most drawer callbacks close the drawer, wait 400 ms on
 * mHandler, then open another screen and finish this one. The back key opens the drawer, and
 * exit() returns RESULT_OK to the caller only if a member row was clicked.
 */
package com.mirinix.tillroll2.Settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.DebugApp.OCRDebugActivity;
import com.mirinix.tillroll2.Faq.OCRFaqActivity;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.NavigationDrawer.Interface.NavigationDrawerClickListener;
import com.mirinix.tillroll2.NavigationDrawer.OCRFragmentNavigationDrawer;
import com.mirinix.tillroll2.NonPurchase.OCRNonPurchaseActivity;
import com.mirinix.tillroll2.PastShopRun.OCRPastShopRunActivity;
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.StaticHtmlContent.OCRHtmlActivity;
import com.mirinix.tillroll2.TermsView.OCRTermsActivity;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OCRSettingsActivity extends BaseActivity implements View.OnClickListener, ScanPlusManagerDelegate, NavigationDrawerClickListener {

    private TextViewInsightLight mTvTitle;
    private LinearLayout mLlLeftMenu;
    private RelativeLayout mRlResetRecentTransactions;
    private LinearLayout mLlMembers;
    private DrawerLayout mDrawerLayout;
    /**
     * Person id read once in onCreate and compared case-insensitively to mark which member row
     * starts checked.
     */
    private String mDefaultShopper ="";
    /**
     * Created in onCreate on the main thread, so the delayed drawer actions posted to it run on
     * the UI thread.
     */
    private Handler mHandler;
    private ScanPlusManagerProtocol mScanPlusManagerProtocol;
    /**
     * Set by any member row click, even on the row that was already checked, and read only by
     * exit().
     */
    private boolean mIsMemberSelected = false;

    /**
     * The order matters: initViews must come before loading because onPostExecute fills
     * mLlMembers. mDefaultShopper and the manager must also be set first, because the background
     * load and the row check use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        setContentView(R.layout.activity_settings);

        initViews();
        initDrawerLayout();
        mDefaultShopper = TillRollPreferences.getDefaultShopperId(this);
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);
        loadHouseHoldMembers();
    }

    private void openDrawer() {

        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Back never leaves this screen directly. It opens the drawer, and leaving happens through a
     * drawer item such as onEinkaufClicked.
     */
    @Override
    public void onBackPressed() {
        openDrawer();
    }

    private void initViews() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mLlLeftMenu = findViewById(R.id.llHome);
        mRlResetRecentTransactions = findViewById(R.id.rlResetTransactions);
        mLlMembers = findViewById(R.id.llMembers);

        // The title is upper-cased with the device's default locale, so the casing follows that
        // locale's rules.
        mTvTitle.setText(getResources().getString(R.string.Einstellungen).toUpperCase(Locale.getDefault()));

        mLlLeftMenu.setOnClickListener(this);
        mRlResetRecentTransactions.setOnClickListener(this);
    }

    private void initDrawerLayout() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        OCRFragmentNavigationDrawer fragment;
        // The fragment is skipped when the activity is already finishing. commitAllowingStateLoss
        // lets the commit go through even after state has been saved. A recreated activity keeps
        // the one restored from its saved state.
        if (!isFinishing() && getSupportFragmentManager().findFragmentById(R.id.ll_drawer_content) == null) {
            fragment = OCRFragmentNavigationDrawer.newInstance(OCRSettingsActivity.class.getName());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ll_drawer_content, fragment, null).commitAllowingStateLoss();
        }
    }

    /**
     * getHouseHoldMembers runs in doInBackground with the argument "List_Kaeufer". The returned
     * list is turned into rows in onPostExecute, which runs on the UI thread.
     */
    private void loadHouseHoldMembers() {
        new AsyncTask<Void, Void, ArrayList<HouseHoldMemberDbData>>() {

            @Override
            protected ArrayList<HouseHoldMemberDbData> doInBackground(Void... voids) {

                return mScanPlusManagerProtocol.getHouseHoldMembers("List_Kaeufer");
            }

            @Override
            protected void onPostExecute(ArrayList<HouseHoldMemberDbData> houseHoldMemberDbDataArrayList) {

                // An empty result leaves the container as it was, because removeAllViews only runs
                // when there is at least one member.
                if (houseHoldMemberDbDataArrayList.size() > 0) {
                    mLlMembers.removeAllViews();
                    LayoutInflater layoutInflater = LayoutInflater.from(OCRSettingsActivity.this);
                    // i serves both as the insertion index and as the position handed to
                    // MemberClickListener. That listener compares it with child indexes, and the
                    // two match because the container was just cleared and rows are appended in
                    // order from 0.
                    int i=0;
                    for (HouseHoldMemberDbData houseHoldMemberDbData : houseHoldMemberDbDataArrayList) {
                        View view = layoutInflater.inflate(R.layout.layout_single_selectable_item, mLlMembers, false);
                        TextViewArialRegular tvItemName = view.findViewById(R.id.tvItemName);
                        AppCompatRadioButton rdBtnItem = view.findViewById(R.id.rdBtnItem);

                        tvItemName.setText(houseHoldMemberDbData.getDisplayName());

                        // The match ignores case, so a stored default of "abc" checks the row
                        // whose id is "ABC". Rows that do not match keep the layout's initial
                        // radio state.
                        if (houseHoldMemberDbData.getPersonId().equalsIgnoreCase(mDefaultShopper)) {
                            rdBtnItem.setChecked(true);
                            tvItemName.setSelected(true);
                        }

                        // Each row's listener captures its own position, id and display name at
                        // build time.
                        view.setOnClickListener(new MemberClickListener(i, houseHoldMemberDbData.getPersonId(), houseHoldMemberDbData.getDisplayName()));

                        mLlMembers.addView(view, i);
                        i++;

                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llHome:
                openDrawer();
                break;
            case R.id.rlResetTransactions:
                showResetTransactionAlert();
                break;

            default:
                break;
        }
    }

    /**
     * Only the positive button saves, and it writes the current time in epoch milliseconds as the
     * recent-stores timestamp. Cancel has a null listener, so the dialog just closes.
     */
    private void showResetTransactionAlert() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.alertResetTransaction))
                .setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TillRollPreferences.saveRecentStoresTimeStamp(OCRSettingsActivity.this, new Date().getTime());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel),null)
                .show();
    }

    /**
     * Makes the member rows behave as one single-choice group by hand. A click rewrites every
     * row's checked state, then stores the chosen member as the default shopper.
     */
    class MemberClickListener implements View.OnClickListener {

        private int mPosition;
        private String mSelectedMemberId;
        private String mSelectedMemberName;

        private MemberClickListener(int position, String personId, String displayName) {
            this.mPosition = position;
            this.mSelectedMemberId = personId;
            this.mSelectedMemberName = displayName;
        }

        @Override
        public void onClick(View view) {
            // For example, with three rows and a click on position 1, rows 0 and 2 are unchecked
            // and deselected, and row 1 is checked and selected.
            for (int i = 0; i < mLlMembers.getChildCount(); i++) {
                View memberView = mLlMembers.getChildAt(i);
                AppCompatRadioButton rdbtnItem = memberView.findViewById(R.id.rdBtnItem);
                TextViewArialRegular tvItemName = memberView.findViewById(R.id.tvItemName);
                if (mPosition != i) {
                    rdbtnItem.setChecked(false);
                    tvItemName.setSelected(false);
                } else {
                    tvItemName.setSelected(true);
                    rdbtnItem.setChecked(true);

                }
            }

            mIsMemberSelected = true;


            // The stored default is read again here rather than taken from mDefaultShopper, so a
            // second click after a change compares against the new value. Id and name are written
            // together, and only when the id differs ignoring case.
            if (!TillRollPreferences.getDefaultShopperId(OCRSettingsActivity.this).equalsIgnoreCase(mSelectedMemberId)) {
                TillRollPreferences.saveDefaultShopperId(OCRSettingsActivity.this, mSelectedMemberId);
                TillRollPreferences.saveDefaultShopperName(OCRSettingsActivity.this, mSelectedMemberName);
            }
        }
    }

    /**
     * After finish, overridePendingTransition(0, 0) turns off the closing animation.
     */
    private void exit() {
        if(mIsMemberSelected)
            setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Each drawer callback closes the drawer first and posts its action 400 ms later, so the
     * action runs after the close has begun. This one returns to the calling screen through exit()
     * instead of starting a new one.
     */
    @Override
    public void onEinkaufClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exit();
            }
        }, 400);
    }

    /**
     * Starts the non-purchase screen, then finishes this one without a transition.
     */
    @Override
    public void onUrbanKrankClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRSettingsActivity.this, OCRNonPurchaseActivity.class));
                TillRollUtils.finishWithNoTransition(OCRSettingsActivity.this);
            }
        }, 400);
    }

    /**
     * Opens the given url in the web view screen with an upper-cased title, then finishes this
     * activity.
     */
    @Override
    public void onUmfragenClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRSettingsActivity.this, OCRSettingsActivity.this.getResources().getString(R.string.Umfragen).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRSettingsActivity.this);
            }
        }, 400);
    }

    @Override
    public void onBisherigeClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRSettingsActivity.this, OCRPastShopRunActivity.class));
                TillRollUtils.finishWithNoTransition(OCRSettingsActivity.this);
            }
        }, 400);
    }

    @Override
    public void onBlogClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRSettingsActivity.this, OCRSettingsActivity.this.getResources().getString(R.string.Blog).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRSettingsActivity.this);
            }
        }, 400);
    }

    @Override
    public void onPramienClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRSettingsActivity.this, OCRSettingsActivity.this.getResources().getString(R.string.Pramienwelt).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRSettingsActivity.this);
            }
        }, 400);
    }

    @Override
    public void onFaqClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRSettingsActivity.this, OCRFaqActivity.class));
                TillRollUtils.finishWithNoTransition(OCRSettingsActivity.this);
            }
        }, 400);
    }

    @Override
    public void onKontaktClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The "title" and "html_path" extras tell OCRHtmlActivity what to show. Here that
                // is the contact page.
                startActivity(new Intent(OCRSettingsActivity.this, OCRHtmlActivity.class)
                    .putExtra("title", OCRSettingsActivity.this.getResources().getString(R.string.Kontakt).toUpperCase(Locale.getDefault()))
                    .putExtra("html_path", "contact.htm"));
                TillRollUtils.finishWithNoTransition(OCRSettingsActivity.this);
            }
        }, 400);
    }

    /**
     * This screen is already open, so the only action is closing the drawer.
     */
    @Override
    public void onSettingsClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onDatenClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRSettingsActivity.this, OCRTermsActivity.class));
                TillRollUtils.finishWithNoTransition(OCRSettingsActivity.this);
            }
        }, 400);
    }

    @Override
    public void onImpressumClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same pattern as onKontaktClicked, but with the imprint title and page.
                startActivity(new Intent(OCRSettingsActivity.this, OCRHtmlActivity.class)
                        .putExtra("title", OCRSettingsActivity.this.getResources().getString(R.string.titleIMPRESSUM).toUpperCase(Locale.getDefault()))
                        .putExtra("html_path", "imprint.htm"));
                TillRollUtils.finishWithNoTransition(OCRSettingsActivity.this);
            }
        }, 400);
    }

    /**
     * Unlike most drawer items, this one does not finish the activity, so the tour opens on top of
     * it.
     */
    @Override
    public void onTourClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startTourActivity(OCRSettingsActivity.this);
            }
        }, 400);
    }

    @Override
    public void onStatistikClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRSettingsActivity.this, OCRSettingsActivity.this.getResources().getString(R.string.StatistikLeftMenu).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRSettingsActivity.this);
            }
        }, 400);
    }

    /**
     * Also leaves this activity running underneath the debug screen.
     */
    @Override
    public void onLogClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(OCRSettingsActivity.this, OCRDebugActivity.class));
            }
        }, 400);
    }

    @Override
    public void onGFKLogoClicked() {
        // Only increments a static counter in TillRollUtils on each tap. Nothing is navigated and
        // the drawer is left as it is.
        TillRollUtils.showLogMenuCount++;
    }

    @Override
    public void onVideoClicked(final String url) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRSettingsActivity.this, OCRSettingsActivity.this.getResources().getString(R.string.VideoLeftMenu).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRSettingsActivity.this);
            }
        }, 400);
    }

    /**
     * None of the ScanPlusManagerDelegate callbacks do anything here. This screen only uses the
     * manager's synchronous getHouseHoldMembers call from its background task.
     */
    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol manager) {

    }

    @Override
    public void managerDidRegisterFail(ScanPlusManagerProtocol manager, String message) {

    }

    @Override
    public void termsCallback(ScanPlusManagerProtocol manager, boolean isTermsAccept, String message) {

    }

    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol manager, boolean isSuccess, String errorMessage) {

    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol manager, int surveyCount) {

    }

    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol manager, String title, String scanCode, String symbology, String scannedSymbology) {

    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, int errorCode, List<ShopDbData> shopDbDataList) {

    }

    @Override
    public void householdMembersDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, List<HouseHoldMemberDbData> householdMemberDbDataList) {

    }

    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManagerProtocol, ShopRunDbData shopRunDbData) {

    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason) {

    }
}
