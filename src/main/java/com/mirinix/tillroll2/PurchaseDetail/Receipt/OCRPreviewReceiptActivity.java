/*
 * Shows the scanned receipts handed in under the extra "list_scanned_receipts" as images in a
 * ViewPager, and lets the user page through them, delete one, or return. The images are decoded on
 * a background AsyncTask behind a non-cancelable progress dialog, then handed to the pager
 * adapter. mListReceipts and mReceiptsBitmaps stay index-aligned, and mCurrentReceipt is the
 * 1-based position shared by the arrow buttons, the page listener and deleteReceipt. The activity
 * finishes with RESULT_OK and the list (more, or back after a deletion), with 51 and the list
 * (done), or with 50 and no data once the last receipt is deleted.
 */
package com.mirinix.tillroll2.PurchaseDetail.Receipt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.Fonts.ButtonArialBold;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewIconFont;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.PurchaseDetail.Receipt.Adaptor.OCRReceiptPagerAdaptor;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.Logger;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.ReceiptDbData;

import java.io.File;
import java.util.ArrayList;

public class OCRPreviewReceiptActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private TextViewInsightLight mTvTitle;
    private LinearLayout mLlBack, mLlDelete;
    private LinearLayout mLlInfo;
    private TextViewArialRegular mTvCurrentReceipt, mTvTotalReceipts;
    private ButtonArialBold mBtnMore, mBtnDone;
    private ViewPager mViewPager;
    private TextViewIconFont mTvPrevious, mTvNext;

    /**
     * The i-th bitmap is the image of the i-th receipt; deleteReceipt removes both at the same
     * index to keep them aligned.
     */
    private ArrayList<ReceiptDbData> mListReceipts = new ArrayList<>();
    /**
     * Once any receipt is deleted, exit returns the shortened list instead of no result.
     */
    private boolean mReceiptsDeleted = false;
    private ProgressDialog mProgressDialog;
    private ArrayList<Bitmap> mReceiptsBitmaps = new ArrayList<>();
    /**
     * 1-based, so the pager item is always mCurrentReceipt - 1; the third receipt gives 3 here and
     * item 2 in the pager.
     */
    private int mCurrentReceipt = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Zero resources turn off the opening animation.
        overridePendingTransition(0,0);
        setContentView(R.layout.activity_preview_receipt);
        initViews();
        // Without extras nothing is loaded and the pager never gets an adapter.
        if (getIntent().getExtras() != null) {
            displayReceipts(getIntent().getExtras());
        }
    }

    @Override
    public void onBackPressed(){
        exit();

    }

    /**
     * The dialog is shown in onPreExecute on the UI thread, the lists are filled in
     * doInBackground, and the counters and adapter are set in onPostExecute once loading is done.
     */
    private void displayReceipts(final Bundle extras) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog = new ProgressDialog(OCRPreviewReceiptActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getResources().getString(R.string.loading));
                mProgressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                loadBitmaps(extras);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // An activity already finishing gets no UI updates; onDestroy dismisses the dialog
                // in that case.
                if(!isFinishing()) {
                    mProgressDialog.dismiss();
                    mTvTotalReceipts.setText(String.valueOf(mListReceipts.size()));
                    mTvCurrentReceipt.setText(String.valueOf(mCurrentReceipt));
                    mViewPager.setAdapter(new OCRReceiptPagerAdaptor(OCRPreviewReceiptActivity.this, mReceiptsBitmaps));
                    // Moving the pager fires onPageSelected, which sets the counter to the same
                    // value again.
                    mViewPager.setCurrentItem(mCurrentReceipt - 1);
                }
            }
        }.execute();
    }

    /**
     * Runs on the background thread and writes fields that onPostExecute reads afterwards.
     */
    private void loadBitmaps(Bundle extras) {
        mListReceipts = extras.getParcelableArrayList("list_scanned_receipts");
        // A missing list counts as an empty one. With an empty list no bitmap is loaded and the
        // counter stays at 1.
        if (mListReceipts == null) {
            mListReceipts = new ArrayList<>();
        }
        if (mListReceipts != null && mListReceipts.size()!=0) {
            // Viewing starts at the last receipt: with 4 receipts the counter shows 4 and the
            // pager opens item 3.
            mCurrentReceipt = mListReceipts.size();
            for (ReceiptDbData dbData : mListReceipts) {
                Bitmap bitmap;
                // The image is looked for first in the external Pictures directory, then in the
                // internal files directory.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), dbData.getImageUuid());
                if(!file.exists()){
                    Logger.printLog("PreviewReceipt","Finding file from FilesDir");
                    file = new File(getApplicationContext().getFilesDir(),dbData.getImageUuid());
                }

                if(file.exists()) {
                    bitmap = TillRollUtils.decodeSampledBitmapFromFile(file);
                } else{
                    //create a dummy bitmap with 1x1 resolution.
                    Logger.printLog("PreviewReceipt","creating dummy bitmap");
                    // A placeholder is still added so bitmap indices keep matching receipt
                    // indices.
                    bitmap = Bitmap.createBitmap(1,1, Bitmap.Config.RGB_565);
                }

                mReceiptsBitmaps.add(bitmap);
            }
        }
    }

    private void initViews() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mTvTitle.setText(getResources().getString(R.string.titleCaptureReceipt));
        mLlBack = findViewById(R.id.llBack);
        mLlDelete = findViewById(R.id.llDelete);
        mLlInfo = findViewById(R.id.llInfo);
        mLlInfo.setVisibility(View.VISIBLE);
        mLlDelete.setVisibility(View.VISIBLE);
        mTvCurrentReceipt = findViewById(R.id.tvCurrentReceipt);
        mTvTotalReceipts = findViewById(R.id.tvTotalReceipts);
        mBtnMore = findViewById(R.id.btnMore);
        mBtnDone = findViewById(R.id.btnDone);
        mViewPager = findViewById(R.id.viewPager);
        mTvPrevious = findViewById(R.id.tvPrevious);
        mTvNext = findViewById(R.id.tvNext);

        mLlBack.setOnClickListener(this);
        mLlDelete.setOnClickListener(this);
        mLlInfo.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);
        mBtnDone.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);
        mTvPrevious.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                exit();
                break;

            case R.id.llDelete:
                // Deletion happens only after the user confirms; cancel closes the dialog and does
                // nothing.
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.deletePhoto))
                        .setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteReceipt();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null).show();
                break;

            case R.id.llInfo:
                Intent intent = new Intent(this, OCRContextInfoActivity.class);
                // The "from" extra names the capture activity's class, not this one.
                intent.putExtra("from", OCRReceiptCaptureActivity.class.getName());
                startActivity(intent);
                break;

            case R.id.btnMore:
                Intent overviewIntent = new Intent();
                // The list is returned as it stands, including any deletions made here.
                overviewIntent.putParcelableArrayListExtra("list_scanned_receipts", mListReceipts);
                setResult(Activity.RESULT_OK, overviewIntent);
                finish();
                break;

            case R.id.btnDone:
                Intent doneIntent = new Intent();
                doneIntent.putParcelableArrayListExtra("list_scanned_receipts", mListReceipts);
                // A custom result code, so the receiving activity can tell Done apart from More,
                // which uses RESULT_OK.
                setResult(51, doneIntent);
                finish();
                break;

            case R.id.tvPrevious:
                // Previous stops at 1 and Next stops at the list size, so the 1-based counter
                // never leaves the list.
                if (mCurrentReceipt > 1) {
                    mCurrentReceipt = mCurrentReceipt - 1;
                    mViewPager.setCurrentItem(mCurrentReceipt - 1);
                    mTvCurrentReceipt.setText(String.valueOf(mCurrentReceipt));
                }
                break;

            case R.id.tvNext:
                if (mCurrentReceipt < mListReceipts.size()) {
                    mCurrentReceipt = mCurrentReceipt + 1;
                    mViewPager.setCurrentItem(mCurrentReceipt - 1);
                    mTvCurrentReceipt.setText(String.valueOf(mCurrentReceipt));
                }
                break;
        }
    }

    /**
     * With no deletion no result is set, so the caller gets the default RESULT_CANCELED.
     */
    private void exit(){
        if(mReceiptsDeleted){
            Intent finalDeleteIntent = new Intent();
            finalDeleteIntent.putParcelableArrayListExtra("list_scanned_receipts",mListReceipts);
            setResult(Activity.RESULT_OK,finalDeleteIntent);
        }
        finish();
    }

    private void deleteReceipt() {
        // With no receipt shown there is nothing to delete.
        if (mListReceipts.isEmpty()) {
            return;
        }
        // Up to four files are removed for the current receipt: its image and, when named, its
        // full-size and threshold images in external Pictures, then its copy in internal files.
        mReceiptsDeleted = true;
        //first delete actual data file from the external storage
        File dataFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),mListReceipts.get(mCurrentReceipt-1).getImageUuid());
        if(dataFile.exists()){
            Logger.printLog("PreviewReceipt","deleting file from external storage");
            dataFile.delete();
        }

        //delete the full size if available
        if(mListReceipts.get(mCurrentReceipt-1).getFullSizeImagePath()!=null){
            // The full-size path is resolved inside the external Pictures directory, like the
            // other images.
            dataFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),mListReceipts.get(mCurrentReceipt-1).getFullSizeImagePath());
            if(dataFile.exists()){
                Logger.printLog("PreviewReceipt","deleting full size image from storage");
                dataFile.delete();
            }
        }

        //also delete the threshold image if available
        if(mListReceipts.get(mCurrentReceipt-1).getThresholdUuid()!=null && !mListReceipts.get(mCurrentReceipt-1).getThresholdUuid().equalsIgnoreCase("")){
            // The threshold image is touched only when its id is non-null and not empty.
            dataFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),mListReceipts.get(mCurrentReceipt-1).getThresholdUuid());
            if(dataFile.exists()){
                Logger.printLog("PreviewReceipt","deleting threshold file");
                dataFile.delete();
            }
        }

        //delete the copy in the internal files dir
        dataFile = new File(getApplicationContext().getFilesDir(), mListReceipts.get(mCurrentReceipt - 1).getImageUuid());
        if (dataFile.exists()) {
            Logger.printLog("PreviewReceipt", "delete file from the file storage");
            dataFile.delete();
        }

        //from list remove current item
        if(mListReceipts.size()>1) {
            // The counter moves back one unless already at 1. Example: with 3 receipts at position
            // 2, the counter becomes 1; at position 1 it stays 1 and shows the former second
            // receipt.
            mListReceipts.remove(mCurrentReceipt - 1);
            mReceiptsBitmaps.remove(mCurrentReceipt - 1);
            //and notify viewpager
            if (mCurrentReceipt != 1)
                mCurrentReceipt = mCurrentReceipt - 1;

            mTvTotalReceipts.setText(String.valueOf(mListReceipts.size()));
            mTvCurrentReceipt.setText(String.valueOf(mCurrentReceipt));
            // A new adapter is set because the bitmap list it shows has changed size.
            mViewPager.setAdapter(new OCRReceiptPagerAdaptor(this, mReceiptsBitmaps));
            mViewPager.setCurrentItem(mCurrentReceipt - 1);
        }else{
            //finish with result activity result
            setResult(50);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // A screen destroyed while loading, e.g. turned, takes its loading dialog with it.
        if (mProgressDialog != null) {
            // Dismissing here keeps the dialog from outliving its window.
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Swipes update the same 1-based counter that the arrow buttons use.
        mCurrentReceipt = i+1;
        mTvCurrentReceipt.setText(String.valueOf(i+1));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
