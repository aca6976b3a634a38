/*
 * Shows the receipt images of one past shop run in a swipeable pager, with a "current/total"
 * counter and previous/next buttons. onCreate reads the run id from the intent and starts a
 * background query for that run's receipts through the ScanPlusManager instance, showing a
 * non-cancelable loading dialog. When receipts are found, a second background task decodes one
 * bitmap per receipt, from an image file if present or else from the receipt's Base64 data, and
 * then gives the bitmaps to the pager adapter. mCurrentIndex is the shared page position that the
 * page listener, the buttons and the counter all read and write. The manager's delegate callbacks
 * have empty bodies here.
 */
package com.mirinix.tillroll2.PastShopRun;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.mirinix.tillroll2.BaseFragmentActivity;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.PurchaseDetail.Receipt.Adaptor.OCRReceiptPagerAdaptor;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.LocaleHelper;
import com.mirinix.tillroll2.Utils.Logger;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.ReceiptDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * OCRPastShopRunReceiptImageActivity is a class to show the receipt images
 * of a past shop run.
 */
public class OCRPastShopRunReceiptImageActivity extends BaseFragmentActivity implements View.OnClickListener, ScanPlusManagerDelegate {
    private LinearLayout mLlPastShopRunNextImage;
    private LinearLayout mLlPastShopRunPrevImage;
    private TextViewArialRegular mTvPastShopRunImageCount;
    private ViewPager mViewPager;
    private LinearLayout mLlBack;
    private TextViewInsightLight mTvTitle;
    /**
     * Filled on a background thread by loadBitmaps in receipt order, so page i shows receipt i; it
     * stays null until then.
     */
    private ArrayList<Bitmap> mReceiptsBitmaps;
    /**
     * Starts empty and is either replaced by the query result or given a single null element when
     * the query returns nothing.
     */
    private ArrayList<ReceiptDbData> mReceiptDbData = new ArrayList<>();
    private ScanPlusManagerProtocol mScanPlusManagerProtocol;
    private String mShopRunId;
    /**
     * Shared by both loading tasks and by onDestroy, which dismisses it if it exists.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Stays 0 when no receipts are found, so the next button never advances because 0 < -1 is
     * false.
     */
    private int mImagesCount;
    /**
     * The position of the shown page, kept between 0 and mImagesCount - 1 by the button checks and
     * the pager's own positions.
     */
    private int mCurrentIndex = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // With an empty stored household country the base context is used as is; otherwise it is
        // wrapped by LocaleHelper before being attached.
        String householdCountry =
                TillRollPreferences.getHouseholdCountry(newBase);
        if (householdCountry.equalsIgnoreCase("")) {
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(LocaleHelper.wrap(newBase));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_shop_recipt_images);
        // The manager is obtained with this activity as delegate before the query starts, because
        // the query's background step calls it.
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);
        if (getIntent() != null) {
            mShopRunId = getIntent().getStringExtra("past_shop_run_id");
            // The query starts before init(), but its results are handled on the main thread only
            // after onCreate returns, so the views found by init are bound by then. A missing
            // extra passes a null id.
            getImagesFromShopRun(mShopRunId);
        }
        init();
        mTvTitle.setText(getResources().getString(R.string.titlePastShopRun));
        setClickListeners();
    }

    /***
     * getImagesFromShopRun is a method to get all the images.
     *
     * @param shopRunId The shop run id.
     */
    private void getImagesFromShopRun(String shopRunId) {
        new GetImagesFromShopIdAsynTask().execute(shopRunId);
    }

    /***
     * get the images from shop run
     */
    private class GetImagesFromShopIdAsynTask
            extends AsyncTask<String, Void, ArrayList<ReceiptDbData>> {
        @Override
        protected ArrayList<ReceiptDbData> doInBackground(String... strings) {
            // Runs off the main thread; strings[0] is the shop run id passed to execute.
            return mScanPlusManagerProtocol.getReceipts(strings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot dismiss the dialog while receipts load.
            mProgressDialog = new ProgressDialog(
                    OCRPastShopRunReceiptImageActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(
                    getResources().getString(R.string.loading));
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(ArrayList<ReceiptDbData> receiptDbDatas) {
            super.onPostExecute(receiptDbDatas);
            mProgressDialog.dismiss();
            // An empty result leaves one null entry and no bitmaps: the pager gets no adapter, the
            // counter is never set and mImagesCount stays 0.
            if (receiptDbDatas.size() == 0) {
                mReceiptDbData.add(null);
            } else {
                mReceiptDbData = receiptDbDatas;
                // The count is set before decoding, so the counter and the next-button bound use
                // the number of receipts.
                mImagesCount = mReceiptDbData.size();
                AsyncTask<Void, Void, Void> loadBitmapAsyncTask =
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // Decoding every image is slow, so it runs off the main thread.
                                loadBitmaps(mReceiptDbData);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // A finishing activity skips pager setup; the counter below is set
                                // in both cases.
                                if (!isFinishing()) {
                                    mProgressDialog.dismiss();
                                    mViewPager.setAdapter(
                                            new OCRReceiptPagerAdaptor(
                                                    OCRPastShopRunReceiptImageActivity.this,
                                                    mReceiptsBitmaps));
                                    // mCurrentIndex is still 0 on the first load, so the pager
                                    // opens on the first receipt.
                                    mViewPager.setCurrentItem(mCurrentIndex);
                                    // The listener keeps mCurrentIndex and the counter in step
                                    // with swipes as well as button taps.
                                    mViewPager.addOnPageChangeListener(
                                            new ViewPager.OnPageChangeListener() {
                                                @Override
                                                public void onPageScrolled(
                                                        int position,
                                                        float positionOffset,
                                                        int positionOffsetPixels) {
                                                }

                                                @Override
                                                public void onPageSelected(
                                                        int position) {
                                                    // The index follows the selected page, so the prev/next
                                                    // buttons continue from the page the user swiped or
                                                    // tapped to, even while its scroll still runs.
                                                    // The counter is 1-based: position 2 of 5 shows
                                                    // "3/5".
                                                    mCurrentIndex = position;
                                                    setTextOnCounter(
                                                            mCurrentIndex + 1,
                                                            mImagesCount);
                                                }

                                                @Override
                                                public void onPageScrollStateChanged(
                                                        int state) {

                                                }
                                            });
                                }
                                // With three receipts and the first page shown this writes "1/3".
                                setTextOnCounter(mCurrentIndex + 1,
                                        mImagesCount);
                            }
                        };
                loadBitmapAsyncTask.execute();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed while loading, e.g. turned, takes its loading dialog with it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /***
     * loadBitmaps a method to load all the images as bitmaps.
     *
     * @param receiptDbData List of receipt objects.
     */
    private void loadBitmaps(ArrayList<ReceiptDbData> receiptDbData) {
        // A null or empty list leaves mReceiptsBitmaps untouched; the only caller passes a
        // non-empty list.
        if (receiptDbData != null && receiptDbData.size() != 0) {
            mReceiptsBitmaps = new ArrayList<>();
            for (ReceiptDbData receipt : receiptDbData) {
                // The image is looked for in the app's external pictures directory, under the
                // receipt's image uuid as file name.
                File imageFile = new File(
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        receipt.getImageUuid());
                // The file is preferred; when it is absent the image is rebuilt from the Base64
                // text stored in the receipt.
                if (imageFile.exists()) {
                    Bitmap bitmap = TillRollUtils
                            .decodeSampledBitmapFromFile(imageFile);
                    mReceiptsBitmaps.add(bitmap);
                } else {
                    Logger.printLog("PastShopRun",
                            "getting image from Receipt object");
                    // The receipt text is Base64-decoded with default flags, and the bytes are
                    // then decoded as a sampled bitmap.
                    byte[] decodedBytes = Base64.decode(receipt.getData().getBytes(), Base64.DEFAULT);
                    Bitmap bitmap = TillRollUtils
                            .decodeSampledBitmapFromByteArray(decodedBytes);
                    mReceiptsBitmaps.add(bitmap);
                }
            }
        }
    }

    /***
     * setClickListeners a method to bind the click listeners.
     */
    private void setClickListeners() {
        // All three views share this activity as listener, and onClick tells them apart by id.
        mLlPastShopRunNextImage.setOnClickListener(this);
        mLlPastShopRunPrevImage.setOnClickListener(this);
        mLlBack.setOnClickListener(this);
    }

    /***
     * init a method to init all the views.
     */
    private void init() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mLlBack = findViewById(R.id.llBack);
        mViewPager =
                findViewById(R.id.view_pager_past_shop_recipt_images);
        mLlPastShopRunPrevImage =
                findViewById(R.id.ll_past_shop_image_prev);
        mLlPastShopRunNextImage =
                findViewById(R.id.ll_past_shop_image_next);
        mTvPastShopRunImageCount =
                findViewById(R.id.txt_past_shop_image_count);
    }

    /***
     * setTextOnCounter a method to change the counter of images
     */
    private void setTextOnCounter(int currentCount, int totalCount) {
        // For example, currentCount 2 and totalCount 5 show "2/5".
        mTvPastShopRunImageCount.setText(currentCount + "/" + totalCount);
    }

    /***
     * onClick a method to control all the click.
     *
     * @param v The view on which user performs action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_past_shop_image_prev:
                // Previous moves only when not on the first page and scrolls smoothly; the page
                // listener then sets the same index and updates the counter.
                if (mCurrentIndex > 0) {
                    mCurrentIndex = mCurrentIndex - 1;
                    mViewPager.setCurrentItem(mCurrentIndex, true);
                }
                break;
            case R.id.ll_past_shop_image_next:
                // Next stops at the last page: with 5 images an index of 4 stays at 4.
                if (mCurrentIndex < mImagesCount - 1) {
                    mCurrentIndex = mCurrentIndex + 1;
                    mViewPager.setCurrentItem(mCurrentIndex, true);
                }
                break;
            // Any other registered view, here only the back layout, acts as a back press.
            default:
                super.onBackPressed();
        }
    }

    /**
     * These delegate callbacks from the manager are not used by this screen; each has an empty
     * body as the interface requires.
     */
    @Override
    public void termsCallback(ScanPlusManagerProtocol scanPlusManagerProtocol,
                              boolean isSuccess, String errorMsg) {

    }

    @Override
    public void householdMembersDidUpdate(
            ScanPlusManagerProtocol scanPlusManagerProtocol,
            List<HouseHoldMemberDbData> houseHoldMemberDbDataList) {

    }

    @Override
    public void managerDidRegisterSucceed(
            ScanPlusManagerProtocol scanPlusManagerProtocol) {

    }

    @Override
    public void managerDidRegisterFail(
            ScanPlusManagerProtocol scanPlusManagerProtocol, String errorMsg) {

    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol,
                               int errorCode, List<ShopDbData> shopData) {

    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManagerProtocol,
                               String reason) {

    }

    @Override
    public void shopRunDidSubmit(
            ScanPlusManagerProtocol scanPlusManagerProtocol,
            ShopRunDbData shopRunDbData) {

    }

    @Override
    public void scannedProductInfo(
            ScanPlusManagerProtocol scanPlusManagerProtocol, String title,
            String scanCode, String symbology, String scannedSymbology) {

    }

    @Override
    public void fcmUpdateCallBack(
            ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isFcmUpdateSuccess,
            String errorMsg) {

    }

    @Override
    public void surveyCountCallBack(
            ScanPlusManagerProtocol scanPlusManagerProtocol, int surveyCount) {

    }
}
