/*
 * Shows the scanned purchase items passed in through the intent extras, each with its line price,
 * plus a running total, and returns the list, possibly edited, to the calling screen as a result.
 * loadItems rebuilds every row from mScannedItems and tags each row view with its list index.
 * Delete mode, removal and the checkbox handler all find rows again by those index tags, so the
 * tags must stay in step with the list. The text of mTvBack serves as the mode test for back, done
 * and more: it reads txtBack outside delete mode and cancel inside it.
 */
package com.mirinix.tillroll2.PurchaseDetail.BarcodeScan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.Fonts.ButtonArialBold;
import com.mirinix.tillroll2.Fonts.TextViewArialBold;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewIconFont;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.PurchaseDbData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

public class OCRDirectScannedProductsListActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextViewInsightLight mTvTitle;
    /**
     * Holds one inflated row per item, and row i carries the Integer tag i.
     */
    private LinearLayout LlItemsBulgeria;
    private TextViewArialRegular mTvBack;

    private LinearLayout mLlBack, mLlInfo, mLlDelete;
    /**
     * Replaced wholesale by the list from the extras in loadItems; its order must match the row
     * tags.
     */
    private ArrayList<PurchaseDbData> mScannedItems = new ArrayList<>();
    private ButtonArialBold btnMore_items_bulgaria, mBtnDelete;
    private ButtonArialBold btnDone_items_bulgaria;
    private TextViewIconFont mTvDelete;
    /**
     * Passed through unchanged to the detail screen and back to the caller.
     */
    private String mSelectedShopRunId;
    /**
     * Sum of quantity × price over the priced items, restarted from zero on every loadItems.
     */
    private BigDecimal totalSumOfItems;
    private TextViewArialBold sumProductsBulgaria;

    /**
     * onActivityResult acts only on results that carry this request code.
     */
    private int REQ_CODE_SCAN_ITEM_LIST_ITEM = 93;

    /**
     * Flipped by the llDelete header item: showDeleteMode sets it and hideDeleteMode clears it.
     */
    private boolean isInDeleteMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_item_list_bulgaria);
        // Must run before loadItems, which writes into LlItemsBulgeria and sumProductsBulgaria.
        initViews();

        mTvTitle.setText(getResources().getString(R.string.titleDirectScanListActivity));
        mTvTitle.setTextSize(getResources().getInteger(R.integer.freshProductHeaderTitleSize));

        Bundle mBundle = getIntent().getExtras();
        // The extras must carry list_scanned_products, because loadItems calls size() on it.
        loadItems(mBundle);

        onClickListners();
    }

    private void onClickListners() {
        mLlInfo.setOnClickListener(this);
        mLlDelete.setOnClickListener(this);
        btnMore_items_bulgaria.setOnClickListener(this);
        btnDone_items_bulgaria.setOnClickListener(this);
        mLlBack.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
    }

    /**
     * Sends the current list back with result code 51; onActivityResult here also reloads rows
     * when a detail screen returns 51.
     */
    private void goBackToPurchaseDetailActivity() {
        Intent mIntent = new Intent();
        mIntent.putParcelableArrayListExtra("list_scanned_products", mScannedItems);
        setResult(51, mIntent);
        finish();
    }

    private void initViews() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);

        LlItemsBulgeria = findViewById(R.id.LlItemsBulgeria);
        btnMore_items_bulgaria = findViewById(R.id.btnMore_items_bulgaria);
        btnDone_items_bulgaria = findViewById(R.id.btnDone_items_bulgaria);
        mBtnDelete = findViewById(R.id.btnDelete);
        mTvBack = findViewById(R.id.tvBack);
        mLlBack = findViewById(R.id.llBack);
        mLlInfo = findViewById(R.id.llInfo);
        mLlDelete = findViewById(R.id.llDelete);
        mTvDelete = findViewById(R.id.tvDelete);
        sumProductsBulgaria = findViewById(R.id.sumProductsBulgaria);

        mLlInfo.setVisibility(View.VISIBLE);
        mLlDelete.setVisibility(View.VISIBLE);
        // The delete button stays hidden until showDeleteMode shows it.
        mBtnDelete.setVisibility(View.GONE);

        // Placeholder amount with currency, shown until loadItems writes the computed total.
        String sumStr = getResources().getString(R.string.inital_amount_fresh_product) + " " + getResources().getString(R.string.Currency);
        sumProductsBulgaria.setText(sumStr);
    }

    /**
     * Clears and redraws all rows from the bundle, so it also serves as the refresh after
     * deletions and after a detail screen returns code 51.
     */
    private void loadItems(Bundle mBundle) {
        mScannedItems = mBundle.getParcelableArrayList("list_scanned_products");
        mSelectedShopRunId = mBundle.getString("past_shop_run_id");

        // Without this a reload would stack new rows under old ones and leave duplicate index
        // tags.
        LlItemsBulgeria.removeAllViews();
        totalSumOfItems = BigDecimal.ZERO;
        for (int i = 0; i < mScannedItems.size(); i++) {

            final PurchaseDbData scannedItem = mScannedItems.get(i);
            // Inflated without a parent; addView below attaches it to the list container.
            View view = LayoutInflater.from(this).inflate(R.layout.layout_scanned_list_item_bulgaria, null, false);
            // The index tag is the lookup key that later loops use to find this row again.
            view.setTag(i);
            final RelativeLayout rl_scanned_list_item = view.findViewById(R.id.rl_scanned_list_item);

            final AppCompatCheckBox chkBxDelete_bulgaria = view.findViewById(R.id.chkBxDelete_bulgaria);
            // All checkboxes share the activity's listener, which recounts every box rather than
            // tracking the one that changed.
            chkBxDelete_bulgaria.setOnCheckedChangeListener(this);

            final RelativeLayout rlChkBxMain_bulgaria = view.findViewById(R.id.rlChkBxMain_bulgaria);
            // The checkbox area stays hidden until delete mode.
            rlChkBxMain_bulgaria.setVisibility(View.GONE);

            view.findViewById(R.id.tvPrice_bulgaria).setVisibility(View.VISIBLE);
            TextViewArialRegular mTvProductName = view.findViewById(R.id.txt_vw_item_name_bulgaria);
            TextViewArialRegular mTvPrice = view.findViewById(R.id.tvPrice_bulgaria);

            mTvProductName.setText(scannedItem.getTitle());

            // scannedItem is captured per row, so each row opens the detail screen with its own
            // scan code; the whole list goes along so an edited copy can come back.
            rl_scanned_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OCRDirectScannedProductsListActivity.this, OCRDirectScannedProductAmountPriceDetailActivity.class);
                    intent.putParcelableArrayListExtra("list_scanned_products", mScannedItems);
                    intent.putExtra("intent_direct_price_item_list", true);
                    intent.putExtra("past_shop_run_id", mSelectedShopRunId);
                    intent.putExtra("bar_code_data", scannedItem.getScanCode());
                    startActivityForResult(intent, REQ_CODE_SCAN_ITEM_LIST_ITEM);
                }
            });

            // Every item gets its row, so that one without a price can be tapped and priced. Only
            // items with a positive quantity and a non-null price show a price and are counted.
            // The row price is quantity × unit price, e.g. 3 × 1.25 = 3.75.
            LlItemsBulgeria.addView(view);
            if (scannedItem.getQuantity() > 0 && scannedItem.getPrice() != null) {
                setPriceValue(String.valueOf(new BigDecimal(scannedItem.getQuantity()).multiply(scannedItem.getPrice())), mTvPrice);
                totalSumOfItems = totalSumOfItems.add(new BigDecimal(scannedItem.getQuantity()).multiply(scannedItem.getPrice()));
            }
        }
        // Runs after the loop so every priced row is included; with none it shows zero, e.g.
        // "0,00" plus currency when decimals are supported.
        showTotalSumValue(totalSumOfItems);
    }

    /**
     * Parses the string back into a BigDecimal and rounds half up to two places unless
     * decimalPlaceSupported reads "no" in any case. It then swaps the point for a comma and
     * appends the currency, so 3.755 shows as "3,76" plus currency; a null string leaves the view
     * unchanged.
     */
    private void setPriceValue(String strPrice, TextViewArialRegular textViewPrice) {
        if (strPrice != null) {
            BigDecimal regularPrice = new BigDecimal(strPrice);
            if (!getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
                regularPrice = regularPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            String price = regularPrice.toString().replace(".", ",") + " " + getString(R.string.Currency);
            textViewPrice.setText(price);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code get only the super call.
        if (requestCode == REQ_CODE_SCAN_ITEM_LIST_ITEM) {
            // The shop run id is taken from the result extras before either branch runs.
            mSelectedShopRunId = data.getExtras().getString("past_shop_run_id");
            if (resultCode == 51) {
                // On code 51 the rows are rebuilt from the returned extras, and loadItems takes
                // its list as the new mScannedItems.
                mScannedItems.clear();
                loadItems(data.getExtras());
            } else if (resultCode == RESULT_OK) {
                mScannedItems.clear();
                mScannedItems = data.getExtras().getParcelableArrayList("list_scanned_products");

                Intent upDateIntem = new Intent();
                upDateIntem.putParcelableArrayListExtra("list_scanned_products", mScannedItems);

                setResult(RESULT_OK, upDateIntem);
                finish();
            }
        }
    }

    /**
     * Outside delete mode, returns RESULT_OK with the list and shop run id so the caller can scan
     * more. When the back label reads anything else, it only leaves delete mode.
     */
    private void addMoreItemForScanning() {
        if (mTvBack.getText().toString().equalsIgnoreCase(getResources().getString(R.string.txtBack))) {
            Intent mIntent = new Intent();
            mIntent.putParcelableArrayListExtra("list_scanned_products", mScannedItems);
            mIntent.putExtra("past_shop_run_id", mSelectedShopRunId);
            setResult(RESULT_OK, mIntent);
            finish();
        } else {
            hideDeleteMode();
        }
    }

    /**
     * Routes the back key through exit so the same label check applies.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llInfo:
                Intent mIntent = new Intent(this, OCRContextInfoActivity.class);
                // Passes this activity's class name under the key from.
                mIntent.putExtra("from", getClass().getName());
                startActivity(mIntent);

                break;
            case R.id.btnMore_items_bulgaria:
                addMoreItemForScanning();
                break;
            case R.id.btnDone_items_bulgaria:
                exit();
                break;
            case R.id.llDelete:
                if (isInDeleteMode) {
                    hideDeleteMode();
                } else {
                    showDeleteMode();
                }
                break;
            case R.id.btnDelete:
                // Deletion runs only after OK; cancel leaves the selection and delete mode as they
                // are.
                new AlertDialog.Builder(OCRDirectScannedProductsListActivity.this)
                        .setMessage(getResources().getString(R.string.deleteProduct))
                        .setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeSelectedItems();
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), null).show();
                break;
            case R.id.llBack:
                exit();
                break;
        }
    }

    /**
     * Walks the list and the rows together: i counts every element, removed or not, so it always
     * equals the original index that tagged the row. Removing through the iterator avoids a
     * ConcurrentModificationException. Every row view is dropped, then loadItems redraws the
     * survivors with fresh tags. Example: with A, B, C and B checked, B leaves the list, all three
     * rows go, and A and C are redrawn as tags 0 and 1.
     */
    private void removeSelectedItems() {
        int i = 0;
        for (Iterator<PurchaseDbData> iterator = mScannedItems.iterator(); iterator.hasNext(); ) {
            PurchaseDbData purchaseDbData = iterator.next();
            // findViewWithTag compares tags with equals, so the autoboxed i matches the Integer
            // set in loadItems.
            View findViewWithTag = findViewById(R.id.LlItemsBulgeria).findViewWithTag(i);
            AppCompatCheckBox delChkBx = findViewWithTag.findViewById(R.id.chkBxDelete_bulgaria);
            if (delChkBx.isChecked()) {
                iterator.remove();
            }
            LlItemsBulgeria.removeView(findViewWithTag);
            i++;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list_scanned_products", mScannedItems);
        bundle.putString("past_shop_run_id", mSelectedShopRunId);
        loadItems(bundle);
        // Runs after loadItems, so its index loop finds the freshly tagged rows.
        hideDeleteMode();
    }

    /**
     * Restores the normal layout: the back label returns to txtBack, which exit and
     * addMoreItemForScanning test. The done and more buttons reappear, the delete button is
     * hidden, and each row shows its price again with its box unchecked and its checkbox area
     * hidden.
     */
    private void hideDeleteMode() {
        isInDeleteMode = false;
        mTvBack.setText(getResources().getString(R.string.txtBack));
        CharSequence deleteText = mTvDelete.getText().toString();

        // Above SDK level M the theme-aware getColor overload is used, otherwise the
        // single-argument one.
        int res =  android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?  this.getResources().getColor(R.color.colorHeaderBarIcons, null) : this.getResources().getColor(R.color.colorHeaderBarIcons);
        deleteText = TillRollUtils.getSpannableString(res, deleteText);

        mTvDelete.setText(deleteText);
        btnDone_items_bulgaria.setVisibility(View.VISIBLE);
        btnMore_items_bulgaria.setVisibility(View.VISIBLE);
        mBtnDelete.setVisibility(View.GONE);

        for (int i = 0; i < mScannedItems.size(); i++) {
            View view = findViewById(R.id.LlItemsBulgeria).findViewWithTag(i);
            view.findViewById(R.id.tvPrice_bulgaria).setVisibility(View.VISIBLE);
            view.findViewById(R.id.edit_price).setVisibility(View.VISIBLE);

            AppCompatCheckBox chkBxDelete_bulgaria = view.findViewById(R.id.chkBxDelete_bulgaria);
            // Each uncheck fires onCheckedChanged, which recounts and disables the delete button
            // once no box is checked.
            chkBxDelete_bulgaria.setChecked(false);

            RelativeLayout rlChkBxMain_bulgaria = view.findViewById(R.id.rlChkBxMain_bulgaria);
            rlChkBxMain_bulgaria.setVisibility(View.GONE);
        }

        // All items were deleted
        if (mScannedItems.size() == 0) {
            // Result code 50 is set without a data intent.
            setResult(50);
            finish();
        }
    }

    /**
     * If the back label reads txtBack, the screen is not in delete mode, so the list goes back
     * with code 51; otherwise only delete mode ends and the screen stays open.
     */
    private void exit() {
        if (mTvBack.getText().toString().equalsIgnoreCase(getResources().getString(R.string.txtBack))) {
            goBackToPurchaseDetailActivity();
        } else {
            hideDeleteMode();
        }
    }

    /**
     * Swaps each row's price for its checkbox area, relabels back as cancel, tints the delete
     * label with the accent color, and replaces the done and more buttons with a disabled delete
     * button.
     */
    private void showDeleteMode() {
        TillRollUtils.hideKeyboard(this);
        isInDeleteMode = true;
        mTvBack.setText(getResources().getString(R.string.cancel));
        for (int i = 0; i < mScannedItems.size(); i++) {
            View view = findViewById(R.id.LlItemsBulgeria).findViewWithTag(i);
            // The null checks skip rows that lack these views.
            if (view.findViewById(R.id.tvPrice_bulgaria) != null)
                view.findViewById(R.id.tvPrice_bulgaria).setVisibility(View.GONE);
            if (view.findViewById(R.id.edit_price) != null)
                view.findViewById(R.id.edit_price).setVisibility(View.GONE);

            final RelativeLayout rlChkBxMain_bulgaria = view.findViewById(R.id.rlChkBxMain_bulgaria);
            rlChkBxMain_bulgaria.setVisibility(View.VISIBLE);

            final AppCompatCheckBox chkBxDelete_bulgaria = view.findViewById(R.id.chkBxDelete_bulgaria);

            // A tap anywhere in the checkbox area flips the box, and the change then reaches
            // onCheckedChanged.
            rlChkBxMain_bulgaria.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chkBxDelete_bulgaria.isChecked())
                        chkBxDelete_bulgaria.setChecked(false);
                    else
                        chkBxDelete_bulgaria.setChecked(true);
                }
            });
        }
        CharSequence deleteText = mTvDelete.getText().toString();
        int res = android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? this.getResources().getColor(R.color.colorAccent, null) : this.getResources().getColor(R.color.colorAccent);
        deleteText = TillRollUtils.getSpannableString(res, deleteText);

        mTvDelete.setText(deleteText);
        mBtnDelete.setVisibility(View.VISIBLE);
        // Stays disabled until onCheckedChanged counts at least one checked box.
        mBtnDelete.setEnabled(false);
        btnDone_items_bulgaria.setVisibility(View.GONE);
        btnMore_items_bulgaria.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        controlInfoVisibility();
    }

    private void controlInfoVisibility() {
    }

    /**
     * Ignores both arguments and recounts the checked boxes over all rows by index tag. Delete is
     * enabled when the count is one or more; checking two boxes and then unchecking one leaves 1,
     * so it stays enabled.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int checkedItems = 0;
        int index = 0;
        for (Object obj : mScannedItems) {
            View findViewWithTag = findViewById(R.id.LlItemsBulgeria).findViewWithTag(index);
            AppCompatCheckBox chkBxDelete_bulgaria = findViewWithTag.findViewById(R.id.chkBxDelete_bulgaria);
            if (chkBxDelete_bulgaria.isChecked()) {
                checkedItems++;
            }
            index++;
        }

        if (checkedItems == 0) {
            mBtnDelete.setEnabled(false);
        } else {
            mBtnDelete.setEnabled(true);
        }
    }

    /**
     * Uses the same rounding and comma format as setPriceValue, so 7.5 shows as "7,50" plus
     * currency; when decimalPlaceSupported is "no", the sum keeps its own scale.
     */
    private void showTotalSumValue(BigDecimal sum) {
        String sumStr;
        BigDecimal regularPrice = sum;

        if (!getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
            regularPrice = sum.setScale(2, BigDecimal.ROUND_HALF_UP);
        }

        sumStr = regularPrice.toString().replace(".", ",") + " "
                + getResources().getString(R.string.Currency);

        sumProductsBulgaria.setText(sumStr);
    }

    /**
     * Adds each non-null unit price as a float, ignoring quantity, and wraps the float total in a
     * BigDecimal.
     */
    private BigDecimal sumOfAllProduct(ArrayList<PurchaseDbData> scannedItems) {
        Float totalAmount = 0f;
        for (int index = 0; index < scannedItems.size(); index++) {
            if (scannedItems.get(index).getPrice() != null)
                totalAmount += scannedItems.get(index).getPrice().floatValue();
        }
        return new BigDecimal(totalAmount);
    }
}
