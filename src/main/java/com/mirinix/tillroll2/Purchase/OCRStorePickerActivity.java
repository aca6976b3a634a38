/*
 * Runs a two-step picker: the user first chooses a shop from a searchable expandable list, then an
 * order type, and the choice goes back to the caller as a result Intent. onCreate gets the
 * manager, builds the views and order-type rows, and starts loadStores. loadStores fetches all
 * shops and the recently used shops on a background thread, then shows one of three views: the
 * caller's earlier selection if extras were passed, a recent-shops group if any recent shop passes
 * filterRecentShops, or every shop sorted into category groups. Typing in the field filters the
 * adaptor only while mSelectedStoreId is empty. A child click fills the mSelectedStore* fields and
 * moves to the order-type step, and an order-type click sets mSelectedMode and finishes through
 * returnSelectedStore.
 */
package com.mirinix.tillroll2.Purchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.Fonts.EditTextArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.Purchase.Adaptor.OCRAdaptorStores;
import com.mirinix.tillroll2.Purchase.Model.ModelGroupedShops;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.Logger;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.OrderTypeDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handles its own view clicks, text changes and list child clicks. The ScanPlusManagerDelegate
 * methods near the end have empty bodies, so this screen does nothing on any of those manager
 * callbacks.
 */
public class OCRStorePickerActivity extends BaseActivity implements View.OnClickListener, ScanPlusManagerDelegate, TextWatcher, ExpandableListView.OnChildClickListener {

    private final String TAG = "StorePicker";
    private TextViewInsightLight mTvTitle;

    private LinearLayout mLlInfo;
    private LinearLayout mLlPurchaseMode;
    private EditTextArialRegular mEdtStoreSelect;
    private LinearLayout mLlBack;
    private ExpandableListView mLstStores;
    private OCRAdaptorStores mAdaptorStores;
    private ProgressDialog mProgressDialog;
    private LinearLayout mllOrderTypes;
    /**
     * These category strings are compared case-insensitively with each shop's category in
     * showAllShops. CATEGORY_NORMAL is never matched against a shop; it only labels the first
     * group.
     */
    private final String CATEGORY_NORMAL = "Normal";
    private final String CATEGORY_SPECIAL = "Special";
    private final String CATEGORY_SPECIAL_PRIO = "SpecialPrioritize";

    private ScanPlusManagerProtocol mScanPlusManagerProtocol;
    /**
     * Both comparators are built on first use and cached, so repeated sorts reuse one instance
     * each.
     */
    private Comparator<ShopDbData> mShopComparator, mDudenShopComparator;

    /**
     * Both lists are replaced by the background task in loadStores. Until then they are empty, so
     * the code that reads them finds nothing.
     */
    private List<ShopDbData> mListShopsdb = new ArrayList<>();
    private List<ShopDbData> mListRecentShops = new ArrayList<>();
    /**
     * Set to true by showRecentUsedShops and to false by showAllShops and by the field's click
     * handler.
     */
    private boolean mAreRecentShopsShown = false; // Used to show all shops when user clicks on the search field
    private LinearLayout mLlHeader;
    private TextViewArialRegular mTvHeader;
    private TextViewArialRegular mTvSubHeader;

    /**
     * One-based index of the chosen order-type row, for example 3 for the third row. It stays 0
     * until a row is tapped or a value is read from the extras.
     */
    private int mSelectedMode;
    /**
     * An empty id means no store is chosen yet. onTextChanged filters the list only in that state.
     */
    private String mSelectedStoreId = "";
    private String mSelectedStoreName = "";
    /**
     * Has no initial value, so it stays null until a child is clicked or the extras supply one.
     */
    private String mSelectedStoreType ;
    private String mSelectedStorePrefix = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This flag will block autofill for API 26+
                getWindow().getDecorView().setImportantForAutofill(
                        View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }

