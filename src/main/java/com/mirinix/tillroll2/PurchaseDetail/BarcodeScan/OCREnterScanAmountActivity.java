/*
 * Shows the scanned products passed in under "list_scanned_products" as editable rows and hands
 * the edited list back to the caller. loadItems builds one row per item and tags it with the
 * item's index. Every listener, and the delete-mode methods, find a row again by that tag.
 * Quantity edits go into the shared mScannedItems list through the text watcher. A delete mode
 * swaps the quantity controls for checkboxes, removes the checked items and rebuilds the rows.
 * Each way out sets a different result code: 51 for back or more, RESULT_OK for done, and 50 when
 * no items are left.
 */
package com.mirinix.tillroll2.PurchaseDetail.BarcodeScan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.Fonts.ButtonArialBold;
import com.mirinix.tillroll2.Fonts.EditTextArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewIconFont;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.PurchaseDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the ScanPlusManager delegate, but only uses the manager to drop deleted
 * products from usage. Every delegate callback here is empty.
 */
public class OCREnterScanAmountActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ScanPlusManagerDelegate {

    private LinearLayout mLlBack, mLlInfo, mLlDelete;
    private ScanPlusManagerProtocol mScanPlusManagerProtocol;
    /**
     * Replaced with the list from the intent, and again after each deletion. Index i in this list
     * always matches the row whose tag is i, so code that changes the list must rebuild the rows.
     */
    private ArrayList<PurchaseDbData> mScannedItems = new ArrayList<>();
    /**
     * Only decides which way the llDelete toggle goes. exit() tells the two modes apart by the
     * back label's text instead.
     */
    private boolean isInDeleteMode = false;
    private ButtonArialBold mBtnDone, mBtnMore, mBtnDelete;
    private LinearLayout mLlItems;
    private TextViewArialRegular mTvBack;
    private TextViewInsightLight mTvTitle;
    /**
     * Quantities are held to the range 1..100 by the plus/minus buttons and the text watcher.
     */
    private final int MAX_QTY = 100, MIN_QTY = 1;
    private TextViewIconFont mTvDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps autofill off for the whole window and all its child views, quantity fields
        // included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        setContentView(R.layout.activity_scan_amount);

