/*
 * Lets the user confirm the price, quantity and price type of one scanned product picked from a
 * list that arrives in the launching intent, then hands that list back as the activity result.
 * loadItems finds the item whose scan code matches the intent's code and fills the views. The
 * price is typed as bare digits into an edit field whose watcher writes a formatted amount with
 * currency into a label, and every price check later reads that label rather than the field. The
 * quantity field is kept in range by its own watcher, plus/minus listener and focus listener,
 * which write the quantity straight into the shared list element. Whether the Done button is
 * visible works as the mode flag: when it is hidden, choosing a price type or pressing Enter can
 * return at once with RESULT_OK, while Done, the back row and the back key return with result code
 * 51.
 */
package com.mirinix.tillroll2.PurchaseDetail.BarcodeScan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.Fonts.ButtonArialBold;
import com.mirinix.tillroll2.Fonts.EditTextArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.PurchaseDbData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Handles clicks for the info row, back row, More, Done and the two option rows; the plus and
 * minus buttons get their own QtyClickListener in loadItems.
 */
public class OCRDirectScannedProductAmountPriceDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * tv_enter_product_unit_price_bulgaria is the formatted price label, for example "12,34 " plus
     * the currency string, and it is what every price check reads.
     */
    private TextViewArialRegular txt_vw_itemName_bulgaria, tv_enter_product_unit_price_bulgaria, tvBack;
    private EditTextArialRegular edt_txt_enter_product_unit_price_bulgaria, edt_txt_product_no_of_units_bulgaria;
    private AppCompatRadioButton radiobtn_price_type_option_1;
    private AppCompatRadioButton radiobtn_price_type_option_2;
    private RelativeLayout rlOption1, rlOption2;
    /**
     * Points to an element of mScannedItems rather than a copy, so the setters in the return
     * methods change the list that is sent back.
     */
    private PurchaseDbData scannedItem;
    /**
     * Replaced in loadItems by the list from the intent; each result carries the whole list, with
     * only the chosen element changed.
     */
    private ArrayList<PurchaseDbData> mScannedItems = new ArrayList<>();
    private ImageButton btnMinus_bulgeria, btnPlus_bulgeria;
    private ButtonArialBold btnMore_bulgaria, btnDone_bulgaria;
    private LinearLayout llBack;
    private TextViewInsightLight mTvTitle;
    private LinearLayout mLlInfo, llDelete;
    /**
     * MAX_QTY and MIN_QTY bound the quantity at 100 and 1; initialSelectedUnit starts as the
     * item's quantity and is stepped only by the plus and minus cases in onClick.
     */
    private int initialSelectedUnit = 1, MAX_QTY = 100, MIN_QTY = 1;
    /**
     * Both come from the intent; the shop run id is echoed back in every result except the one
     * built by exit.
     */
    private String currentScannedItemCode, mSelectedShopRunId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off autofill for the whole window so the system autofill service offers no
        // suggestions over the price and quantity fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }

        setContentView(R.layout.activity_item_detail_bulgaria);
        initViews();
        onClickListners();
        mTvTitle.setText(getResources().getString(R.string.titleDirectScannPriceDetailActivity));
        mTvTitle.setTextSize(getResources().getInteger(R.integer.freshProductHeaderTitleSize));
        // Read before loadItems because loadItems may already put it into a RESULT_CANCELED
        // result.
        mSelectedShopRunId = getIntent().getStringExtra("past_shop_run_id");
        // The extras must hold "bar_code_data" and "list_scanned_products"; when no item matches,
        // loadItems closes the screen.
        loadItems(getIntent().getExtras());


        if (getIntent().getExtras() != null) {

            // True when started from the product list: Done is shown and the price field stays
            // locked until the label is tapped. Otherwise Done is hidden and the screen opens
            // ready for typing, returning as soon as a valid price and type are entered.
            boolean openedFromProductList = getIntent().getExtras().getBoolean("intent_direct_price_item_list");
            if (openedFromProductList) {

                btnDone_bulgaria.setVisibility(View.VISIBLE);
                edt_txt_enter_product_unit_price_bulgaria.clearFocus();
                edt_txt_enter_product_unit_price_bulgaria.setFocusable(false);


                TillRollUtils.hideKeyboard(this);
            } else {
                btnDone_bulgaria.setVisibility(View.GONE);
                edt_txt_enter_product_unit_price_bulgaria.setFocusableInTouchMode(true);
                edt_txt_enter_product_unit_price_bulgaria.requestFocus();
                // The second requestFocus decides the keyboard state; if it succeeds the window is
                // told to keep the soft keyboard visible.
                if (edt_txt_enter_product_unit_price_bulgaria.requestFocus()) {
                    getWindow().
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                // Runs the label's click listener, which re-focuses the field through a Handler
                // post and shows the keyboard.
                tv_enter_product_unit_price_bulgaria.performClick();

            }
        }
        // In product-list mode the field was made non-focusable above, so this request does
        // nothing there.
        edt_txt_enter_product_unit_price_bulgaria.requestFocus();
    }

    /**
     * Shows a stored price in both views. With decimals on, 3.5 is scaled to 3.50, the label gets
     * "3,50 " plus the currency, and the field gets the digits "350"; the field's watcher then
     * divides 350 by 100 and writes the same label again. A null price shows the grey hint, which
     * the price checks treat as no price.
     */
    private void setPriceValue(String price) {

        if (price != null) {
            BigDecimal temp = new BigDecimal(price);
            //Decimal support check
            String decimalSupported = getResources().getString(R.string.decimalPlaceSupported);
            if (!decimalSupported.equalsIgnoreCase("no")) {
                temp = temp.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            String s = temp.toString();
            s = s.replace(".", ",");
            s = s + " " + getString(R.string.Currency);
            tv_enter_product_unit_price_bulgaria.setText(s);
            s = temp.toString();
            // Dropping the point gives the cent digits the edit field expects; this relies on the
            // scale of 2 set above.
            s = s.replace(".", "");
            edt_txt_enter_product_unit_price_bulgaria.setText(s);
            // The caret goes to the end so further digits extend the cents.
            edt_txt_enter_product_unit_price_bulgaria.setSelection(s.length());

        } else {
            //If scanned price is empty
            tv_enter_product_unit_price_bulgaria.setText(TillRollUtils.getSpannableString(Color.GRAY, getResources().getString(R.string.editTextPriceHint)));
        }
    }


    /**
     * Finds the item to edit by case-insensitive scan code. The loop does not stop at a match, so
     * with duplicate codes the last one wins and index is its position; index is then bound into
     * the quantity listeners, which write into mScannedItems at that position.
     */
    private void loadItems(Bundle mBundle) {


        currentScannedItemCode = mBundle.getString("bar_code_data");
        mScannedItems = mBundle.getParcelableArrayList("list_scanned_products");
        int index = 0;
        for (int i = 0; i < mScannedItems.size(); i++) {
            if (mScannedItems.get(i).getScanCode().equalsIgnoreCase(currentScannedItemCode)) {
                scannedItem = mScannedItems.get(i);
                index = i;
            }
        }
        // No item carries this code, so there is nothing to price: the screen closes and the
        // caller keeps its list as it was.
        if (scannedItem == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("past_shop_run_id", mSelectedShopRunId));
            finish();
            return;
        }


        if (currentScannedItemCode != null && scannedItem != null) {
            // The unknown-product marker from the string resources is stripped from the title
            // before display.
            txt_vw_itemName_bulgaria.setText("" + scannedItem.getTitle().replace(getResources().getString(R.string.unknownProduct), "").trim());
        } else {
            txt_vw_itemName_bulgaria.setText("" + currentScannedItemCode);

        }
        ///no of products
        initializeUnitPriceSection(scannedItem.getQuantity());

        //Show the stored price, if any
        if (scannedItem.getPrice() == null) {

            // A null price leaves the grey hint set by initializeUnitPriceSection.
            setPriceValue(null);
        } else {
            setPriceValue("" + scannedItem.getPrice());
        }
        // Checks the radio button for a stored type; with no match the user must pick one before
        // any return.
        updatePurchaseType(scannedItem.getPriceType());


        //Set listeners

        btnMinus_bulgeria.setOnClickListener(new QtyClickListener(false, index));
        btnPlus_bulgeria.setOnClickListener(new QtyClickListener(true, index));

        // Attached only after initializeUnitPriceSection has filled the field, so that first text
        // does not reach the item; from here on every change, including setText from the listeners
        // below, is stored at index.
        edt_txt_product_no_of_units_bulgaria.addTextChangedListener(new TextChangedListener(index));
        edt_txt_product_no_of_units_bulgaria.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edt_txt_product_no_of_units_bulgaria.setFocusable(true);
                edt_txt_product_no_of_units_bulgaria.setFocusableInTouchMode(true);

                // Returning false lets the EditText still handle the touch itself.
                return false;
            }
        });
        edt_txt_product_no_of_units_bulgaria.setOnFocusChangeListener(new FocusChangeListener(index));

    }

    /**
     * Matching ignores case; null or any other value checks neither button.
     */
    private void updatePurchaseType(String type) {

        if (type != null) {
            if (type.equalsIgnoreCase("Standard")) {
                radiobtn_price_type_option_1.setChecked(true);
            } else if (type.equalsIgnoreCase("Special")) {
                radiobtn_price_type_option_2.setChecked(true);
            }
        }


    }

    private void initViews() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        txt_vw_itemName_bulgaria = findViewById(R.id.txt_vw_itemName_bulgaria);
        edt_txt_enter_product_unit_price_bulgaria = findViewById(R.id.edt_txt_enter_product_unit_price_bulgaria);
        tv_enter_product_unit_price_bulgaria = findViewById(R.id.tv_enter_product_unit_price_bulgaria);
        edt_txt_product_no_of_units_bulgaria = findViewById(R.id.edt_txt_product_no_of_units_bulgaria);
        btnMinus_bulgeria = findViewById(R.id.btnMinus_bulgeria);
        btnPlus_bulgeria = findViewById(R.id.btnPlus_bulgeria);
        radiobtn_price_type_option_1 = findViewById(R.id.radiobtn_price_type_option_1);
        radiobtn_price_type_option_2 = findViewById(R.id.radiobtn_price_type_option_2);
        rlOption1 = findViewById(R.id.rlOption1);
        rlOption2 = findViewById(R.id.rlOption2);
        btnMore_bulgaria = findViewById(R.id.btnMore_bulgaria);
        btnDone_bulgaria = findViewById(R.id.btnDone_bulgaria);
        llBack = findViewById(R.id.llBack);
        tvBack = findViewById(R.id.tvBack);
        mLlInfo = findViewById(R.id.llInfo);
        llDelete = findViewById(R.id.llDelete);

        // On this screen the info row is shown and the delete row hidden; the info row opens
        // OCRContextInfoActivity.
        mLlInfo.setVisibility(View.VISIBLE);
        llDelete.setVisibility(View.GONE);


        // With decimals off, both fields take plain number input only, so no decimal separator can
        // be typed.
        String decimalSupported = getResources().getString(R.string.decimalPlaceSupported);
        if (decimalSupported.equalsIgnoreCase("no")) {
            edt_txt_enter_product_unit_price_bulgaria.setInputType(InputType.TYPE_CLASS_NUMBER);
            edt_txt_product_no_of_units_bulgaria.setInputType(InputType.TYPE_CLASS_NUMBER);
        }


    }

    /**
     * Resets the label to the grey hint; loadItems calls setPriceValue right after, which replaces
     * it when a price is stored.
     */
    private void initializeUnitPriceSection(int qty) {
        initialSelectedUnit = qty;
        tv_enter_product_unit_price_bulgaria.setText(TillRollUtils.getSpannableString(Color.GRAY, getResources().getString(R.string.editTextPriceHint)));
        edt_txt_product_no_of_units_bulgaria.setText("" + qty);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llInfo:
                Intent startInfoIntent = new Intent(OCRDirectScannedProductAmountPriceDetailActivity.this, OCRContextInfoActivity.class);
                startInfoIntent.putExtra("from", OCRDirectScannedProductAmountPriceDetailActivity.this.getClass().getName());
                startActivity(startInfoIntent);

                break;
            case R.id.rlOption1:
                //Only if its not currently checked .. then perform work!
                if (!radiobtn_price_type_option_1.isChecked()) {
                    radiobtn_price_type_option_1.setChecked(true);
                    radiobtn_price_type_option_2.setChecked(false);
                    // A hidden Done button means quick-entry mode, where picking a type returns at
                    // once if the price is valid; with Done visible the choice only changes the
                    // buttons.
                    if (!(btnDone_bulgaria.getVisibility() == View.VISIBLE)) {
                        goBackToScanningViewNew(true);
                    }

                }
                break;
            case R.id.rlOption2:
                if (!radiobtn_price_type_option_2.isChecked()) {
                    radiobtn_price_type_option_2.setChecked(true);
                    radiobtn_price_type_option_1.setChecked(false);
                    if (!(btnDone_bulgaria.getVisibility() == View.VISIBLE)) {
                        goBackToScanningViewNew(true);
                    }
                }
                break;
            case R.id.btnMinus_bulgeria:
                if (initialSelectedUnit > 1) {
                    initialSelectedUnit = initialSelectedUnit - 1;
                    edt_txt_product_no_of_units_bulgaria.setText("" + initialSelectedUnit);
                }
                break;
            case R.id.btnPlus_bulgeria:
                initialSelectedUnit = initialSelectedUnit + 1;
                edt_txt_product_no_of_units_bulgaria.setText("" + initialSelectedUnit);
                break;
            case R.id.btnMore_bulgaria:
                // More returns with RESULT_OK after the same checks as a type choice.
                goBackToScanningViewNew(true);
                break;
            case R.id.btnDone_bulgaria:
                // Done and the back row go through saveDataAndBack and return with result code 51.
                saveDataAndBack();
                break;
            case R.id.llBack:
                saveDataAndBack();
                break;
        }

    }


    private void goBackToScanningViewNew(boolean isMoreSelected) {
        // Validation reads the formatted label, not the edit field. An empty label, exactly "0,00"
        // or (without decimals) "0" plus the currency, or the hint text all block the return.
        if (tv_enter_product_unit_price_bulgaria.getText().toString().trim().isEmpty() ||
                tv_enter_product_unit_price_bulgaria.getText().toString().equalsIgnoreCase("0,00 " + getResources().getString(R.string.Currency)) ||
                tv_enter_product_unit_price_bulgaria.getText().toString().equalsIgnoreCase("0 " + getResources().getString(R.string.Currency)) ||
                tv_enter_product_unit_price_bulgaria.getText().toString().equalsIgnoreCase(getResources().getString(R.string.editTextPriceHint))) {
            TillRollUtils.showToast(getResources().getString(R.string.enterArticlePrice), this);
        } else if (isMoreSelected) {
            // Only the true flag can return; with false, a valid price does nothing here. The
            // label "12,34 " plus the currency becomes "12.34" for returnValueToCallingActivity.
            if (typeOfPurchase()) {
                returnValueToCallingActivity(tv_enter_product_unit_price_bulgaria.getText().toString().replace(",", ".").replace(getString(R.string.Currency), "").trim());
            } else {
                TillRollUtils.showToast(getResources().getString(R.string.selectPriceType), this);

            }
        }
    }

    private void onClickListners() {
        mLlInfo.setOnClickListener(this);
        llBack.setOnClickListener(this);
        btnMore_bulgaria.setOnClickListener(this);
        btnDone_bulgaria.setOnClickListener(this);
        rlOption1.setOnClickListener(this);
        rlOption2.setOnClickListener(this);

        edt_txt_enter_product_unit_price_bulgaria.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter, Done or an unspecified action all count as finishing the price.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {

                    // This check excludes only empty, "0,00" and the hint; "0" plus the currency
                    // passes and is caught later in goBackToScanningViewNew.
                    if (tv_enter_product_unit_price_bulgaria.getText().toString().trim().length() > 0 && !tv_enter_product_unit_price_bulgaria.getText().toString().equalsIgnoreCase("0,00 " + getResources().getString(R.string.Currency)) && !tv_enter_product_unit_price_bulgaria.getText().toString().equalsIgnoreCase(getResources().getString(R.string.editTextPriceHint))) {
                        tv_enter_product_unit_price_bulgaria.setText(tv_enter_product_unit_price_bulgaria.getText().toString().trim().replace(".", ","));
                        String s = tv_enter_product_unit_price_bulgaria.getText().toString().trim();
                        s = s.replace(",", ".");
                        s = s.replace(getString(R.string.Currency), "").trim();
                        BigDecimal temp = new BigDecimal(s);
                        String decimalSupported = getResources().getString(R.string.decimalPlaceSupported);
                        if (!decimalSupported.equalsIgnoreCase("no")) {
                            temp = temp.setScale(2, BigDecimal.ROUND_HALF_UP);
                        }
                        // The rewrite runs only when the label lacks the currency, which the
                        // watcher and setPriceValue always add.
                        if (!tv_enter_product_unit_price_bulgaria.getText().toString().trim().contains(getString(R.string.Currency))) {
                            s = temp.toString();
                            s = s.replace(".", ",");
                            s = s + " " + getString(R.string.Currency);
                            tv_enter_product_unit_price_bulgaria.setText(s);
                        }
                        //Type Of Purchase
                        if (typeOfPurchase()) {
                            if (!(btnDone_bulgaria.getVisibility() == View.VISIBLE)) {
                                goBackToScanningViewNew(true);
                            }
                        } else {
                            // Without a chosen type, the false flag makes goBackToScanningViewNew
                            // do nothing for a valid label, so the screen stays open for the user
                            // to pick one.
                            if (!(btnDone_bulgaria.getVisibility() == View.VISIBLE)) {
                                goBackToScanningViewNew(false);
                            }
                        }


                    } else {
                        // An empty, zero or hint label goes through goBackToScanningViewNew only
                        // to show the enter-price toast.
                        if (!(btnDone_bulgaria.getVisibility() == View.VISIBLE)) {
                            goBackToScanningViewNew(true);
                        }
                    }

                }


                // Returning false lets the default editor action still run.
                return false;
            }
        });

        edt_txt_enter_product_unit_price_bulgaria.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence chars, int i, int i1, int i2) {

                // Turns the typed digits into the label. With decimals on the digits are cents:
                // "1234" is 1234/100 = 12.34, shown as "12,34 " plus the currency, and "5" becomes
                // "0,05". An emptied field brings back the grey hint.
                if (chars.toString().equalsIgnoreCase("")) {

                    tv_enter_product_unit_price_bulgaria.setText(TillRollUtils.getSpannableString(Color.GRAY, getResources().getString(R.string.editTextPriceHint)));
                } else {
                    String str = chars.toString();
                    // A typed comma is read as the decimal point before parsing.
                    str = str.replace(",", ".");
                    BigDecimal chkVal = new BigDecimal(str);
                    //Decimal support check
                    String decimalSupported = getResources().getString(R.string.decimalPlaceSupported);
                    if (!decimalSupported.equalsIgnoreCase("no")) {
                        chkVal = chkVal.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                    }

                    str = String.valueOf(chkVal);

                    str = str.replace(".", ",");
                    str = str + " " + getString(R.string.Currency);
                    tv_enter_product_unit_price_bulgaria.setText(str);


                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Tapping the label unlocks the edit field and moves the caret to the end; the focus
        // request is posted to a Handler so it runs after this click has been handled.
        tv_enter_product_unit_price_bulgaria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_txt_enter_product_unit_price_bulgaria.setSelection(edt_txt_enter_product_unit_price_bulgaria.getText().toString().length());
                edt_txt_enter_product_unit_price_bulgaria.setFocusableInTouchMode(true);
                edt_txt_enter_product_unit_price_bulgaria.setFocusable(true);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (edt_txt_enter_product_unit_price_bulgaria.requestFocus()) {
                            getWindow().
                                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }

                        TillRollUtils.showKeyboard(OCRDirectScannedProductAmountPriceDetailActivity.this, edt_txt_enter_product_unit_price_bulgaria);
                        tv_enter_product_unit_price_bulgaria.setSelected(true);
                    }
                });
            }
        });


    }

    /**
     * True when either price type is checked; every return path requires it.
     */
    private boolean typeOfPurchase() {
        if (radiobtn_price_type_option_1.isChecked()) {
            return true;
        } else if (radiobtn_price_type_option_2.isChecked()) {
            return true;
        }

        return false;
    }

    /**
     * Used by the quick-entry and More paths. It writes type, quantity and price into scannedItem,
     * the list element itself, then finishes with RESULT_OK, the full list and the shop run id. An
     * empty quantity field leaves the item's quantity as the watcher last stored it.
     */
    private void returnValueToCallingActivity(String enteredPrice) {
        if (radiobtn_price_type_option_1.isChecked()) {
            scannedItem.setPriceType("Standard");
        } else if (radiobtn_price_type_option_2.isChecked()) {
            scannedItem.setPriceType("Special");
        }

        if (edt_txt_product_no_of_units_bulgaria.getText().toString().length() > 0) {
            scannedItem.setQuantity(Integer.valueOf(edt_txt_product_no_of_units_bulgaria.getText().toString()));
        }
        String decimalSupported = getResources().getString(R.string.decimalPlaceSupported);
        if (decimalSupported.equalsIgnoreCase("no")) {
            scannedItem.setPrice(new BigDecimal(enteredPrice));
        } else {
            // With decimals on, the parsed label value is fixed at two places, so "3.5" is stored
            // as 3.50.
            scannedItem.setPrice(new BigDecimal(enteredPrice).setScale(2, BigDecimal.ROUND_HALF_UP));

        }


        Intent i = new Intent();
        i.putParcelableArrayListExtra("list_scanned_products", mScannedItems);
        i.putExtra("past_shop_run_id", mSelectedShopRunId);
        setResult(RESULT_OK, i);
        finish();


    }

    /**
     * Makes the same writes as returnValueToCallingActivity but finishes with result code 51, the
     * code used by Done, the back row and the back key, so a caller can tell these returns apart
     * by code.
     */
    private void returnValueToPurchaseDetailActivity(String enteredPrice) {
        if (radiobtn_price_type_option_1.isChecked()) {
            scannedItem.setPriceType("Standard");
        } else if (radiobtn_price_type_option_2.isChecked()) {
            scannedItem.setPriceType("Special");
        }

        if (edt_txt_product_no_of_units_bulgaria.getText().toString().length() > 0) {
            scannedItem.setQuantity(Integer.valueOf(edt_txt_product_no_of_units_bulgaria.getText().toString()));
        }
        String decimalSupported = getResources().getString(R.string.decimalPlaceSupported);
        if (decimalSupported.equalsIgnoreCase("no")) {
            scannedItem.setPrice(new BigDecimal(enteredPrice));
        } else {
            scannedItem.setPrice(new BigDecimal(enteredPrice).setScale(2, BigDecimal.ROUND_HALF_UP));

        }
        Intent i = new Intent();
        i.putParcelableArrayListExtra("list_scanned_products", mScannedItems);
        i.putExtra("past_shop_run_id", mSelectedShopRunId);
        setResult(51, i);
        finish();


    }


    /**
     * Returns the list with result code 51 only when the back label reads the txtBack string;
     * unlike the other returns it adds no shop run id and makes no price check.
     */
    private void exit() {

        if (tvBack.getText().toString().equalsIgnoreCase(getResources().getString(R.string.txtBack))) {
            Intent i = new Intent();
            i.putParcelableArrayListExtra("list_scanned_products", mScannedItems);
            setResult(51, i);
            finish();
        }
    }


    /**
     * Back never closes the screen directly: the screen stays open until a valid price and a price
     * type are set, then returns with code 51.
     */
    @Override
    public void onBackPressed() {
        saveDataAndBack();
    }

    /**
     * Same price checks as goBackToScanningViewNew, but a valid result goes to
     * returnValueToPurchaseDetailActivity.
     */
    private void saveDataAndBack() {
        if (tv_enter_product_unit_price_bulgaria.getText().toString().trim().isEmpty() ||
                tv_enter_product_unit_price_bulgaria.getText().toString().equalsIgnoreCase("0,00 " + getResources().getString(R.string.Currency)) ||
                tv_enter_product_unit_price_bulgaria.getText().toString().equalsIgnoreCase("0 " + getResources().getString(R.string.Currency)) ||
                tv_enter_product_unit_price_bulgaria.getText().toString().equalsIgnoreCase(getResources().getString(R.string.editTextPriceHint))) {
            TillRollUtils.showToast(getResources().getString(R.string.enterArticlePrice), OCRDirectScannedProductAmountPriceDetailActivity.this);
        } else {
            //Type Of Purchase
            if (typeOfPurchase()) {
                returnValueToPurchaseDetailActivity(tv_enter_product_unit_price_bulgaria.getText().toString().replace(",", ".").replace(getString(R.string.Currency), "").trim());
            } else {
                TillRollUtils.showToast(getResources().getString(R.string.selectPriceType), OCRDirectScannedProductAmountPriceDetailActivity.this);

            }

        }
    }

    /**
     * Keeps the quantity field between 1 and MAX_QTY and writes each accepted value into the list
     * element at mPosition.
     */
    class TextChangedListener implements TextWatcher {
        private int mPosition;

        public TextChangedListener(int position) {
            mPosition = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // An emptied field stores 1 in the item while the field itself stays empty.
            int qty = 1;
            if (!s.toString().equalsIgnoreCase("")) {
                try {
                    qty = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    // No whole number an int holds (a decimal point, a pasted long number): the
                    // field gets the item's quantity back.
                    edt_txt_product_no_of_units_bulgaria.setText(String.valueOf(mScannedItems.get(mPosition).getQuantity()));
                    return;
                }

                // Zero becomes 1 and anything over 100 becomes 100, so "250" turns into "100". The
                // setText runs this watcher again with the corrected text before the outer call
                // stores the same value.
                if (qty > MAX_QTY || qty == 0) {
                    qty = (qty == 0) ? 1 : MAX_QTY;
                    edt_txt_product_no_of_units_bulgaria.setText(String.valueOf(qty));
                }
            }
            // Keeps the caret at the end after any rewrite.
            edt_txt_product_no_of_units_bulgaria.setSelection(edt_txt_product_no_of_units_bulgaria.getText().length());
            mScannedItems.get(mPosition).setQuantity(qty);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Steps the quantity field by one within MIN_QTY and MAX_QTY; the field's watcher then stores
     * the new value in the item.
     */
    class QtyClickListener implements View.OnClickListener {

        private boolean isPlus;
        private int position;

        public QtyClickListener(boolean isPlus, int position) {
            this.position = position;
            this.isPlus = isPlus;
        }

        @Override
        public void onClick(View v) {
            int qty;
            // An empty field counts as 0: plus gives 1, and minus writes "0", which the watcher
            // turns into 1.
            if (edt_txt_product_no_of_units_bulgaria.getText().toString().equalsIgnoreCase("")) {
                qty = 0;
            } else {
                qty = Integer.parseInt(edt_txt_product_no_of_units_bulgaria.getText().toString());
            }
            if (isPlus) {
                // MAX_QTY is also the quantity watcher's upper bound; its lower bound of 1
                // matches MIN_QTY.
                if (qty < MAX_QTY) {
                    qty = qty + 1;
                }
            } else {
                if (qty > MIN_QTY) {
                    qty = qty - 1;
                }
            }
            edt_txt_product_no_of_units_bulgaria.setText(String.valueOf(qty));
        }

    }

    /**
     * Makes one pass over every list index using the single quantity field. Gaining focus clears
     * the field at mPosition, and any later index then refills an empty field with MIN_QTY, so the
     * field ends up empty only when the item is last in the list. Losing focus refills an empty
     * field with 1 whenever the list holds another item.
     */
    class FocusChangeListener implements View.OnFocusChangeListener {
        private int mPosition;

        public FocusChangeListener(int position) {
            mPosition = position;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            for (int i = 0; i < mScannedItems.size(); i++) {
                if (i != mPosition) {
                    if (edt_txt_product_no_of_units_bulgaria.getText().toString().equalsIgnoreCase("")) {
                        edt_txt_product_no_of_units_bulgaria.setText(String.valueOf(MIN_QTY));
                    }
                } else {
                    if (hasFocus) {
                        // Clearing runs the watcher, which stores 1 in the item until a new number
                        // is typed.
                        edt_txt_product_no_of_units_bulgaria.setText("");

                    }
                }
            }
        }
    }
}
