/*
 * Lets the user pick one household member from a list and hands that choice back to the screen
 * that opened it. onCreate reads a previously chosen person id from the launching intent, wires
 * the views and click handlers, gets the manager and starts a background load. The AsyncTask shows
 * a progress dialog that cannot be cancelled, fetches the members off the main thread, then
 * dismisses the dialog and installs the adapter. A String array of "1"/"0" flags, indexed like the
 * member list, marks the selected row; it is built from the passed id and rewritten when a row is
 * tapped. Tapping a row may store that member as the default shopper, then returns RESULT_OK with
 * the id and name and finishes.
 */
package com.mirinix.tillroll2.Purchase;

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
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.Purchase.Adaptor.OCRHouseHoldActivityListAdapter;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.Logger;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.util.ArrayList;
import java.util.List;

/*
 * {@link OCRSelectHouseholdMemberActivity}
 *  used to show all linked count member to the login user (household members)
 *
 */
public class OCRSelectHouseholdMemberActivity extends BaseActivity implements View.OnClickListener, ScanPlusManagerDelegate
{
    private final String TAG = "HouseholdPicker";
    private LinearLayout mLlBack, mLlInfo;
    private TextViewInsightLight mTvTitle;
    private ListView mLstHouseholdMembers;
    private ProgressDialog mProgressDialog;
    private ScanPlusManagerProtocol mScanPlusManagerProtocol;
    /**
     * Flag values written into mHouseHoldMemberCustomArray: "1" marks the selected row and "0"
     * marks every other row.
     */
    private String mSelected = "1";
    private String mDeSelected = "0";
    /**
     * Set only once a non-empty list has loaded, and read by index in the item click handler, so
     * position i in the ListView maps to element i here.
     */
    private ArrayList<HouseHoldMemberDbData> mHouseHoldMemberDbDatas;
    /**
     * Same length and order as mHouseHoldMemberDbDatas, and passed to the adapter together with
     * it.
     */
    private String[] mHouseHoldMemberCustomArray;
    private OCRHouseHoldActivityListAdapter mHouseHoldMembersAdapter;
    /**
     * Id of the member chosen on an earlier visit; it stays null when the intent carries no
     * extras.
     */
    private String mPersonId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null)
        {
            mPersonId = getIntent().getExtras().getString("sel_person_id");
            Logger.printLog(TAG, "Prev selMemId:"+mPersonId);
        }

        setContentView(R.layout.activity_select_house_hold);
        initView();
        setClickListeners();
        mTvTitle.setText(getResources().getString(R.string.titleKaufer));
        // The activity registers itself as the delegate, which is why it must implement the
        // callback methods at the end of the class.
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);
        // Called after initView, because the task's result handler writes into
        // mLstHouseholdMembers.
        getHouseHoldMembersDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closed or turned while the members load, the screen takes its loading dialog with it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /*
     * async task to get the household members
     */
    private void getHouseHoldMembersDetail()
    {
        new GetHouseHoldAsynTask().execute();
    }

    private class GetHouseHoldAsynTask extends AsyncTask<Void, Void, ArrayList<HouseHoldMemberDbData>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not created once the activity is finishing, so it is never shown over
            // a window that is being closed.
            if (!isFinishing()) {
                mProgressDialog = new ProgressDialog(OCRSelectHouseholdMemberActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getResources().getString(R.string.loading));
                mProgressDialog.show();
            }
        }

        @Override
        protected ArrayList<HouseHoldMemberDbData> doInBackground(Void... params) {
            // Runs on a background thread and returns the list that onPostExecute then receives on
            // the main thread.
            return mScanPlusManagerProtocol.getHouseHoldMembers("List_Kaeufer");
        }

        @Override
        protected void onPostExecute(ArrayList<HouseHoldMemberDbData> houseHoldMemberDbDatas) {
            super.onPostExecute(houseHoldMemberDbDatas);
            // The activity may have finished during loading. In that case onDestroy dismisses
            // the dialog.
            if (mProgressDialog != null && !isFinishing()) {
                mProgressDialog.dismiss();
            }

            // With an empty list no adapter is set, so the list stays blank and
            // mHouseHoldMemberDbDatas stays null.
            if (houseHoldMemberDbDatas.size() == 0) {
                Logger.printLog(TAG,"No Members present");
            } else {
                setHouseHoldMenberAdapter(houseHoldMemberDbDatas);
            }
        }
    }

    private void setClickListeners()
    {
        mLlBack.setOnClickListener(this);
        mLlInfo.setOnClickListener(this);
        mLstHouseholdMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The default shopper is saved only while no default id is stored yet, so the
                // first member ever picked becomes the default and later picks leave it unchanged.
                if (TillRollPreferences.getDefaultShopperId(OCRSelectHouseholdMemberActivity.this).equalsIgnoreCase(""))
                {
                    TillRollPreferences.saveDefaultShopperId(OCRSelectHouseholdMemberActivity.this, mHouseHoldMemberDbDatas.get(i).getPersonId());
                    Logger.printLog(TAG,"saveDefaultMemberId:"+mHouseHoldMemberDbDatas.get(i).getPersonId());
                    TillRollPreferences.saveDefaultShopperName(OCRSelectHouseholdMemberActivity.this, mHouseHoldMemberDbDatas.get(i).getDisplayName());
                    Logger.printLog(TAG,"saveDefaultMemberName:"+mHouseHoldMemberDbDatas.get(i).getDisplayName());
                }

                Logger.printLog(TAG,"selectedMemberId:"+mHouseHoldMemberDbDatas.get(i).getPersonId());
                Logger.printLog(TAG,"selectedMemberName:"+mHouseHoldMemberDbDatas.get(i).getDisplayName());
                // Rewrites the flags so that only the tapped row is marked, just before the screen
                // returns its result.
                resetAdapter(i);
                Intent intent = new Intent();
                // These extra keys are what the caller reads back, and "sel_person_id" is also the
                // key onCreate reads when this screen is opened again.
                intent.putExtra("sel_person_id", mHouseHoldMemberDbDatas.get(i).getPersonId());
                intent.putExtra("sel_person_name", mHouseHoldMemberDbDatas.get(i).getDisplayName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mLlBack = findViewById(R.id.llBack);
        mLstHouseholdMembers = findViewById(R.id.lst_slct_house_hold);
        mLlInfo = findViewById(R.id.llInfo);
        // The info button is hidden by default in the shared header layout and is shown only on
        // this screen.
        mLlInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.llInfo:
                Intent intent = new Intent(this, OCRContextInfoActivity.class);
                // Passes this class's name so the info screen knows which screen opened it.
                intent.putExtra("from",getClass().getName());
                startActivity(intent);
                break;
            // Any click other than the info button, here the back button, leaves the screen
            // without setting a result.
            default:
                super.onBackPressed();
                break;
        }

    }

    /**
     * method to set the adater of houhehold members
     * */
    private void setHouseHoldMenberAdapter(ArrayList<HouseHoldMemberDbData> houseHoldMemberDbDatas) {
        // The flag array must be built before the adapter is constructed, because the adapter
        // receives it as an argument.
        createArray(houseHoldMemberDbDatas);
        mHouseHoldMemberDbDatas = houseHoldMemberDbDatas;
        mHouseHoldMembersAdapter = new OCRHouseHoldActivityListAdapter(this, houseHoldMemberDbDatas, mHouseHoldMemberCustomArray);
        mLstHouseholdMembers.setAdapter(mHouseHoldMembersAdapter);
    }

    private void createArray(ArrayList<HouseHoldMemberDbData> houseHoldMemberDbDatas) {

        // A new array holds only null entries, and they stay null when no previous id was passed
        // in.
        mHouseHoldMemberCustomArray = new String[houseHoldMemberDbDatas.size()];

        if (mPersonId != null && mPersonId.length() > 0)
        {
            for (int i = 0; i < houseHoldMemberDbDatas.size(); i++)
            {
                // The comparison ignores case. With members whose ids are "A", "B" and "C" and a
                // passed id of "b", the flags become {"0","1","0"}.
                if (houseHoldMemberDbDatas.get(i).getPersonId().equalsIgnoreCase(mPersonId))
                {
                    mHouseHoldMemberCustomArray[i] = mSelected;
                }
                else
                {
                    mHouseHoldMemberCustomArray[i] = mDeSelected;
                }
            }
        }
    }

    /**
     * Sets exactly one "1", at pos, and "0" everywhere else. For example, pos 2 in a three-row
     * list gives {"0","0","1"}.
     */
    public void resetAdapter(int pos)
    {
        for (int i = 0; i < mHouseHoldMemberCustomArray.length; i++) {
            if (i == pos) {
                mHouseHoldMemberCustomArray[i] = mSelected;
            } else {
                mHouseHoldMemberCustomArray[i] = mDeSelected;
            }
        }

        // The adapter holds this same array, so changing its entries and notifying the adapter is
        // enough to redraw the rows.
        mHouseHoldMembersAdapter.notifyDataSetChanged();
    }

    //region Mandatory Override methods of ScanPlusManagerDelegate Interface
    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol scanPlusManagerProtocol) {

    }

    @Override
    public void managerDidRegisterFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason) {

    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, int errorCode, List<ShopDbData> shopData) {

    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, int surveyCount) {

    }

    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManagerProtocol, ShopRunDbData shopRunDbData) {

    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason) {

    }

    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol scanPlusManagerProtocol, String title, String scanCode, String symbology, String scannedSymbology) {

    }

    /**
     * Left empty: this screen fills its list only from the async task's return value, not from
     * this callback.
     */
    @Override
    public void householdMembersDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, List<HouseHoldMemberDbData> householdMembers) {

    }

    @Override
    public void termsCallback(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isTermsAccept, String errorMsg) {

    }

    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isFcmUpdateSuccess, String errorMsg) {

    }
    //endregion

}
