/*
 * Presents a form where the user picks a start date, an end date and one of two reasons, then
 * saves the entry as a non-purchase record tied to a new shop run and submits that run through
 * ScanPlusManager. onCreate looks up the views and wires the listeners. onClick drives two date
 * pickers, whose picks dateChecker validates against each other, and two option rows that behave
 * as one radio group; enableSubmitButtonCondition is re-evaluated after each change.
 * submitNonPurchase builds the records and passes the run to submitShopRunFromDb, and the result
 * comes back through the ScanPlusManagerDelegate callbacks, which end in a confirmation alert that
 * finishes the activity. Each drawer item closes the drawer and navigates 400 ms later through
 * mHandler.
 */
package com.mirinix.tillroll2.NonPurchase;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.DebugApp.OCRDebugActivity;
import com.mirinix.tillroll2.Faq.OCRFaqActivity;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.NavigationDrawer.Interface.NavigationDrawerClickListener;
import com.mirinix.tillroll2.NavigationDrawer.OCRFragmentNavigationDrawer;
import com.mirinix.tillroll2.PastShopRun.OCRPastShopRunActivity;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Settings.OCRSettingsActivity;
import com.mirinix.tillroll2.StaticHtmlContent.OCRHtmlActivity;
import com.mirinix.tillroll2.TermsView.OCRTermsActivity;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.NonPurchaseDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * One instance is the click handler for every view registered in setClickListeners, the delegate
 * passed to ScanPlusManager.getInstance, and the listener for the drawer fragment's items.
 */
public class OCRNonPurchaseActivity extends BaseActivity implements View.OnClickListener, ScanPlusManagerDelegate, NavigationDrawerClickListener {

    private RelativeLayout mRlFromDate, mRlToDate, mRlOption1, mRlOption2;
    /**
     * mTvVonDate belongs to the from-date row and mTvBisDate to the to-date row. Their text,
     * written with mDateFormatNonPurchase, is the only place the picked dates are kept, and an
     * empty string means no date has been chosen yet.
     */
    private TextViewArialRegular mTvVonDate, mTvBisDate, mTvOption1, mTvOption2;
    private LinearLayout mLlLeftMenu, mLlInfo;
    private TextViewInsightLight mTvTitle;
    /**
     * Nothing groups these two buttons; onClick keeps them mutually exclusive by hand.
     */
    private AppCompatRadioButton mRdBtnOption1, mRdBtnOption2;
    private Button mBtnSubmit;
    /**
     * Stays null until the first submit, because only submitNonPurchase creates it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The same instance both writes the date texts and parses them back, in dateChecker and in
     * submitNonPurchase, so display and parsing always use one pattern.
     */
    private SimpleDateFormat mDateFormatNonPurchase;
    private ScanPlusManagerProtocol mScanPlusManagerProtocol;
    private DrawerLayout mDrawerLayout;
    /**
     * Created in onCreate on the main thread, so every delayed drawer runnable posted to it runs
     * on the UI thread.
     */
    private Handler mHandler;
    private DatePickerDialog mDatePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must exist before any drawer callback can fire, because each item posts its navigation
        // through it.
        mHandler = new Handler();

        setContentView(R.layout.activity_urlaub_krank);
        // Pattern and locale both come from the device default, so the shown date text differs
        // between languages.
        mDateFormatNonPurchase = new SimpleDateFormat(TillRollUtils
                .getDefaultDatepattren(Locale.getDefault()), Locale.getDefault());
        initView();

        initDrawerLayout();

        // Must run after initView, because the listeners attach to fields that initView fills; in
        // the other order those fields would still be null.
        setClickListeners();

        mTvTitle.setText(getResources().getString(R.string.titleUrlaubkrank));

