/*
 * Lets the user type a total price as digits, shows it with a comma decimal separator and the
 * currency string, and returns it to the starting activity under the extra sel_price. An incoming
 * sel_price extra pre-fills the field. A text watcher re-parses each edit into the display view
 * mTvPrice, which both the Done key and the confirm button read back. When the
 * decimalPlaceSupported resource is anything but no, typed digits count as cents and the result is
 * scaled to two decimals; with no, the field takes whole numbers only. A zero price is refused
 * with a toast, and the back view leaves without setting a result.
 */
package com.mirinix.tillroll2.Purchase;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.Fonts.ButtonArialBold;
import com.mirinix.tillroll2.Fonts.EditTextArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.Logger;
import com.mirinix.tillroll2.Utils.TillRollUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class OCREnterTotalPriceActivity extends BaseActivity implements View.OnClickListener {

    private TextViewArialRegular mTvPrice;
    private ButtonArialBold mBtnGesamtBetragPrice;
    private LinearLayout mLlBack,mLlInfo;
    /**
     * Holds the sel_price extra from the starting intent, or null when there are no extras, in
     * which case setPriceValue shows the hint.
     */
    private String mTotalPrice ;
    private EditTextArialRegular mEdtGesamtBetragPrice;
    private TextViewInsightLight mTvTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The outer check already requires API 27, so descendants are excluded from autofill only
        // on API 27 and above; below that, autofill keeps its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }

        if(getIntent().getExtras() != null){
            mTotalPrice = getIntent().getExtras().getString("sel_price");
        }

        setContentView(R.layout.activity_price);
        // Views must be found before listeners are attached, and listeners are attached before
        // setPriceValue, so its setText on the field fires the text watcher.
        initView();
        setListeners();


        mTvTitle.setText(getResources().getString(R.string.titleGesamtbetrag));
        setPriceValue(mTotalPrice);

        mEdtGesamtBetragPrice.requestFocus();


    }



    private void setPriceValue(String selectedPrice){
        if(selectedPrice != null){
            // new BigDecimal throws NumberFormatException if the extra is not a plain decimal
            // number.
            BigDecimal priceForShopRun = new BigDecimal(selectedPrice);
            // Set two digits after decimal point
            if(!getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
                priceForShopRun = priceForShopRun.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
           String enteredPriceText = priceForShopRun.toString().replace(".", ",") +" "+ getString(R.string.Currency) ;
            mTvPrice.setText(enteredPriceText);

            // The dot is dropped so the field holds cents: in two-decimal mode 3.5 becomes 3.50,
            // the field gets 350 with the cursor at the end, and the watcher turns 350 back into
            // 3,50 plus the currency.
            String enterdAmount = String.valueOf(priceForShopRun).replace(".", "");
            mEdtGesamtBetragPrice.setText(enterdAmount);
            mEdtGesamtBetragPrice.setSelection(enterdAmount.length());
        }else {
            // The grey hint is later detected by comparing the view text with the hint string, so
            // every check must use the same resource.
            mTvPrice.setText(TillRollUtils.getSpannableString(Color.GRAY, getResources().getString(R.string.editTextPriceHint)));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setListeners(){
        mLlBack.setOnClickListener(this);
        mBtnGesamtBetragPrice.setOnClickListener(this);
        mLlInfo.setOnClickListener(this);

        mEdtGesamtBetragPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||(actionId == EditorInfo.IME_ACTION_DONE)) {

                    // Skips reformatting when the view is empty or shows the hint;
                    // setPriceForShopRun then shows the invalid-price toast.
                    if (mTvPrice.getText().toString().trim().length() > 0 && !mTvPrice.getText().toString().equalsIgnoreCase(getResources().getString(R.string.editTextPriceHint))) {

                        mTvPrice.setText(mTvPrice.getText().toString().trim().replace(".", ","));
                        // Strips the currency so the number can be parsed, then re-adds it only if
                        // the display had lost it.
                        String selectedPrice = mTvPrice.getText().toString().trim().replace(",", ".").replace(getString(R.string.Currency), "").trim();
                        // Set two digits after decimal point
                        BigDecimal priceForShopRun = new BigDecimal(selectedPrice);
                        if(!getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
                            priceForShopRun = priceForShopRun.setScale(2, BigDecimal.ROUND_HALF_UP);
                        }
                        if (!mTvPrice.getText().toString().trim().contains(getString(R.string.Currency))){
                            String enteredPriceText = priceForShopRun.toString().replace(".", ",") +" "+ getString(R.string.Currency) ;
                            mTvPrice.setText(enteredPriceText);

                        }
                    }

                    setPriceForShopRun();


                }
                // Returning false lets the keyboard run its own default handling for the action as
                // well.
                return false;
            }
        });


        mEdtGesamtBetragPrice.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                // Clearing the field puts the grey hint back, so confirming then shows the
                // invalid-price toast.
                if (s.toString().equalsIgnoreCase(""))
                {
                    mTvPrice.setText(TillRollUtils.getSpannableString(Color.GRAY, getResources().getString(R.string.editTextPriceHint)));

                }else{

                    String userInput = s.toString().replace(",", ".");

                    BigDecimal priceForShopRun = new BigDecimal(userInput);
                    // Two-decimal mode reads the digits as cents: typing 1234 gives 12.34 and
                    // shows 12,34 plus the currency; with decimals off, 12 shows as 12 plus the
                    // currency.
                    if(!getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
                        priceForShopRun = priceForShopRun.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                    }
                   String enteredPriceText = String.valueOf(priceForShopRun).replace(".", ",") +" "+ getString(R.string.Currency) ;
                    mTvPrice.setText(enteredPriceText);

                }


            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {


            }
        });

    }

    private void initView(){

        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mTvPrice = findViewById(R.id.tvPrice);
        mLlBack = findViewById(R.id.llBack);
        mEdtGesamtBetragPrice = findViewById(R.id.editTxtGesamtbetragPrice);
        mBtnGesamtBetragPrice= findViewById(R.id.btn_GesamtbetragPrice);
        mLlInfo = findViewById(R.id.llInfo);

        mLlInfo.setVisibility(View.VISIBLE);

        // Any value other than no, in any letter case, keeps the layout's input type and turns on
        // two-decimal mode throughout this class.
        if(getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
            mEdtGesamtBetragPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public void onClick(View v) {

        // Every click not matched below, which here is the back view, goes back without setResult,
        // so the caller gets RESULT_CANCELED.
        switch (v.getId()) {

            case R.id.btn_GesamtbetragPrice:
                setPriceForShopRun();
                break;

            case R.id.llInfo:
                Intent intent = new Intent(this,OCRContextInfoActivity.class);
                // Passes this class's name to the info screen as the from extra.
                intent.putExtra("from",
                        this.getClass().getName());
                startActivity(intent);
                break;

            default:
                super.onBackPressed();
                break;
        }

    }

    private void setPriceForShopRun(){

        if (!mTvPrice.getText().toString().trim().isEmpty() && !mTvPrice.getText().toString().equalsIgnoreCase(getResources().getString(R.string.editTextPriceHint))) {

            // Turns a display such as 12,34 plus currency into 12.34 plus currency; the currency
            // is removed in returnValueToCallingActivity.
            String selectedPrice = mTvPrice.getText().toString().replace(",", ".").trim();
            returnValueToCallingActivity(selectedPrice);

        }else {
            TillRollUtils.showToast(getResources().getString(R.string.errorInvalidPrice),this);
        }

    }

    private void returnValueToCallingActivity(String selectedPrice){

        if (mTvPrice.getText().toString().trim().length() > 0 && !mTvPrice.getText().toString().trim().contains(getString(R.string.Currency))) {
            mTvPrice.setText(mTvPrice.getText().toString().trim().replace(".", ",")+ " "+getString(R.string.Currency));
        }
        selectedPrice = selectedPrice.replace(getString(R.string.Currency), "");
        String zeroPrice = selectedPrice.trim().replace(",", ".");
        // Check if its zero
        if(!zeroPrice.equalsIgnoreCase(".")) {
            BigDecimal bdZero = new BigDecimal(zeroPrice);
            // compareTo ignores scale, so 0, 0.0 and 0.00 are all refused.
            if (bdZero.compareTo(BigDecimal.ZERO) != 0) {
                Intent data = new Intent();
                if (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {
                    // With decimals off, the parsed whole number is returned as it stands, e.g.
                    // 12.
                    data.putExtra("sel_price", String.valueOf(new BigDecimal(selectedPrice.trim())));
                } else {
                    // Set two digits after decimal point
                    BigDecimal priceForShopRun = new BigDecimal(selectedPrice.trim());
                    // Two-decimal mode always returns two places, e.g. 12.3 becomes 12.30.
                    priceForShopRun = priceForShopRun.setScale(2, RoundingMode.HALF_UP);
                    data.putExtra("sel_price", String.valueOf(priceForShopRun));
                }
                Logger.printLog("sel_price", selectedPrice);
                setResult(RESULT_OK, data);
                finish();
            } else {
                TillRollUtils.showToast(getResources().getString(R.string.errorInvalidPrice), this);
            }
        }else{
            TillRollUtils.showToast(getResources().getString(R.string.errorInvalidPrice), this);
        }

    }

}