        // The manager must be set before initViews, because loadOrderTypes inside initViews asks
        // it for the order types.
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);
        setContentView(R.layout.activity_store_picker);
        initViews();

        // On a fresh launch the extras are null and the list opens on recent or all shops. When
        // the caller passes an earlier selection, the screen opens on the order-type step.
        loadStores(getIntent().getExtras());

        mEdtStoreSelect.requestFocus();
    }

    /**
     * Restores the caller's earlier choice and must run after the shops have loaded, because the
     * prefix and the field text come from mListShopsdb. The name and type are taken from the
     * bundle as they are. mSelectedStoreId is assigned before the field text is set, so the
     * resulting onTextChanged sees a non-empty id and does not filter.
     */
    private void setSelectedValues(Bundle bundle) {
        mSelectedStoreId = bundle.getString("selected_store_id");
        mSelectedMode = bundle.getInt("selected_mode");
        mSelectedStoreName = bundle.getString("selected_store_name");
        mSelectedStoreType = bundle.getString("selected_store_type");

        Logger.printLog(TAG, "SelectedStoreId:"+ mSelectedStoreId + "-SelectedStoreName:" + mSelectedStoreName
                +"-SelectedStoreType:" + mSelectedStoreType);

        // Iterate through all known shops including normal and special to show the selected store name
        for (ShopDbData shop : mListShopsdb){
            // If the bundle has no id, getString gives null and equalsIgnoreCase(null) is false,
            // so no shop matches and the field stays empty.
            if (shop.getShopId().equalsIgnoreCase(mSelectedStoreId)){
                mSelectedStorePrefix = shop.getPrefix();
                mEdtStoreSelect.setText(shop.getDisplayName());
                // Places the cursor after the restored name.
                mEdtStoreSelect.setSelection(mEdtStoreSelect.getText().length());
                break;
            }
        }

        // mSelectedMode is one-based, so a mode of 2 checks row index 1. A mode of 0, or one
        // larger than the row count, checks no row.
        for (int i = 0; i < mllOrderTypes.getChildCount(); i++) {
            if (i == mSelectedMode - 1) {
                RadioButton radioButton =  mllOrderTypes.getChildAt(i).findViewById(R.id.rdBtnItem);
                TextViewArialRegular textViewArialRegular = mllOrderTypes.getChildAt(i).findViewById(R.id.tvItemName);
                radioButton.setChecked(true);
                textViewArialRegular.setSelected(true);
            }
        }

        // Opens directly on the order-type step with the shop list hidden.
        mLstStores.setVisibility(View.GONE);
        mLlPurchaseMode.setVisibility(View.VISIBLE);
    }
    /**
     * Looks up every view before loadOrderTypes runs, because that method adds rows to
     * mllOrderTypes.
     */
    private void initViews() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mLlInfo = findViewById(R.id.llInfo);
        mLlInfo.setVisibility(View.VISIBLE);
        mLlHeader = findViewById(R.id.llHeader);
        mLlBack = findViewById(R.id.llBack);
        mLstStores = findViewById(R.id.lstVwStores);
        // Removes the expand/collapse arrow, since the groups are kept expanded.
        mLstStores.setGroupIndicator(null);
        mLlPurchaseMode = findViewById(R.id.llPurchaseMode);
        mllOrderTypes = findViewById(R.id.llOrderTypes);
        mEdtStoreSelect = findViewById(R.id.edtStoreSelect);
        mTvHeader = findViewById(R.id.tvHeader);
        mTvSubHeader = findViewById(R.id.tvSubHeader);
        loadOrderTypes();

        // Starts on the shop step, with the list visible and the order types hidden.
        mLstStores.setVisibility(View.VISIBLE);
        mLlPurchaseMode.setVisibility(View.GONE);

        mTvTitle.setText(getResources().getString(R.string.titleStorePicker));
        mLlInfo.setOnClickListener(this);
        mLlBack.setOnClickListener(this);
        mEdtStoreSelect.addTextChangedListener(this);
        mLstStores.setOnChildClickListener(this);
        mEdtStoreSelect.setOnClickListener(this);
        // Returning true consumes group clicks, so groups expanded in code can't be collapsed by
        // the user.
        mLstStores.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

    }

    /**
     * Inflates one selectable row per order type and gives each row a listener that holds its list
     * index. If the manager returns null or an empty list, the container stays empty and no mode
     * can be chosen.
     */
    private void loadOrderTypes() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ArrayList<OrderTypeDbData> orderList = mScanPlusManagerProtocol.getOrderTypes();
        if(orderList!=null && orderList.size()!=0) {
            for (int i=0;i<orderList.size();i++) {
                // Inflated without a parent and attached by addView below.
                View view = inflater.inflate(R.layout.layout_single_selectable_item, null, false);
                TextViewArialRegular tvItem = view.findViewById(R.id.tvItemName);
                tvItem.setText(orderList.get(i).getText());
                view.setOnClickListener(new OrderTypeClickListener(i));
                mllOrderTypes.addView(view);
            }
        }
    }

    /**
     * onPreExecute shows a loading dialog that can't be cancelled, doInBackground fetches both
     * shop lists, and onPostExecute dismisses the dialog and picks which list to show.
     */
    private void loadStores(final Bundle bundle) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // These fields are replaced off the main thread and read only after onPostExecute,
                // on the UI thread.
                mListShopsdb = mScanPlusManagerProtocol.getShops();
                mListRecentShops = mScanPlusManagerProtocol.getRecentlyUsedShops();
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Skips the dialog when the activity is already closing, so it is never shown on a
                // window that is going away.
                if (!isFinishing()) {

                    mProgressDialog = new ProgressDialog(OCRStorePickerActivity.this);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage(getResources().getString(R.string.loading));
                    mProgressDialog.show();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // showAllShops runs first so an adaptor exists if the user later taps the field to
                // search again.
                if (bundle != null){ // this is invoked when user has already selected one of the stores and wants to change it.
                    showAllShops();
                    setSelectedValues(bundle);
                }else {
                    // The recent group is shown only when at least one recent shop passes the
                    // timestamp filter. Otherwise the full grouped list is shown.
                    if (mListRecentShops.size() > 0) {

                        List<ShopDbData> filteredRecentShops = filterRecentShops();
                        if (filteredRecentShops.size() != 0) {
                            showRecentUsedShops(filteredRecentShops);
                        }else {
                            showAllShops();
                        }
                    } else {
                        showAllShops();
                    }
                }


            }
        }.execute();

    }

    /**
     * Keeps only the recent shops whose run transmission time is strictly after the stored
     * recent-stores timestamp; a shop stamped at exactly that time is dropped. Despite its name,
     * currentCal holds that stored timestamp, not the current time.
     */
    private List<ShopDbData> filterRecentShops() {
        List<ShopDbData> filteredDateShops = new ArrayList<>();
        for (ShopDbData shopDbData : mListRecentShops){
            Calendar shopRunCal = TillRollUtils.parseDate(shopDbData.getShopRunTransmittedAt());
            Calendar currentCal = Calendar.getInstance(Locale.getDefault());

            // Keep only shops whose run was transmitted after the stored recent stores timestamp
            Date d = new Date();
            d.setTime(TillRollPreferences.getRecentStoresTimestamp(OCRStorePickerActivity.this));
            currentCal.setTime(d);
            if (shopRunCal.after(currentCal)) {
                filteredDateShops.add(shopDbData);
            }
        }
        return filteredDateShops;
    }

    /**
     * Wraps the given shops in a single group labelled with the recent-category string. The
     * adaptor is built with its flag set to true, and group 0 is expanded.
     */
    private void showRecentUsedShops(List<ShopDbData> listRecentUsedShops) {
        List<ModelGroupedShops> listShopsGrouped = new ArrayList<>();

        ModelGroupedShops recentUsedShops = new ModelGroupedShops();
        recentUsedShops.setShopCategory(getResources().getString(R.string.categoryRecent));
        recentUsedShops.setShops(listRecentUsedShops);
        listShopsGrouped.add(recentUsedShops);

        mAdaptorStores = new OCRAdaptorStores(this, listShopsGrouped, true);
        mLstStores.setAdapter(mAdaptorStores);
        mAreRecentShopsShown = true;

        mLstStores.expandGroup(0);

    }

    /**
     * Does nothing when no shops were loaded, which leaves any earlier adaptor in place, or none
     * on first use.
     */
    private void showAllShops() {
        Logger.printLog(TAG, "showingAllShops");
        if (mListShopsdb.size() != 0) {

            List<ShopDbData> normalShops = new ArrayList<>();
            List<ShopDbData> specialShops = new ArrayList<>();
            List<ShopDbData> specialShopsPriority = new ArrayList<>();

            for (ShopDbData shopsdb : mListShopsdb) {
                // Every shop goes into the normal group. Shops in the Special or SpecialPrioritize
                // categories are also copied into their own groups, so they appear twice in the
                // list.
                normalShops.add(shopsdb);
                if (shopsdb.getShopCategory().equalsIgnoreCase(CATEGORY_SPECIAL)) {
                    specialShops.add(shopsdb);
                } else if (shopsdb.getShopCategory().equalsIgnoreCase(CATEGORY_SPECIAL_PRIO)) {
                    specialShopsPriority.add(shopsdb);
                }
            }
            // Collections.sort is stable, so the second sort by de-accented name keeps this
            // umlaut-replaced order for names that compare equal after de-accenting and
            // lowercasing.
            Collections.sort(normalShops, getShopComparatordudenUmlautReplace());
            Collections.sort(specialShops, getShopComparatordudenUmlautReplace());
            Collections.sort(specialShopsPriority, getShopComparatordudenUmlautReplace());

            Collections.sort(normalShops, getShopComparator());
            Collections.sort(specialShops, getShopComparator());
            Collections.sort(specialShopsPriority, getShopComparator());

            List<ModelGroupedShops> listShopsGrouped = new ArrayList<>();

            ModelGroupedShops groupedShops = new ModelGroupedShops();
            groupedShops.setShopCategory(CATEGORY_NORMAL);
            groupedShops.setShops(normalShops);
            listShopsGrouped.add(groupedShops);

            // Group order is Normal, then prioritized special, then special. Each special group is
            // added only if it has shops.
            if (specialShopsPriority.size() > 0) {
                groupedShops = new ModelGroupedShops();
                groupedShops.setShopCategory(getResources().getString(R.string.categorySpecialPrio));
                groupedShops.setShops(specialShopsPriority);
                listShopsGrouped.add(groupedShops);
            }

            if (specialShops.size() > 0) {
                groupedShops = new ModelGroupedShops();
                groupedShops.setShopCategory(getResources().getString(R.string.categorySpecial));
                groupedShops.setShops(specialShops);
                listShopsGrouped.add(groupedShops);
            }

            mAdaptorStores = new OCRAdaptorStores(this, listShopsGrouped, false);
            mLstStores.setAdapter(mAdaptorStores);
            mAreRecentShopsShown = false;
            // At most three groups can exist, and this loop expands indices 0 to 2.
            for (int i = 0; i < 3; i++) {
                mLstStores.expandGroup(i);
            }


        }

    }

    /**
     * Orders shops by display name after TillRollUtils.deAccent and lowercasing, using plain
     * String.compareTo.
     */
    private Comparator<ShopDbData> getShopComparator() {
        if (mShopComparator == null) {
            mShopComparator = new Comparator<ShopDbData>() {
                @Override
                public int compare(ShopDbData shop1, ShopDbData shop2) {
                    return TillRollUtils.deAccent(shop1.getDisplayName()).toLowerCase().compareTo(
                            TillRollUtils.deAccent(shop2.getDisplayName()).toLowerCase());

                }
            };
        }
        return mShopComparator;
    }

    /**
     * Same ordering as getShopComparator, but the names are first passed through
     * TillRollUtils.dudenUmlautReplace.
     */
    private Comparator<ShopDbData> getShopComparatordudenUmlautReplace() {
        if (mDudenShopComparator == null) {
            mDudenShopComparator = new Comparator<ShopDbData>() {
                @Override
                public int compare(ShopDbData shop1, ShopDbData shop2) {
                    return  TillRollUtils.dudenUmlautReplace(shop1.getDisplayName()).toLowerCase()
                            .compareTo(TillRollUtils.dudenUmlautReplace(shop2.getDisplayName()).toLowerCase());
                }
            };
        }
        return mDudenShopComparator;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closed or turned while the shops load, the screen takes its loading dialog with it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llInfo:
                Intent infoIntent = new Intent(this, OCRContextInfoActivity.class);
                // Tells the info screen which activity opened it, by class name.
                infoIntent.putExtra("from", getClass().getName());
                startActivity(infoIntent);
                break;

            case R.id.llBack:
                finish();
                break;

            // Tapping the field goes back to the shop step. Clearing the id re-enables filtering
            // in onTextChanged.
            case R.id.edtStoreSelect:
                mTvHeader.setText(getResources().getString(R.string.storeHeaderStep1));
                mTvSubHeader.setText(getResources().getString(R.string.storeSubHeaderStep1));
                mSelectedStoreId = "";  // store has been un-selected but the edittext is still there
                mLstStores.setVisibility(View.VISIBLE);
                mLlPurchaseMode.setVisibility(View.GONE);
                if (mAreRecentShopsShown) { // This is when user was on recent stores and clicked on edittext to show all stores
                    mAreRecentShopsShown = false;
                    showAllShops();
                }
                // The field may already hold text, so the filter is applied to it at once instead
                // of waiting for the next keystroke. With no shops there is no adaptor to filter.
                if (mAdaptorStores != null) {
                    mAdaptorStores.filterShops(mEdtStoreSelect.getText().toString().toLowerCase(Locale.getDefault()));
                }
                // The header stays hidden while searching and is shown again once a shop is picked
                // in onChildClick.
                scrollListToTop();
                mLlHeader.setVisibility(View.GONE);

                break;

        }
    }

    /**
     * Listener for one order-type row, holding the index that row had in the order-type list.
     */
    class OrderTypeClickListener implements View.OnClickListener {

        private int mSelPos;
        public OrderTypeClickListener(int selPos) {
            mSelPos = selPos;
        }

        @Override
        public void onClick(View view) {

            // Checks the tapped row, unchecks the others and returns the result. Tapping the first
            // row sets mode 1. returnSelectedStore is called mid-loop, so finish() is requested
            // before the later rows are unchecked.
            for (int i = 0; i < mllOrderTypes.getChildCount(); i++) {
                RadioButton radioButton =  mllOrderTypes.getChildAt(i).findViewById(R.id.rdBtnItem);
                TextViewArialRegular textViewArialRegular = mllOrderTypes.getChildAt(i).findViewById(R.id.tvItemName);
                if (mSelPos == i) {
                    radioButton.setChecked(true);
                    textViewArialRegular.setSelected(true);
                    mSelectedMode = i+1;
                    returnSelectedStore();

                } else {
                    radioButton.setChecked(false);
                }
            }
        }
    }


    /**
     * Uses the same extra keys that setSelectedValues reads, plus shop_prefix, and ends the screen
     * with RESULT_OK. In the restored-selection path, the name and type are the values that came
     * in with the extras.
     */
    private void returnSelectedStore() {

        Logger.printLog(TAG, "ReturnedStoreId:"+ mSelectedStoreId + "-ReturnedStoreName:" + mSelectedStoreName
        +"-ReturnedStoreType:" + mSelectedStoreType);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("selected_store_id", mSelectedStoreId);
        returnIntent.putExtra("selected_mode", mSelectedMode);
        returnIntent.putExtra("selected_store_name", mSelectedStoreName);
        returnIntent.putExtra("selected_store_type", mSelectedStoreType);
        returnIntent.putExtra("shop_prefix", mSelectedStorePrefix);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Posting defers the jump to the first row until the list has handled the adaptor change just
     * made.
     */
    private void scrollListToTop() {
        mLstStores.post(new Runnable() {
            @Override
            public void run() {
                mLstStores.setSelection(0);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Lowercases with the default locale, as the click handler does, so both places send the
        // adaptor the same form of the text.
        if (mAdaptorStores != null && mSelectedStoreId.equalsIgnoreCase("")) {
            mAdaptorStores.filterShops(charSequence.toString().toLowerCase(Locale.getDefault()));
            scrollListToTop();
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol instance) {

    }

    @Override
    public void managerDidRegisterFail(ScanPlusManagerProtocol instance, String error) {

    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol instance, int errorCode, List<ShopDbData> shops) {

    }

    @Override
    public void householdMembersDidUpdate(ScanPlusManagerProtocol instance, List<HouseHoldMemberDbData> newMembers) {

    }

    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol instance, ShopRunDbData newShopRunDbData) {

    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol instance, String reason) {

    }

    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol instance, String title, String scanCode, String symbology, String scannedSymbology) {

    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol instance, int surveyCount) {

    }

    /**
     * Ignores a child whose shop id is the string "-1": nothing is recorded and the list stays
     * visible. Returning false does not mark the click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        ShopDbData shopsdb = (ShopDbData) mAdaptorStores.getChild(groupPosition, childPosition);
        if (!shopsdb.getShopId().equalsIgnoreCase(String.valueOf(-1))) {
            TillRollUtils.hideKeyboard(this);
            // The id is set before the field text, so the onTextChanged fired by setText sees a
            // selected store and does not filter the list down to the chosen name.
            mSelectedStoreId = shopsdb.getShopId();
            mSelectedStoreName = shopsdb.getDisplayName();
            mSelectedStoreType = shopsdb.getShopType();
            mSelectedStorePrefix = shopsdb.getPrefix();

            mEdtStoreSelect.setText(shopsdb.getDisplayName());
            mEdtStoreSelect.setSelection(mEdtStoreSelect.getText().length());
            mLstStores.setVisibility(View.GONE);
            mLlPurchaseMode.setVisibility(View.VISIBLE);
            // Shows the header again, now with the step-two texts for choosing the order type.
            mLlHeader.setVisibility(View.VISIBLE);
            mTvHeader.setText(getResources().getString(R.string.storeHeaderStep2));
            mTvSubHeader.setText(getResources().getString(R.string.storeSubHeaderStep2));

        }
        return false;
    }

    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol instance, boolean fcmUpdateStatus, String errorMessage) {

    }

    @Override
    public void termsCallback(ScanPlusManagerProtocol instance, boolean termsAccepted, String errorMsg) {

    }


}
