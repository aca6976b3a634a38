/*
 * Lets the user build and price a list of fresh-produce purchases and hands it back to the screen
 * that started it. The list arrives in the launching intent. Each item gets an inflated row tagged
 * with its list index, and new items come back from a category picker started for result. Digits
 * typed into a row's edit field are formatted into that row's price label, and priceEntered parses
 * the label back into the item, then refreshes the total and the Done button, which needs every
 * item to have a non-zero price. A delete mode swaps the price fields for checkboxes and rebuilds
 * the rows after a confirmed removal, and the list is returned with RESULT_OK on Done, or on Back
 * when it is not empty.
 */
package com.mirinix.tillroll2.PurchaseDetail.FreshProduct;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.Fonts.ButtonArialBold;
import com.mirinix.tillroll2.Fonts.EditTextArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewArialBold;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewIconFont;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.PurchaseDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Also registers as a ScanPlusManagerDelegate and as the checked-change listener of every row's
 * delete checkbox.
 */
public class OCREnterFreshProduceActivity extends BaseActivity implements View.OnClickListener, ScanPlusManagerDelegate, CompoundButton.OnCheckedChangeListener {

    private TextViewInsightLight mTvTitle;
    private TextViewArialRegular mTvBack;
    private LinearLayout mLlBack;
    private LinearLayout mLlInfo;
    private LinearLayout llAddFreshProduct;
    /**
     * Request code used to start the category picker and to recognise its result in
     * onActivityResult.
     */
    private final int REQ_FRESH_PRODUCT_PICKER = 1;
    private ButtonArialBold mBtnDone;
    private LinearLayout mLlFreshProducts;
    private LinearLayout mLlTitle;
    private LinearLayout mLlButton;
    private LinearLayout mLlDelete;
    private TextViewIconFont mTvDelete;
    private ButtonArialBold mBtnDelete;
    private TextViewArialBold tvSumFreshProducts;