        initViews();
        // The manager is needed before any row can be deleted, because removeSelectedItems reports
        // deletions through it.
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);

        loadItems(getIntent().getExtras());
    }

    private void loadItems(Bundle bundle) {
        // The bundle and this list are assumed to be present. The list object is kept as is, so
        // quantity edits change these same PurchaseDbData objects.
        mScannedItems = bundle.getParcelableArrayList("list_scanned_products");


        mLlItems.removeAllViews();
        for (int i = 0; i < mScannedItems.size(); i++) {
            final PurchaseDbData purchaseDbData = mScannedItems.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_scan_item, null, false);
            // The tag is the list index. findViewWithTag(i) everywhere else depends on it, and it
            // stays valid only until the list is changed and the rows are rebuilt.
            view.setTag(i);
            RelativeLayout rlChkBxMain = view.findViewById(R.id.rlChkBxMain);
            rlChkBxMain.setVisibility(View.GONE);

            final AppCompatCheckBox chkBxDelete = view.findViewById(R.id.chkBxDelete);
            chkBxDelete.setOnCheckedChangeListener(this);

            view.findViewById(R.id.llQty).setVisibility(View.VISIBLE);

            TextViewArialRegular tvItemName = view.findViewById(R.id.tvItemName);
            ImageButton btnPlus = view.findViewById(R.id.btnPlus);
            ImageButton btnMinus = view.findViewById(R.id.btnMinus);
            final EditTextArialRegular edtQty = view.findViewById(R.id.edtQty);
            // When the decimalPlaceSupported string is "no", only whole numbers can be typed. The
            // quantity listeners set this again each time they run.
            if (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no"))
                edtQty.setInputType(InputType.TYPE_CLASS_NUMBER);
            tvItemName.setText(purchaseDbData.getTitle());
            edtQty.setText(String.valueOf(purchaseDbData.getQuantity()));

            btnMinus.setOnClickListener(new QtyClickListener(false, i));
            btnPlus.setOnClickListener(new QtyClickListener(true, i));
            // Setting the text here, before the watcher is added, does not fire it. Later changes
            // to the text, from typing or from the plus/minus buttons, write the quantity back
            // into the list.
            edtQty.addTextChangedListener(new TextChangedListener(i));
            edtQty.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    edtQty.setFocusable(true);
                    edtQty.setFocusableInTouchMode(true);
                    // Returning false lets the touch carry on to the field's normal handling, so
                    // it still takes focus and places the cursor.
                    return false;
                }
            });
            edtQty.setOnFocusChangeListener(new FocusChangeListener(i));
            mLlItems.addView(view);

        }

    }

    private void initViews() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mTvTitle.setText(getResources().getString(R.string.titleScanAmount));
        mLlBack = findViewById(R.id.llBack);
        mTvBack = findViewById(R.id.tvBack);
        mLlInfo = findViewById(R.id.llInfo);
        mLlDelete = findViewById(R.id.llDelete);
        mTvDelete = findViewById(R.id.tvDelete);

        mLlInfo.setVisibility(View.VISIBLE);
        mLlDelete.setVisibility(View.VISIBLE);

        mLlItems = findViewById(R.id.LlItems);
        mBtnDone = findViewById(R.id.btnDone);
        mBtnMore = findViewById(R.id.btnMore);
        mBtnDelete = findViewById(R.id.btnDelete);

        mBtnDelete.setVisibility(View.GONE);
        mBtnDone.setVisibility(View.VISIBLE);
        mBtnMore.setVisibility(View.VISIBLE);
        mLlBack.setOnClickListener(this);
        mLlInfo.setOnClickListener(this);
        mLlDelete.setOnClickListener(this);

        mBtnDelete.setOnClickListener(this);
        mBtnDone.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        controlInfoVisibility();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // The back label reads txtBack outside delete mode and cancel inside it. A match means
        // leave the screen; anything else means only leave delete mode.
        if (mTvBack.getText().toString().equalsIgnoreCase(getResources().getString(R.string.txtBack))) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("list_scanned_products", mScannedItems);
            // The caller gets the list with any quantity edits, under result code 51.
            setResult(51, intent);
            finish();
        } else {
            hideDeleteMode();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                exit();
                break;

            // Adding more items leaves the screen the same way back does, with result 51 and the
            // current list.
            case R.id.btnMore:

                exit();
                break;
            case R.id.btnDelete: {

                // Nothing is removed until OK is tapped. Cancel only closes the dialog, so
                // checkboxes and delete mode stay as they were.
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.deleteProduct))
                        .setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeSelectedItems();
                            }
                        }).setNegativeButton(getResources().getString(R.string.cancel), null).show();
            }
            break;
            case R.id.btnDone: {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("list_scanned_products", mScannedItems);
                // Unlike back, Done returns RESULT_OK, so the caller can tell finishing apart from
                // going back for more.
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
            case R.id.llInfo: {
                Intent intent = new Intent(this, OCRContextInfoActivity.class);
                intent.putExtra("from", getClass().getName());
                startActivity(intent);
            }
            break;
            case R.id.llDelete:
                // Tapping the header delete icon toggles delete mode. While in it, tapping back
                // also leaves it, through exit().
                if (isInDeleteMode) {
                    hideDeleteMode();
                } else {
                    showDeleteMode();
                }
                break;


        }
    }

    private void removeSelectedItems() {
        View view;
        // walk backwards so removing an item keeps the remaining indices aligned with the view tags
        for (int i = mScannedItems.size() - 1; i >= 0; i--) {
            // Each row is looked up by tag i before the list changes. Rows with higher tags are
            // already gone, so the tags still match. Example with items a, b, c and b checked: i=2
            // keeps c, i=1 removes b, i=0 keeps a. The list becomes [a, c].
            view = findViewById(R.id.LlItems);
            view = view.findViewWithTag(i);
            AppCompatCheckBox chkBx = view.findViewById(R.id.chkBxDelete);
            if (chkBx.isChecked()) {
                // Tells the manager to forget the product by its scan code before the item leaves
                // the local list.
                mScanPlusManagerProtocol.deletePrdoctFromUsageIfExist(mScannedItems.get(i).getScanCode());
                mScannedItems.remove(i);
            }
            // Every row is removed, checked or not. loadItems below rebuilds the rows from the
            // trimmed list with fresh tags 0..n-1.
            mLlItems.removeView(view);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list_scanned_products", mScannedItems);
        loadItems(bundle);
        // If the deletion emptied the list, hideDeleteMode ends the screen with result 50.
        hideDeleteMode();
    }

    private void showDeleteMode() {
        // Hides the keyboard first so an open quantity field doesn't stay over the checkbox rows.
        TillRollUtils.hideKeyboard(this);
        isInDeleteMode = true;

        // This label change is what exit() checks to treat back as cancel while in delete mode.
        mTvBack.setText(getResources().getString(R.string.cancel));
        View view;
        for (int i = 0; i < mScannedItems.size(); i++) {

            view = findViewById(R.id.LlItems);
            view = view.findViewWithTag(i);
            view.findViewById(R.id.llQty).setVisibility(View.GONE);

            RelativeLayout rlChkBxMain = view.findViewById(R.id.rlChkBxMain);
            rlChkBxMain.setVisibility(View.VISIBLE);

            final AppCompatCheckBox chkBxDelete = view.findViewById(R.id.chkBxDelete);
            // Tapping anywhere in the checkbox area flips the box. onCheckedChanged then recounts
            // and turns the Delete button on or off.
            rlChkBxMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chkBxDelete.isChecked()) {
                        chkBxDelete.setChecked(false);
                    } else
                        chkBxDelete.setChecked(true);
                }
            });

        }

        String data = mTvDelete.getText().toString();

        int color = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? getResources().getColor(R.color.colorAccent, null) : getResources().getColor(R.color.colorAccent);
        // Redraws the delete icon text in the accent colour to mark delete mode. hideDeleteMode
        // puts back the header icon colour.
        mTvDelete.setText(TillRollUtils.getSpannableString(color, data));

        mBtnDelete.setVisibility(View.VISIBLE);
        // Delete starts disabled because nothing is checked yet. onCheckedChanged enables it once
        // at least one box is ticked.
        mBtnDelete.setEnabled(false);
        mBtnDone.setVisibility(View.GONE);
        mBtnMore.setVisibility(View.GONE);

    }

    private void hideDeleteMode() {
        isInDeleteMode = false;
        mTvBack.setText(getResources().getString(R.string.txtBack));
        String data = mTvDelete.getText().toString();
        int color = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? getResources().getColor(R.color.colorHeaderBarIcons, null) : getResources().getColor(R.color.colorHeaderBarIcons);
        mTvDelete.setText(TillRollUtils.getSpannableString(color, data));

        mBtnDone.setVisibility(View.VISIBLE);
        mBtnMore.setVisibility(View.VISIBLE);
        mBtnDelete.setVisibility(View.GONE);

        View view;
        for (int i = 0; i < mScannedItems.size(); i++) {
            view = findViewById(R.id.LlItems);
            view = view.findViewWithTag(i);
            view.findViewById(R.id.llQty).setVisibility(View.VISIBLE);
            AppCompatCheckBox chkBx = view.findViewById(R.id.chkBxDelete);
            // Unchecking here fires onCheckedChanged for each row, which disables the Delete
            // button again.
            chkBx.setChecked(false);
            RelativeLayout rlChkBxMain = view.findViewById(R.id.rlChkBxMain);
            rlChkBxMain.setVisibility(View.GONE);
        }
        // With no items left there is nothing to show, so the screen closes with result code 50
        // and no data.
        if (mScannedItems.size() == 0) {
            setResult(50);
            finish();
        }

    }

    private void controlInfoVisibility() {

    }

    /**
     * Delegate callbacks that this screen does not act on. All of them are left empty.
     */
    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isFcmUpdateSuccess, String errorMsg) {

    }

    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol scanPlusManagerProtocol, String title, String scanCode, String symbology, String scannedSymbology) {

    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, int surveyCount) {

    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, int errorCode, List<ShopDbData> shopData) {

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
    public void termsCallback(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isTermsAccept, String errorMsg) {

    }

    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManagerProtocol, ShopRunDbData shopRunDbData) {

    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason) {

    }

    /**
     * Bound to one row index. It works by changing the field's text, so the text watcher is what
     * saves the new quantity.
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
            View view = findViewById(R.id.LlItems);
            view = view.findViewWithTag(position);
            EditTextArialRegular edtQty = view.findViewById(R.id.edtQty);
            if (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no"))
                edtQty.setInputType(InputType.TYPE_CLASS_NUMBER);
            // An empty field counts as 0. Plus then gives 1, while minus leaves it at 0, because 0
            // is not above MIN_QTY.
            int qty = edtQty.getText().toString().equalsIgnoreCase("") ? 0 : Integer.parseInt(edtQty.getText().toString());
            // The bounds are checked before the step. Plus on 100 stays 100, and minus on 1 stays
            // 1.
            if (isPlus && qty < MAX_QTY)
                qty += 1;
            else if (!isPlus && qty > MIN_QTY)
                qty -= 1;
            edtQty.setText(String.valueOf(qty));
        }
    }

    /**
     * Saves each edit of one row's field into the matching list item, holding the value to 1..100.
     */
    class TextChangedListener implements TextWatcher {
        private int mPosition;

        public TextChangedListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            View view = findViewById(R.id.LlItems);
            view = view.findViewWithTag(mPosition);
            EditTextArialRegular edtQty = view.findViewById(R.id.edtQty);
            if (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no"))
                edtQty.setInputType(InputType.TYPE_CLASS_NUMBER);
            // An empty field saves quantity 1 while the text stays blank. This happens, for
            // example, right after the focus listener clears the field.
            int qty = 1;
            if (!s.toString().equalsIgnoreCase("")) {
                try {
                    qty = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    // No whole number an int holds (a decimal point, a pasted long number): the
                    // field gets the item's quantity back.
                    edtQty.setText(String.valueOf(mScannedItems.get(mPosition).getQuantity()));
                    return;
                }
                // Out-of-range input is corrected on screen. For example, typing 150 shows and
                // saves 100, and 0 becomes 1. The setText call runs this watcher again with the
                // corrected text before this call finishes.
                if (qty > MAX_QTY || qty == 0) {
                    qty = qty == 0 ? 1 : MAX_QTY;
                    edtQty.setText(String.valueOf(qty));
                }
            }
            //set cursur at the end of text-view
            edtQty.setSelection(edtQty.getText().length());
            // Saves the quantity in the list item itself, so back and Done both return the edited
            // value.
            mScannedItems.get(mPosition).setQuantity(qty);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Clears the field that gains focus so a new number can be typed. Any other row left blank is
     * filled with MIN_QTY.
     */
    class FocusChangeListener implements View.OnFocusChangeListener {
        private int mPosition;

        public FocusChangeListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            for (int i = 0; i < mScannedItems.size(); i++) {
                View view = findViewById(R.id.LlItems);
                view = view.findViewWithTag(i);
                EditTextArialRegular edtQty = view.findViewById(R.id.edtQty);
                if (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no"))
                    edtQty.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Example: row 0 is cleared and then row 1 takes focus. Row 1's listener puts "1"
                // back into row 0, and the text watcher saves quantity 1.
                if (i != mPosition) {
                    if (edtQty.getText().toString().equalsIgnoreCase(""))
                        edtQty.setText(String.valueOf(MIN_QTY));
                    continue;
                } else {
                    if (hasFocus) {
                        // Clearing fires the text watcher, which saves quantity 1 until a number
                        // is typed.
                        edtQty.setText("");
                    }
                }
            }
        }

    }

    /**
     * Every checkbox in every row reports here. The total is recounted from all rows each time, so
     * the result does not depend on which box changed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        View view;
        int selectedItems = 0;
        for (int i = 0; i < mScannedItems.size(); i++) {
            view = findViewById(R.id.LlItems);
            view = view.findViewWithTag(i);
            AppCompatCheckBox chkBx = view.findViewById(R.id.chkBxDelete);
            if (chkBx.isChecked())
                selectedItems++;
        }
        // The Delete button is enabled only while at least one row is checked.
        if (selectedItems == 0) {
            mBtnDelete.setEnabled(false);
        } else
            mBtnDelete.setEnabled(true);
    }
}