        // Registers this activity as the delegate, so the submit result arrives in
        // shopRunDidSubmit or shopRunDidFail.
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);
    }

    /**
     * Every view registered here is routed to onClick, which tells them apart by id.
     */
    private void setClickListeners() {

        mLlLeftMenu.setOnClickListener(this);
        mRlFromDate.setOnClickListener(this);
        mRlToDate.setOnClickListener(this);
        mRlOption1.setOnClickListener(this);
        mRlOption2.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mLlInfo.setOnClickListener(this);


        // Shows the info row, whose click opens OCRContextInfoActivity.
        mLlInfo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    /**
     * Initializing the views
     */
    private void initView() {

        // Looks up each view from activity_urlaub_krank, so it must follow setContentView.
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mRlFromDate = findViewById(R.id.rlFromDate);
        mRlToDate = findViewById(R.id.rlToDate);
        mTvVonDate = findViewById(R.id.txt_vw_von_date);
        mTvBisDate = findViewById(R.id.txt_vw_bis_date);
        mLlLeftMenu = findViewById(R.id.llHome);
        mBtnSubmit = findViewById(R.id.btn_Urlaubkrank_SPEICHERN);
        mRdBtnOption1 = findViewById(R.id.radiobtn_Urlaubkrank_option_1);
        mRdBtnOption2 = findViewById(R.id.radiobtn_Urlaubkrank_option_2);

        mRlOption1 = findViewById(R.id.rlOption1);
        mRlOption2 = findViewById(R.id.rlOption2);

        mTvOption1 = findViewById(R.id.tvOption1);
        mTvOption2 = findViewById(R.id.tvOption2);

        // Neither option text starts out selected. submitNonPurchase reads these selected flags,
        // not the radio buttons, to choose the reason, so the two must stay in step.
        mTvOption1.setSelected(false);
        mTvOption2.setSelected(false);

        mLlInfo = findViewById(R.id.llInfo);
    }

    private void initDrawerLayout() {

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The drawer fragment is only added while the activity is not finishing, and not again when
        // a recreated activity already has the one restored from its saved state.
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        if (!isFinishing() && getSupportFragmentManager().findFragmentById(R.id.ll_drawer_content) == null) {
            // The fragment is given this activity's class name through newInstance.
            OCRFragmentNavigationDrawer fragmentNavigationDrawer = OCRFragmentNavigationDrawer
                    .newInstance(OCRNonPurchaseActivity.class.getName());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ll_drawer_content, fragmentNavigationDrawer, null)
                    .commitAllowingStateLoss();
        }
    }


    private void openDrawer() {
        // Opens the drawer from the start edge, which is also where closeDrawer acts in every
        // drawer callback.
        mDrawerLayout.openDrawer(Gravity.START);
    }


    @Override
    public void onBackPressed() {
        // The default back handling is not called, so Back always opens the drawer. The user
        // leaves through a drawer item or through the confirmation alert.
        openDrawer();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The option rows work as a manual radio group: the other button is unchecked, this
            // one is checked, and the texts' selected state is mirrored for submitNonPurchase.
            case R.id.rlOption1:

                if (mRdBtnOption2.isChecked())
                    mRdBtnOption2.setChecked(false);

                mRdBtnOption1.setChecked(true);
                mTvOption1.setSelected(true);
                mTvOption2.setSelected(false);
                enableSubmitButtonCondition();

                break;
            case R.id.rlOption2:


                if (mRdBtnOption1.isChecked())
                    mRdBtnOption1.setChecked(false);

                mRdBtnOption2.setChecked(true);
                mTvOption1.setSelected(false);
                mTvOption2.setSelected(true);
                enableSubmitButtonCondition();

                break;
            case R.id.btn_Urlaubkrank_SPEICHERN:

                // The button is only reachable once enableSubmitButtonCondition has found both
                // dates and an option.
                submitNonPurchase();

                break;
            case R.id.llHome:
                openDrawer();
                break;
            case R.id.rlFromDate:
                // The current text seeds the picker; an empty text opens it on today.
                openDatePicker(mTvVonDate.getText().toString(), mTvVonDate,
                        mDateFormatNonPurchase);
                break;
            case R.id.rlToDate:
                openDatePicker(mTvBisDate.getText().toString(), mTvBisDate,
                        mDateFormatNonPurchase);
                break;
            case R.id.llInfo:

                // The "from" extra passes this class name to the info screen.
                Intent contectIntent = new Intent(this, OCRContextInfoActivity.class);
                contectIntent.putExtra("from", this.getClass().getName());
                startActivity(contectIntent);
                break;

        }
    }

    /**
     * Opens a picker preset to the date shown in v, or to today when v is empty, and limited to
     * the window between dateLessThanSixWeek and dateGreaterThanSixMonth. Each pick goes through
     * dateChecker, which may write or clear v, and the submit button state is then recomputed.
     */
    private void openDatePicker(String strDate, final TextViewArialRegular v,
                                final SimpleDateFormat formatter) {
        Calendar cal;
        Date chDate = null;
        if (strDate.length() > 0) {

            try {
                chDate = formatter.parse(strDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            chDate = new Date();

        }

        // The picker reads year, month and day from this calendar as its initial selection.
        cal = Calendar.getInstance(Locale.getDefault());
        cal.setTime(chDate);


        /**
         * Date Picker Dialog
         */

        mDatePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int monthOfYear,
                                          int dayOfMonth) {


                        // set(year, month, day) changes only those fields, so cal keeps the
                        // current hour and minute, and dateChecker compares including that time of
                        // day.
                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        cal.set(year, monthOfYear, dayOfMonth);

                        dateChecker(v, cal, formatter);
                        // Runs even when dateChecker has just cleared v, so a rejected pick
                        // disables submit again.
                        enableSubmitButtonCondition();
                    }

                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        // minimum and maximum date according to condition
        mDatePickerDialog.getDatePicker().setMinDate(dateLessThanSixWeek());
        // The picker's selectable range is recomputed from the current time each time it opens.
        mDatePickerDialog.getDatePicker().setMaxDate(
                dateGreaterThanSixMonth());

        mDatePickerDialog.show();
    }

    /**
     * Submit is enabled only when both date texts are non-empty and one option button is checked;
     * anything else disables it.
     */
    private void enableSubmitButtonCondition() {
        if (!mTvBisDate.getText().toString().equalsIgnoreCase("") && !mTvVonDate.getText().toString().equalsIgnoreCase("") && (mRdBtnOption1.isChecked() || mRdBtnOption2.isChecked()))
            mBtnSubmit.setEnabled(true);
        else
            mBtnSubmit.setEnabled(false);

    }


    /**
     * Keeps the from date strictly before the to date. If the other field is empty, the pick is
     * written as it is. Otherwise the pick is compared with the other field's parsed date, and on
     * failure the field being edited is emptied and an error toast is shown. Example: with the to
     * date on day 10, a from pick on day 12 fails cal.before(temp), so the from text becomes
     * empty.
     */
    private void dateChecker(TextViewArialRegular v, Calendar cal,
                             final SimpleDateFormat formatter) {

        switch (v.getId()) {

            case R.id.txt_vw_von_date:
                // With no to date shown yet there is nothing to compare against, so any from pick
                // inside the picker's window is accepted.
                if (mTvBisDate.getText().toString().equalsIgnoreCase(""))
                    mTvVonDate.setText(formatter.format(cal.getTime()));
                else {

                    // The to text is parsed back with the shared format so the two dates can be
                    // compared as calendars.
                    Calendar temp = Calendar.getInstance(Locale.getDefault());
                    try {
                        temp.setTime(mDateFormatNonPurchase.parse(mTvBisDate.getText()
                                .toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // before is strict, so a from pick equal to or later than the to instant is
                    // rejected.
                    if (cal.before(temp)) {
                        mTvVonDate.setText(formatter.format(cal.getTime()));
                    } else {
                        mTvVonDate.setText("");
                        TillRollUtils.showToast(getResources().getString(
                                R.string.errorInvalidDate), this);
                    }
                }
                break;

            case R.id.txt_vw_bis_date:

                // toDate checker
                if (mTvVonDate.getText().toString().equalsIgnoreCase(""))
                    mTvBisDate.setText(formatter.format(cal.getTime()));
                else {

                    Calendar temp = Calendar.getInstance(Locale.getDefault());
                    try {
                        temp.setTime(mDateFormatNonPurchase.parse(mTvVonDate.getText()
                                .toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // after is strict, so a to pick equal to or earlier than the from instant
                    // empties the to text, and submit is disabled once enableSubmitButtonCondition
                    // runs.
                    if (cal.after(temp)) {
                        mTvBisDate.setText(formatter.format(cal.getTime()));
                    } else {
                        mTvBisDate.setText("");
                        TillRollUtils.showToast(getResources().getString(
                                R.string.errorInvalidDate), this);

                    }

                }
                break;

        }
    }

    /**
     * Set minimum date according to condition
     */
    private long dateLessThanSixWeek() {

        // Returns the current time minus six weeks and ten more hours, in epoch millis. Example:
        // at 08:00 the result is 22:00 on the 43rd day back, so that day also becomes pickable; at
        // 12:00 it is 02:00 on the 42nd day back.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.add(Calendar.WEEK_OF_YEAR, -6);
        cal.add(Calendar.HOUR_OF_DAY, -10);

        return cal.getTimeInMillis();

    }


    /**
     * Set Maximum date according to condition
     */
    private long dateGreaterThanSixMonth() {

        // Returns the current time plus six months and ten hours. Adding months clamps the day, so
        // from the 31st into a 30-day month it lands on the 30th; after that, the ten hours push a
        // time of 20:00 into the next day.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.add(Calendar.MONTH, 6);
        cal.add(Calendar.HOUR_OF_DAY, 10);

        return cal.getTimeInMillis();
    }

    /**
     * Parses both texts and checks their order again. It then maps the selected option to a fixed
     * reason and builds a ShopRunDbData and a NonPurchaseDbData that share one random UUID. Unless
     * the activity is finishing, it shows a non-cancelable progress dialog before creating and
     * submitting both records. A ParseException from either text skips everything, including the
     * dialog.
     */
    private void submitNonPurchase() {

        try {

            Date vonDate = mDateFormatNonPurchase.parse(mTvVonDate.getText()
                    .toString());
            Date bisDate = mDateFormatNonPurchase.parse(mTvBisDate.getText()
                    .toString());

            Calendar vonDatecal = Calendar.getInstance(Locale.getDefault());
            vonDatecal.setTime(vonDate);
            Calendar bisDatecal = Calendar.getInstance(Locale.getDefault());
            bisDatecal.setTime(bisDate);

            // Equal from and to dates pass this check, since before is strict.
            if (bisDatecal.before(vonDatecal)) {

                TillRollUtils.showToast(getResources().getString(
                        R.string.errorInvalidDate), this);
                return;
            }


            String option = null;

            // Option 2 is taken whenever option 1's text is not selected.
            if (mTvOption1.isSelected())
                option = mTvOption1.getText().toString();
            else
                option = mTvOption2.getText().toString();

            // The shown labels are localized resources. They map to the fixed values "Vacation" or
            // "Illness", so the stored reason is the same in any language; a label matching
            // neither resource is stored as shown.
            if (option
                    .equalsIgnoreCase(getResources().getString(R.string.Urlaubkrank_option_2))) {
                option = "Vacation";
            } else if (option.equalsIgnoreCase
                    (getResources().getString(R.string.Urlaubkrank_option_1))) {
                option = "Illness";
            }


            // For storage, the dates are rewritten as year-month-day with a time and a numeric
            // zone offset. The time part is whatever parsing the display text produced.
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
            final String formatVonDate = formatDate.format(vonDate);
            final String formatBisDate = formatDate.format(bisDate);


            final ShopRunDbData lShopRunDbData = new ShopRunDbData();
            // This one id links the shop run and its non-purchase record.
            final String uuId = UUID.randomUUID().toString();

            lShopRunDbData.setShopRunId(uuId);
            lShopRunDbData.setCreatedAt(TillRollUtils.getStandardDate());
            final NonPurchaseDbData lNonPurchaseDbData = new NonPurchaseDbData();

            lNonPurchaseDbData.setShopRunId(uuId);
            lNonPurchaseDbData.setReason(option);
            lNonPurchaseDbData.setFromDate(formatVonDate);
            lNonPurchaseDbData.setToDate(formatBisDate);

            // If the activity is already finishing, no dialog is shown and nothing is saved.
            if (!isFinishing()) {

                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getResources().getString(
                        R.string.submitting));
                mProgressDialog.show();



                // Creates the shop run and non purchase in the database, then submits the shop run
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The shop run is created before the non-purchase that carries its id, and
                        // both exist before submitShopRunFromDb hands the run to the manager.
                        mScanPlusManagerProtocol.createShopRun(lShopRunDbData);
                        mScanPlusManagerProtocol.createNonPurchase(lNonPurchaseDbData);
                        submitShopRunFromDb(lShopRunDbData);
                    }
                }).run();

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * With a network available, submitShopRun receives true and the progress dialog stays up until
     * shopRunDidSubmit or shopRunDidFail. Without one, it receives false, and the confirmation is
     * shown here at once instead of in a callback.
     */
    private void submitShopRunFromDb(ShopRunDbData pShopRunDbData) {

        if (TillRollUtils.isNetworkAvailable(this)) {

            mScanPlusManagerProtocol.submitShopRun(pShopRunDbData, true);

        } else {

            mScanPlusManagerProtocol.submitShopRun(pShopRunDbData, false);

            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            showInputSucessfullAlert();
        }

    }

    /**
     * Dismisses the progress dialog and shows the confirmation, whose dismissal finishes the
     * activity. Nothing happens if the activity is already finishing.
     */
    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManagerProtocol, ShopRunDbData shopRunDb) {

        if (!isFinishing()) {
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            showInputSucessfullAlert();
        }

    }

    /**
     * Acts only while the progress dialog is still showing. Every parsed code other than 200 gets
     * the same confirmation as a success, so "RESPONSE_FAIL_500" leads to the confirmation.
     * Exactly 200 shows the internet error instead and leaves the activity open.
     */
    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason) {

        if (!isFinishing()) {
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();

                // reason must be "RESPONSE_FAIL_" followed by an integer, e.g.
                // "RESPONSE_FAIL_500" gives 500. Any other form makes Integer.valueOf throw.
                int responseCode = Integer.valueOf(reason.replace("RESPONSE_FAIL_", ""));
                if (responseCode != 200) {
                    showInputSucessfullAlert();
                } else {
                    // The OK button has no listener, so the form stays as filled in.
                    new AlertDialog.Builder(this)
                            .setMessage(getResources().getString(R.string.errorInternet))
                            .setPositiveButton(
                                    getResources().getString(R.string.Ok), null)
                            .show();
                }
            }
        }
    }


    /**
     * A touch outside does not close this alert. Dismissing it any other way, with OK or with
     * Back, runs the dismiss listener, which finishes the activity.
     */
    private void showInputSucessfullAlert() {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(
                        getResources().getString(R.string.nonPurchaseSubmitted))
                .setPositiveButton(getResources().getString(R.string.Ok), null)
                .create();

        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();

            }
        });

        dialog.show();

    }

    /**
     * Closes the drawer, then finishes this activity with no transition after 400 ms, so the
     * drawer closes before the screen changes.
     */
    @Override
    public void onEinkaufClicked() {

        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                TillRollUtils.finishWithNoTransition(OCRNonPurchaseActivity.this);
            }
        }, 400);
    }

    @Override
    public void onUrbanKrankClicked() {
        // This is the current screen, so only the drawer closes.
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Opens a web view for the given url, titled with the survey label upper-cased in the default
     * locale, then finishes this screen. The blog, premium, statistics and video items follow the
     * same pattern with their own labels.
     */
    @Override
    public void onUmfragenClicked(final String url) {
        mDrawerLayout.closeDrawer(Gravity.START);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRNonPurchaseActivity.this,
                        getResources().getString(R.string.Umfragen).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRNonPurchaseActivity.this);

            }
        }, 400);

    }

    /**
     * Opens the past shop runs screen and finishes this one after the drawer has closed.
     */
    @Override
    public void onBisherigeClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(OCRNonPurchaseActivity.this,
                        OCRPastShopRunActivity.class));
                TillRollUtils.finishWithNoTransition(OCRNonPurchaseActivity.this);

            }
        }, 400);

    }

    @Override
    public void onBlogClicked(final String url) {
        mDrawerLayout.closeDrawer(Gravity.START);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRNonPurchaseActivity.this,
                        getResources().getString(R.string.Blog).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRNonPurchaseActivity.this);

            }
        }, 400);

    }

    @Override
    public void onPramienClicked(final String url) {
        mDrawerLayout.closeDrawer(Gravity.START);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRNonPurchaseActivity.this,
                        getResources().getString(R.string.Pramienwelt).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRNonPurchaseActivity.this);

            }
        }, 400);

    }

    /**
     * Opens the FAQ screen, then finishes this one.
     */
    @Override
    public void onFaqClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(OCRNonPurchaseActivity.this,
                        OCRFaqActivity.class));
                TillRollUtils.finishWithNoTransition(OCRNonPurchaseActivity.this);

            }
        }, 400);

    }

    /**
     * OCRHtmlActivity receives the upper-cased title and the page "contact.htm" as extras; the
     * imprint item does the same with "imprint.htm".
     */
    @Override
    public void onKontaktClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(OCRNonPurchaseActivity.this,
                        OCRHtmlActivity.class).putExtra("title",
                        getResources().getString(R.string.Kontakt).toUpperCase(Locale.getDefault())).putExtra(
                        "html_path", "contact.htm"));
                TillRollUtils.finishWithNoTransition(OCRNonPurchaseActivity.this);

            }
        }, 400);

    }

    /**
     * Opens the settings screen and finishes this one.
     */
    @Override
    public void onSettingsClicked() {

        mDrawerLayout.closeDrawer(Gravity.START);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(OCRNonPurchaseActivity.this,
                        OCRSettingsActivity.class));
                TillRollUtils.finishWithNoTransition(OCRNonPurchaseActivity.this);

            }
        }, 400);

    }

    /**
     * Opens the terms screen and finishes this one.
     */
    @Override
    public void onDatenClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(OCRNonPurchaseActivity.this,
                        OCRTermsActivity.class));
                TillRollUtils.finishWithNoTransition(OCRNonPurchaseActivity.this);

            }
        }, 400);

    }

    @Override
    public void onImpressumClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(OCRNonPurchaseActivity.this,
                        OCRHtmlActivity.class).putExtra("title",
                        getResources().getString(R.string.titleIMPRESSUM).toUpperCase(Locale.getDefault())).putExtra(
                        "html_path", "imprint.htm"));
                TillRollUtils.finishWithNoTransition(OCRNonPurchaseActivity.this);

            }
        }, 400);

    }

    /**
     * Unlike most drawer items, this one starts the tour without finishing this screen, so it
     * stays underneath.
     */
    @Override
    public void onTourClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startTourActivity(OCRNonPurchaseActivity.this);
            }
        }, 400);

    }

    @Override
    public void onStatistikClicked(final String url) {

        mDrawerLayout.closeDrawer(Gravity.START);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRNonPurchaseActivity.this,
                        getResources().getString(R.string.StatistikLeftMenu).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRNonPurchaseActivity.this);
            }
        }, 400);

    }

    /**
     * Opens the debug screen on top without finishing this one.
     */
    @Override
    public void onLogClicked() {
        mDrawerLayout.closeDrawer(Gravity.START);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(OCRNonPurchaseActivity.this,
                        OCRDebugActivity.class));
            }
        }, 400);

    }

    /**
     * Only increments the static counter in TillRollUtils; the drawer stays open and nothing else
     * happens.
     */
    @Override
    public void onGFKLogoClicked() {
        TillRollUtils.showLogMenuCount++;
    }

    @Override
    public void onVideoClicked(final String url) {
        mDrawerLayout.closeDrawer(Gravity.START);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                TillRollUtils.startWebViewActivity(OCRNonPurchaseActivity.this,
                        getResources().getString(R.string.VideoLeftMenu).toUpperCase(Locale.getDefault()), url);
                TillRollUtils.finishWithNoTransition(OCRNonPurchaseActivity.this);

            }
        }, 400);
    }

    /**
     * This screen acts on none of these manager events; only shopRunDidSubmit and shopRunDidFail
     * have effects here.
     */
    @Override
    public void termsCallback(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean success, String errorMsg) {

    }

    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol scanPlusManagerProtocol) {

    }

    @Override
    public void managerDidRegisterFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason) {

    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, int responseCode, List<ShopDbData> shopDbDatas) {

    }

    @Override
    public void householdMembersDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, List<HouseHoldMemberDbData> listHouseHoldMemberDbData) {

    }

    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isSuccess, String message) {

    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, int totalCount) {

    }

    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol scanPlusManagerProtocol, String title, String scanCode, String symbology, String scannedSymbology) {

    }

}