    /**
     * The single store of the items on screen; position i in this list matches the row tagged with
     * Integer i, and every loop that calls findViewWithTag(i) relies on that for indexes 0 to size
     * minus 1.
     */
    private ArrayList<PurchaseDbData> mListFreshProducts = new ArrayList<>();
    /**
     * Chooses what the delete icon does: enter delete mode when false, leave it when true.
     */
    private boolean isInDeleteMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Excludes the whole window and its descendants from autofill, so the system offers no
        // autofill on the price fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }
        setContentView(R.layout.activity_enter_fresh_product);
        // Views must be bound before listeners are set and before loadItems adds rows to
        // mLlFreshProducts.
        initView();
        setOnClickListeners();
        mTvTitle.setText(getResources().getString(R.string.titleFrischeprodukte));
        mTvTitle.setTextSize(getResources().getInteger(R.integer.freshProductHeaderTitleSize));
        // Expects an extras bundle on the launching intent, since loadItems reads it directly.
        loadItems(getIntent().getExtras());
    }

    private void loadItems(Bundle bundleExtras) {
        // Replaces the current list reference with the one in the bundle, so a later call (from
        // removeSelectedItems) also goes through here.
        mListFreshProducts = bundleExtras.getParcelableArrayList("list_fresh_products");
        if ((mListFreshProducts != null) && (mListFreshProducts.size()) > 0) {
            // Clearing first keeps one row per item when the rows are rebuilt, so tags run again
            // from 0 without gaps.
            mLlFreshProducts.removeAllViews();
            for (int i = 0; i < mListFreshProducts.size(); i++) {
                addCustomView(mListFreshProducts.get(i), i);
            }
            // An empty or missing list skips this, leaving the delete control disabled as initView
            // set it.
            controlDeleteButtonState();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // controlInfoVisibility has an empty body, so resuming changes nothing on screen.
        controlInfoVisibility();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // The Back label doubles as the mode flag: it reads txtBack outside delete mode and cancel
        // inside it. Outside delete mode, a non-empty list is always returned as the result. An
        // empty or missing list finishes without setting one.
        if (mTvBack.getText().toString().equalsIgnoreCase(getResources().getString(R.string.txtBack))) {
            if (mListFreshProducts != null && mListFreshProducts.size() > 0) {
                sendDataToCallingActivity();
            } else {
                finish();
            }
        } else {
            // In delete mode, Back only leaves delete mode and stays on this screen.
            hideDeleteMode();
        }
    }

    private void showDeleteMode() {
        mLlTitle.setVisibility(View.VISIBLE);
        // The bottom bar may have been hidden by a price tap; it reappears 500 ms later, after the
        // keyboard hidden below has gone.
        if (mLlButton.getVisibility() == View.GONE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLlButton.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
        TillRollUtils.hideKeyboard(this);
        isInDeleteMode = true;
        mTvBack.setText(getResources().getString(R.string.cancel));
        llAddFreshProduct.setVisibility(View.GONE);
        // Every row's price editor and label are hidden and its checkbox area is shown; the row
        // name gains the price in brackets so the user still sees it.
        for (int i = 0; i < mListFreshProducts.size(); i++) {
            View llContainal = findViewById(R.id.llFreshProducts).findViewWithTag(i);
            llContainal.findViewById(R.id.edt_txt_enter_fresh_product_main).setVisibility(View.GONE);
            llContainal.findViewById(R.id.tvPrice).setVisibility(View.GONE);
            RelativeLayout rlCheckBox = llContainal.findViewById(R.id.rlChkBxMain);
            rlCheckBox.setVisibility(View.VISIBLE);
            final AppCompatCheckBox chkBxDelete = llContainal.findViewById(R.id.chkBxDelete);
            // Tapping anywhere in the checkbox area toggles the box, which fires onCheckedChanged
            // and updates the delete button.
            rlCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chkBxDelete.isChecked()) {
                        chkBxDelete.setChecked(false);
                    } else {
                        chkBxDelete.setChecked(true);

                    }
                }
            });
            TextViewArialRegular tvProductName = llContainal.findViewById(R.id.txt_vw_objectName);
            PurchaseDbData data = mListFreshProducts.get(i);
            String price = null;
            if (data.getPrice() != null) {
                // With decimal places the price is rounded to two places, e.g. 5 becomes 5.00,
                // shown as 5,00 followed by the Currency string; without them the stored value is
                // shown as it is.
                price = String.valueOf((getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no") ? data.getPrice() : data.getPrice().setScale(2, RoundingMode.HALF_UP))).replace(".", ",") + " " + getResources().getString(R.string.Currency);
            } else {
                // A missing price shows as 0,00 with decimals, or as a blank amount before the
                // currency without them.
                price = (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no") ? "" : String.valueOf(BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP))).replace(".", ",") + " " + getResources().getString(R.string.Currency);
            }
            tvProductName.setText(data.getTitle() + " [" + price + "]");
        }
        String deleteIcon = mTvDelete.getText().toString();
        // Uses the theme-aware getColor above API level 23 and the older one otherwise; the accent
        // colour marks the delete icon as active.
        int colorDeleteIcon = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? getResources().getColor(R.color.colorAccent, null) : getResources().getColor(R.color.colorAccent);
        mTvDelete.setText(TillRollUtils.getSpannableString(colorDeleteIcon, deleteIcon));
        mBtnDelete.setVisibility(View.VISIBLE);
        // Stays disabled until onCheckedChanged sees at least one checked box.
        mBtnDelete.setEnabled(false);
        mBtnDone.setVisibility(View.GONE);
    }

    /**
     * Undoes showDeleteMode: clears every checkbox, restores the price editor and label, and puts
     * back the plain title.
     */
    private void hideDeleteMode() {
        isInDeleteMode = false;
        mTvBack.setText(getResources().getString(R.string.txtBack));
        llAddFreshProduct.setVisibility(View.VISIBLE);
        String deleteIcon = mTvDelete.getText().toString();
        int colorDeleteIcon = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? getResources().getColor(R.color.colorHeaderBarIcons, null) : getResources().getColor(R.color.colorHeaderBarIcons);
        mTvDelete.setText(TillRollUtils.getSpannableString(colorDeleteIcon, deleteIcon));
        mBtnDone.setVisibility(View.VISIBLE);
        mBtnDelete.setVisibility(View.GONE);

        for (int i = 0; i < mListFreshProducts.size(); i++) {
            View llContainal = findViewById(R.id.llFreshProducts).findViewWithTag(i);
            llContainal.findViewById(R.id.edt_txt_enter_fresh_product_main).setVisibility(View.VISIBLE);
            llContainal.findViewById(R.id.tvPrice).setVisibility(View.VISIBLE);
            AppCompatCheckBox chkBxDelete = llContainal.findViewById(R.id.chkBxDelete);
            chkBxDelete.setChecked(false);
            RelativeLayout rlCheckBox = llContainal.findViewById(R.id.rlChkBxMain);
            rlCheckBox.setVisibility(View.GONE);
            TextViewArialRegular tvProductName = llContainal.findViewById(R.id.txt_vw_objectName);
            tvProductName.setText(mListFreshProducts.get(i).getTitle());
        }
        /* No fresh products left: return to the caller with result code 50 */
        if (mListFreshProducts.size() == 0) {
            setResult(50);
            finish();
        }
    }

    private void setOnClickListeners() {
        mLlBack.setOnClickListener(this);
        mLlInfo.setOnClickListener(this);
        llAddFreshProduct.setOnClickListener(this);
        mBtnDone.setOnClickListener(this);
        mLlDelete.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mTvBack = findViewById(R.id.tvBack);
        mLlBack = findViewById(R.id.llBack);
        mLlInfo = findViewById(R.id.llInfo);
        tvSumFreshProducts = findViewById(R.id.sumFrischeprodukte);
        llAddFreshProduct = findViewById(R.id.llAddFreshProduct);
        mBtnDone = findViewById(R.id.btnDone);
        mLlFreshProducts = findViewById(R.id.llFreshProducts);
        mLlTitle = findViewById(R.id.llTitle);
        mLlButton = findViewById(R.id.llBottom);
        mLlDelete = findViewById(R.id.llDelete);
        // The delete control starts disabled and unselected; controlDeleteButtonState enables it
        // once there are items.
        mLlDelete.setEnabled(false);
        mTvDelete = findViewById(R.id.tvDelete);
        mTvDelete.setSelected(false);
        mLlInfo.setVisibility(View.VISIBLE);
        mLlDelete.setVisibility(View.VISIBLE);
        mBtnDelete = findViewById(R.id.btnDelete);
        mBtnDelete.setVisibility(View.GONE);
        mBtnDone.setVisibility(View.VISIBLE);
        // The total label starts with the inital_amount_fresh_product string until
        // showTotalSumValue first runs.
        String initalAmount = getResources().getString(R.string.inital_amount_fresh_product) + " " + getResources().getString(R.string.Currency);
        tvSumFreshProducts.setText(initalAmount);
    }

    /**
     * Keeps the header delete control usable only while the list has at least one item.
     */
    private void controlDeleteButtonState() {
        if (mListFreshProducts.size() > 0) {
            mTvDelete.setSelected(true);
            mLlDelete.setEnabled(true);
        } else {
            mTvDelete.setSelected(false);
            mLlDelete.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                exit();
                break;

            case R.id.llInfo:
                Intent infoIntent = new Intent(OCREnterFreshProduceActivity.this, OCRContextInfoActivity.class);
                // Tells the info screen which screen opened it by passing this class's full name.
                infoIntent.putExtra("from", OCREnterFreshProduceActivity.this.getClass().getName());
                startActivity(infoIntent);
                break;

            case R.id.llAddFreshProduct:
                Intent intent = new Intent(OCREnterFreshProduceActivity.this, OCRProduceCategoryPickerActivity.class);
                startActivityForResult(intent, REQ_FRESH_PRODUCT_PICKER);
                break;
            case R.id.btnDone:
                sendDataToCallingActivity();
                break;
            case R.id.llDelete:
                // With no items, the delete icon does nothing in either mode.
                if (mListFreshProducts.size() > 0) {
                    if (isInDeleteMode) {
                        hideDeleteMode();
                    } else {
                        showDeleteMode();
                    }
                }
                break;
            case R.id.btnDelete:
                // Removal happens only after the user confirms with OK; the cancel button has no
                // listener and just closes the dialog.
                new AlertDialog.Builder(OCREnterFreshProduceActivity.this).
                        setMessage(getResources().getString(R.string.deleteFreshProduct)).
                        setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeSelectedItems();
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), null).show();
                break;
        }
    }

    /**
     * Walks the list and the rows in step by their original index, dropping checked items from the
     * list and removing every row, then rebuilds the remaining rows through loadItems so the tags
     * run 0 to n minus 1 again. For example, with three items and the middle one checked, the list
     * keeps two items and the new rows are tagged 0 and 1. hideDeleteMode runs last, which
     * finishes with code 50 if nothing is left.
     */
    private void removeSelectedItems() {
        int indexParentView = 0;
        Iterator<PurchaseDbData> it = mListFreshProducts.iterator();
        while (it.hasNext()) {
            it.next();
            // The tag lookup uses the index from before any removal, which still matches the rows
            // because they are not renumbered until loadItems runs.
            View llContainal = findViewById(R.id.llFreshProducts).findViewWithTag(indexParentView);
            AppCompatCheckBox chkBxDelete = llContainal.findViewById(R.id.chkBxDelete);
            if (chkBxDelete.isChecked()) {
                it.remove();
            }
            mLlFreshProducts.removeView(llContainal);
            indexParentView++;
        }
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("list_fresh_products", mListFreshProducts);
        loadItems(extras);
        hideDeleteMode();
    }

    /**
     * Ignores which box changed and recounts all checked boxes, so the delete button is enabled
     * exactly when at least one row is checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int indexParentView = 0;
        int checkedItems = 0;
        for (PurchaseDbData data : mListFreshProducts) {
            View llContainal = findViewById(R.id.llFreshProducts).findViewWithTag(indexParentView);
            AppCompatCheckBox chkBxDelete = llContainal.findViewById(R.id.chkBxDelete);
            if (chkBxDelete.isChecked()) {
                checkedItems++;
            }
            indexParentView++;
        }
        if (checkedItems == 0) {
            mBtnDelete.setEnabled(false);
        } else {
            mBtnDelete.setEnabled(true);
        }
    }

    /**
     * Returns the list, with the prices written into its items, as the "list_fresh_products" extra
     * under RESULT_OK.
     */
    private void sendDataToCallingActivity() {
        Intent fresh_intent = new Intent();
        fresh_intent.putParcelableArrayListExtra("list_fresh_products", mListFreshProducts);
        setResult(RESULT_OK, fresh_intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_FRESH_PRODUCT_PICKER:
                if (resultCode == RESULT_OK) {
                    if (data.getExtras() != null) {
                        // The picked item comes back in the "sel_fresh_product" extra and is
                        // appended, so its row tag is the new last index.
                        final PurchaseDbData selected_data = data.getParcelableExtra("sel_fresh_product");
                        if (mListFreshProducts == null) {
                            mListFreshProducts = new ArrayList<>();
                        }
                        if (mListFreshProducts.size() == 0) {
                            mListFreshProducts.add(selected_data);
                            addCustomView(selected_data, mListFreshProducts.size() - 1);
                        } else {
                            mListFreshProducts.add(selected_data);
                            addCustomView(selected_data, mListFreshProducts.size() - 1);
                            if (enableOrDisableButton()) {
                                mBtnDone.setEnabled(true);
                            } else {
                                mBtnDone.setEnabled(false);
                            }
                        }
                        // Finds the new row by its tag, the index just added, to move the user
                        // straight into its price field.
                        final View llChild = mLlFreshProducts.findViewWithTag(mListFreshProducts.size() - 1);
                        final EditTextArialRegular edt_txt_enter_fresh_product_main = llChild.findViewById(R.id.edt_txt_enter_fresh_product_main);
                        // Without decimal places the price field accepts whole numbers only.
                        if (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
                            edt_txt_enter_fresh_product_main.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        final TextViewArialRegular tvPrice = llChild.findViewById(R.id.tvPrice);
                        // The click on the price label runs 50 ms later, after the row has been
                        // added, and it focuses the editor and opens the keyboard.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tvPrice.callOnClick();
                            }
                        }, 50);
                    }
                }
                // Runs for any result on this request code, including a cancelled pick, so the
                // delete control always matches the list size.
                controlDeleteButtonState();
                break;

        }

    }

    /**
     * Returns false when an item with the same article code, compared ignoring case, is already in
     * the list, and true otherwise.
     */
    private boolean checkForSameItem(final String articleCode) {
        for (int i = 0; i < mListFreshProducts.size(); i++) {
            if (mListFreshProducts.get(i).getArticleCode().equalsIgnoreCase(articleCode))
                return false;
        }
        return true;
    }

    /**
     * Inflates one row for the item, fills it from the item's current price, tags it with
     * tagIdentifier and wires its editor. The editor holds raw digits and the label shows the
     * formatted amount: with decimal places, 12.5 is scaled to 12.50, the editor gets 1250 and the
     * label shows 12,50 followed by the currency. A zero price leaves the editor empty.
     */
    private void addCustomView(final PurchaseDbData purchaseDbData, final int tagIdentifier) {
        LinearLayout productRow = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_fresh_product_added_layout, null);

        TextViewArialRegular tvProductName = productRow.findViewById(R.id.txt_vw_objectName);
        final EditTextArialRegular edtPrice = productRow.findViewById(R.id.edt_txt_enter_fresh_product_main);
        if (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
            edtPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        final TextViewArialRegular tvPrice = productRow.findViewById(R.id.tvPrice);
        AppCompatCheckBox chkBxDelete = productRow.findViewById(R.id.chkBxDelete);
        chkBxDelete.setOnCheckedChangeListener(this);
        RelativeLayout rlChkBxMain = productRow.findViewById(R.id.rlChkBxMain);
        rlChkBxMain.setVisibility(View.GONE);
        edtPrice.setVisibility(View.VISIBLE);
        tvPrice.setVisibility(View.VISIBLE);
        if (purchaseDbData.getPrice() != null) {
            final BigDecimal price = getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no") ? purchaseDbData.getPrice() : purchaseDbData.getPrice().setScale(2, RoundingMode.HALF_UP);
            final String dataPrice = String.valueOf(price).replace(".", ",") + " " + getResources().getString(R.string.Currency);
            String priceBigDecimal = String.valueOf(price);
            // Removing the dot turns the scaled price into the digit string the text watcher
            // expects, where the last two digits are cents.
            priceBigDecimal = priceBigDecimal.replace(".", "");
            if (price.compareTo(BigDecimal.ZERO) != 0) {
                edtPrice.setText(priceBigDecimal);
                edtPrice.setSelection(priceBigDecimal.length());
            }
            tvPrice.setText(dataPrice);
        } else {
            if (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
                tvPrice.setText(" " + getResources().getString(R.string.Currency));
            } else {
                tvPrice.setText("" + (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no") ? "" : String.valueOf(BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP))).replace(".", ",") + " " + getResources().getString(R.string.Currency));
            }
        }

        tvProductName.setText(purchaseDbData.getTitle());
        productRow.setTag(tagIdentifier);
        // Index 0 puts the newest row on top, so rows with lower tags sit further down the screen.
        mLlFreshProducts.addView(productRow, 0);
        // Recomputes the total and the Done state, which also covers a newly added item that has
        // no price yet.
        showTotalSumValue();
        edtPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                // Reacts to the hardware Enter key or the IME Done action. The price is stored
                // before shiftFocus looks for the next unpriced item, so the current item is not
                // picked again. Returning false leaves the default editor handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    priceEntered(tvPrice, purchaseDbData, tagIdentifier, true);
                    shiftFocus(tagIdentifier);
                }
                return false;
            }
        });
        // When the keyboard is dismissed with Back, the typed price is stored and the header and
        // bottom bar come back, the bar after 500 ms.
        edtPrice.setOnEditTextImeBackListener(new EditTextArialRegular.EditTextImeBackListener() {
            @Override
            public void onImeBack(final String s) {
                priceEntered(tvPrice, purchaseDbData, tagIdentifier, true);
                mLlTitle.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLlButton.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        });

        edtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field resets the label to 0,00 with decimals, or to a blank amount
                // without them, and priceEntered then stores zero.
                if (s.toString().equalsIgnoreCase("")) {
                    String data = "" + (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no") ? " " + getResources().getString(R.string.Currency) : String.valueOf(BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)).replace(".", ",") + " " + getResources().getString(R.string.Currency));
                    tvPrice.setText(data);
                } else {
                    String editTextText = s.toString().replace(",", ".");
                    BigDecimal intialValue = new BigDecimal(editTextText);
                    // With decimal places the digits are read as cents: typing 1234 gives 1234 /
                    // 100 = 12.34 with HALF_UP at scale 2, shown as 12,34; without them the number
                    // is used as it is.
                    BigDecimal finalValue = getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no") ? intialValue : intialValue.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                    final String dataPrice = String.valueOf(finalValue).replace(".", ",") + " " + getResources().getString(R.string.Currency);
                    tvPrice.setText(dataPrice);
                }
                // Passing false keeps the label highlighted while the user is still typing.
                priceEntered(tvPrice, purchaseDbData, tagIdentifier, false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Tapping a price label clears the highlight on every row, puts the cursor at the end, and
        // on the next message-loop pass focuses the editor, shows the keyboard and highlights this
        // label. The title and bottom bars are hidden while editing.
        tvPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelection();
                edtPrice.setSelection(edtPrice.getText().toString().length());
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        edtPrice.requestFocus();
                        TillRollUtils.showKeyboard(OCREnterFreshProduceActivity.this, edtPrice);
                        tvPrice.setSelected(true);
                    }
                });
                mLlTitle.setVisibility(View.GONE);
                mLlButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears the highlighted price label on every row and reapplies the number-only input type
     * when decimals are not supported.
     */
    private void removeSelection() {
        for (int i = 0; i < mListFreshProducts.size(); i++) {
            View llChild = findViewById(R.id.llFreshProducts).findViewWithTag(i);
            TextViewArialRegular tvPrice = llChild.findViewById(R.id.tvPrice);
            EditTextArialRegular edtPrice = llChild.findViewById(R.id.edt_txt_enter_fresh_product_main);
            if (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
                edtPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            tvPrice.setSelected(false);
        }

    }

    /**
     * Called after a price is confirmed on the row at index; moves editing down the screen to
     * lower indexes.
     */
    private void shiftFocus(int index) {
        int prevItem = index - 1;
        boolean shiftFocus = false;
        // find the nearest earlier item that has no price yet
        for (; prevItem >= 0; prevItem--) {
            PurchaseDbData purchaseDb = mListFreshProducts.get(prevItem);
            if (purchaseDb.getPrice() != null && purchaseDb.getPrice().compareTo(BigDecimal.ZERO) != 0) {
                continue;
            }
            shiftFocus = true;
            break;
        }
        // When an unpriced earlier row is found, its editor gets focus and only its label is
        // highlighted; otherwise editing ends and the bars return.
        if (shiftFocus) {
            View llContainal = findViewById(R.id.llFreshProducts).findViewWithTag(prevItem);
            EditTextArialRegular edtPrice = llContainal.findViewById(R.id.edt_txt_enter_fresh_product_main);
            if (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
                edtPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            TextViewArialRegular tvPrice = llContainal.findViewById(R.id.tvPrice);
            tvPrice.setSelected(true);
            edtPrice.requestFocus();
            for (int i = 0; i < mListFreshProducts.size(); i++) {
                if (i != prevItem) {
                    View llContainal1 = findViewById(R.id.llFreshProducts).findViewWithTag(i);
                    TextViewArialRegular tvPrice1 = llContainal1.findViewById(R.id.tvPrice);
                    tvPrice1.setSelected(false);
                }
            }

        } else {
            mLlTitle.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLlButton.setVisibility(View.VISIBLE);
                }
            }, 500);
        }

    }


    /**
     * Reads the amount back from the formatted price label, not from the editor. It strips the
     * Currency string, turns the comma into a dot, rounds to two places when decimals are
     * supported, and writes the value into the list item at tagIdentifier. A label with no digits
     * stores zero, 0.00 in decimal mode. Either way the label is rewritten in its canonical form
     * and the total is refreshed.
     */
    private void priceEntered(TextViewArialRegular tvPrice, PurchaseDbData purchaseDbData, int tagIdentifier, boolean unSelect) {
        // In no-decimal mode an empty field leaves the label as a blank plus the currency, which
        // trims to an empty string and so takes the zero branch.
        String editTextText = tvPrice.getText().toString().replace(getResources().getString(R.string.Currency), "").trim();
        if (editTextText.length() > 0) {
            editTextText = editTextText.replace(",", ".");
            if (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
                BigDecimal priceDecimalGroupValue = new BigDecimal(editTextText);
                tvPrice.setText(priceDecimalGroupValue.toString().replace(".", ",") + " " + getResources().getString(R.string.Currency));
                addPriceOfFreshProduct(priceDecimalGroupValue, tagIdentifier);
            } else {
                BigDecimal priceDecimalGroupValue = new BigDecimal(editTextText).setScale(2, RoundingMode.HALF_UP);
                tvPrice.setText(priceDecimalGroupValue.toString().replace(".", ",") + " " + getResources().getString(R.string.Currency));
                addPriceOfFreshProduct(priceDecimalGroupValue, tagIdentifier);
            }


        } else {
            BigDecimal priceDecimalGroupValue = getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no") ? BigDecimal.ZERO : BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
            addPriceOfFreshProduct(priceDecimalGroupValue, tagIdentifier);
            tvPrice.setText(priceDecimalGroupValue.toString().replace(".", ",") + " " + getResources().getString(R.string.Currency));
        }
        showTotalSumValue();
        if (unSelect)
            tvPrice.setSelected(false);

    }

    private void showTotalSumValue() {
        BigDecimal sumOfAllFreshProduct = sumOfAllProduct(mListFreshProducts);
        // With decimals the float-based sum is rounded to two places before display, which hides
        // the long binary tail that new BigDecimal(float) produces.
        String valueOfAllFreshProduct = getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no") ? sumOfAllFreshProduct.toString().replace(".", ",") : sumOfAllFreshProduct.setScale(2, RoundingMode.HALF_UP).toString().replace(".", ",");
        tvSumFreshProducts.setText(valueOfAllFreshProduct + " " + getResources().getString(R.string.Currency));
        // The Done button follows the same rule whenever the total changes: it is enabled only if
        // every item has a price.
        if (enableOrDisableButton()) {
            mBtnDone.setEnabled(true);
        } else {
            mBtnDone.setEnabled(false);
        }
    }

    /**
     * Returns false as soon as any item has a null or zero price; an empty list yields true.
     */
    private Boolean enableOrDisableButton() {
        for (int i = 0; i < mListFreshProducts.size(); i++) {
            if (mListFreshProducts.get(i).getPrice() == null) {
                return false;
            } else if (mListFreshProducts.get(i).getPrice().compareTo(BigDecimal.ZERO) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The index is the row tag, which equals the item's position in mListFreshProducts, so the
     * price lands on the object that sendDataToCallingActivity returns.
     */
    private void addPriceOfFreshProduct(final BigDecimal price, final int index) {
        mListFreshProducts.get(index).setPrice(price);
    }

    /**
     * Adds the non-null prices as float, skipping null ones, and converts the total once at the
     * end.
     */
    private BigDecimal sumOfAllProduct(final ArrayList<PurchaseDbData> list) {
        Float addedValue = (float) 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPrice() != null)
                addedValue = addedValue + list.get(i).getPrice().floatValue();
        }
        // new BigDecimal fails when the float sum is too large
        BigDecimal bigD = new BigDecimal(0);
        try {

            // On failure the total stays zero and a long toast is shown.
            bigD = new BigDecimal(addedValue.floatValue());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Value to large", Toast.LENGTH_LONG).show();
        }
        return bigD;
    }

    /**
     * Called from onResume and has an empty body.
     */
    private void controlInfoVisibility() {
    }


    /**
     * This and the other ScanPlusManagerDelegate callbacks below have empty bodies, so scanner and
     * manager events leave this screen unchanged.
     */
    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol scanPlusManagerProtocol, String title, String scanCode, String symbology, String scannedSymbology) {

    }

    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol scanPlusManagerProtocol) {

    }

    @Override
    public void managerDidRegisterFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason) {

    }

    @Override
    public void householdMembersDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, List<HouseHoldMemberDbData> householdMembers) {

    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, int surveyCount) {

    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, int errorCode, List<ShopDbData> shopData) {

    }

    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManagerProtocol, ShopRunDbData shopRunDbData) {

    }

    @Override
    public void termsCallback(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isTermsAccept, String errorMsg) {

    }

    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isFcmUpdateSuccess, String errorMsg) {

    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason) {

    }
}
