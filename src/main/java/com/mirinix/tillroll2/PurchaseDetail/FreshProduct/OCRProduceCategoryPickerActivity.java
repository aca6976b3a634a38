/*
 * Shows a picker of fresh-produce articles that cannot be scanned, loads them in the background
 * from the ScanPlusManager, and hands the chosen one back to the calling screen. The loaded list
 * feeds the adapter together with category boundary indices that decide where separators appear. A
 * tap builds a purchase record from the tapped article, returns it as the activity result and
 * closes the screen. The manager delegate callbacks have empty bodies, so the manager is used only
 * to fetch the articles.
 */
package com.mirinix.tillroll2.PurchaseDetail.FreshProduct;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.PurchaseDetail.FreshProduct.Adaptor.OCRProduceCategoryPickerListAdapter;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.NoScanArticlesDbData;
import com.mirinix.tillrolllib.DataModel.PurchaseDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.util.ArrayList;
import java.util.List;

public class OCRProduceCategoryPickerActivity extends BaseActivity implements ScanPlusManagerDelegate, View.OnClickListener {

    private ListView lstFreshProductCatList;
    private TextViewInsightLight mTvTitle;
    private LinearLayout mLlBack, mLlInfo;
    private ProgressDialog mProgressDialog;
    private ScanPlusManagerProtocol mScanPlusManagerProtocol;
    /**
     * Replaced by the loaded list before the adapter is built; the item click indexes into it, so
     * it must stay the same list the adapter shows, keeping row positions and articles aligned.
     */
    private List<NoScanArticlesDbData> articleObjects = new ArrayList<>();
    private OCRProduceCategoryPickerListAdapter mOcrProduceCategoryPickerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fresh_product_cat_list);
        // Slides in from below; every way out uses slide_down to match.
        overridePendingTransition(R.anim.slide_up, R.anim.hold);
        initView();
        onClickListeners();

        mTvTitle.setText(getResources().getString(R.string.titleFrischeprodukte));
        mTvTitle.setTextSize(getResources().getInteger(R.integer.freshProductHeaderTitleSize));

        // Must be assigned before the task starts, because doInBackground reads this field.
        this.mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);
        new GetNoScanArticlesAsyncTask().execute();
    }

    /**
     * Builds the boundary list: each index where the category differs from the one before, then
     * the total size, e.g. Fruit, fruit, Veg, Veg gives [2, 4].
     */
    private void setNoScanArticlesAdaptor(ArrayList<NoScanArticlesDbData> noScanArticlesDbDatas) {

        List<Integer> mCategoryQty = new ArrayList<>();

        // Assumes at least one article; onPostExecute only calls this when the result is
        // non-empty.
        String previousValue = noScanArticlesDbDatas.get(0).getArticleCategory();
        for (int i = 0; i < noScanArticlesDbDatas.size(); i++) {
            String currentValue = noScanArticlesDbDatas.get(i).getArticleCategory();
            // Categories that differ only in letter case count as one group.
            if (!currentValue.equalsIgnoreCase(previousValue)) {
                mCategoryQty.add(i);
                previousValue = currentValue;
            }
        }

        // Appending the size closes the last group, so its final row also gets a separator.
        mCategoryQty.add(noScanArticlesDbDatas.size());

        mOcrProduceCategoryPickerListAdapter = new OCRProduceCategoryPickerListAdapter(this, noScanArticlesDbDatas, mCategoryQty);
        lstFreshProductCatList.setAdapter(mOcrProduceCategoryPickerListAdapter);
    }

    /**
     * The screen registers as delegate but reacts to none of the callbacks below.
     */
    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol scanPlusManagerProtocol) {

    }

    @Override
    public void managerDidRegisterFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason) {

    }

    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManagerProtocol, ShopRunDbData shopRunDbData) {

    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason) {

    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, int errorCode, List<ShopDbData> shopData) {

    }

    @Override
    public void householdMembersDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, List<HouseHoldMemberDbData> householdMembers) {

    }

    @Override
    public void termsCallback(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isTermsAccept, String errorMsg) {

    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, int surveyCount) {

    }

    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isFcmUpdateSuccess, String errorMsg) {

    }

    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol scanPlusManagerProtocol, String title, String scanCode, String symbology, String scannedSymbology) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A screen closed while the articles still load takes its loading dialog with it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void onClickListeners() {
        mLlBack.setOnClickListener(this);
        mLlInfo.setOnClickListener(this);

        lstFreshProductCatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the creation time, title and article code are filled; the caller receives
                // nothing else about the article.
                PurchaseDbData purchaseDbData = new PurchaseDbData();
                purchaseDbData.setCreatedAt(TillRollUtils.getStandardDate());
                purchaseDbData.setTitle(articleObjects.get(position).getArticleName());
                purchaseDbData.setArticleCode(articleObjects.get(position).getArticleCode());

                Intent intent = new Intent();
                // The calling screen reads the record back from the result under this key.
                intent.putExtra("sel_fresh_product", purchaseDbData);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.slide_down);
            }
        });
    }

    private class GetNoScanArticlesAsyncTask extends AsyncTask<Void, Void, ArrayList<NoScanArticlesDbData>> {
        @Override
        protected ArrayList<NoScanArticlesDbData> doInBackground(Void... voids) {
            // Runs off the main thread; the list comes straight from the manager.
            return OCRProduceCategoryPickerActivity.this.mScanPlusManagerProtocol.getNoScanArticles();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No dialog is shown for a screen that is already closing.
            if (!isFinishing()) {
                mProgressDialog = new ProgressDialog(OCRProduceCategoryPickerActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getResources().getString(R.string.loading));
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<NoScanArticlesDbData> noScanArticlesDbDatas) {
            super.onPostExecute(noScanArticlesDbDatas);
            mProgressDialog.dismiss();
            // An empty result leaves the list without an adapter, so there is nothing to tap.
            if (noScanArticlesDbDatas.size() != 0) {
                articleObjects = noScanArticlesDbDatas;
                setNoScanArticlesAdaptor(noScanArticlesDbDatas);
            }
        }
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mLlBack = findViewById(R.id.llBack);
        mLlInfo = findViewById(R.id.llInfo);
        // The info button is hidden by default in the shared header and is turned on for this
        // screen.
        mLlInfo.setVisibility(View.VISIBLE);
        lstFreshProductCatList = findViewById(R.id.lst_fresh_product_catList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                overridePendingTransition(0, R.anim.slide_down);
                break;
            case R.id.llInfo:
                Intent intent = new Intent(OCRProduceCategoryPickerActivity.this, OCRContextInfoActivity.class);
                // The info screen is told the caller is OCREnterFreshProduceActivity, not this
                // picker, so it presents that screen's context.
                intent.putExtra("from", OCREnterFreshProduceActivity.class.getName());
                startActivity(intent);
                break;
            default:
        }
    }
}
