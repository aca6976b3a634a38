package com.mirinix.tillroll2.PurchaseDetail.Receipt;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.Fonts.ButtonArialBold;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.Logger;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.ReceiptDbData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Photographs receipts with the back camera. Each photo is added to the receipts passed in
 * "list_scanned_receipts" and shown in OCRPreviewReceiptActivity. The caller gets the whole list
 * back with RESULT_OK, 50 when no receipt is left, or RESULT_CANCELED when nothing changed.
 */
public class OCRReceiptCaptureActivity extends BaseActivity implements View.OnClickListener, Camera.PictureCallback {
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 10;
    private static final int REQ_CODE_PREVIEW = 1;

    private TextViewInsightLight mTvTitle;
    private LinearLayout mLlBack;
    private LinearLayout mLlInfo;
    private ButtonArialBold mBtnCapture;
    private OCRCameraPreview mCameraPreview;
    private ProgressDialog mProgressDialog;

    private Camera mCamera;
    /**
     * Degrees the camera image is turned against the screen. The photos are turned upright by it
     * before they are written.
     */
    private int mCameraOrientation = 0;
    private boolean mPermissionGranted = false;
    /**
     * True once a photo was taken or the preview deleted one, so the caller must take the list.
     */
    private boolean mReceiptsChanged = false;
    private ArrayList<ReceiptDbData> mListReceipts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_capture);
        initViews();
        // Only photographed receipts are kept. A QR receipt, or a row without an image file, is
        // replaced when the caller takes the new list.
        ArrayList<ReceiptDbData> receipts = getIntent().getParcelableArrayListExtra("list_scanned_receipts");
        if (receipts != null) {
            for (ReceiptDbData receipt : receipts) {
                if (receipt.getImageUuid() != null && !receipt.getImageUuid().equals("")
                        && (receipt.getReceiptQRCode() == null || receipt.getReceiptQRCode().equals(""))) {
                    mListReceipts.add(receipt);
                }
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            mPermissionGranted = true;
        }
    }

    private void initViews() {
        mTvTitle = findViewById(R.id.tvHeaderTitle);
        mTvTitle.setText(getResources().getString(R.string.titleCaptureReceipt));
        mLlBack = findViewById(R.id.llBack);
        mLlInfo = findViewById(R.id.llInfo);
        mLlInfo.setVisibility(View.VISIBLE);
        mBtnCapture = findViewById(R.id.btnCapture);
        mCameraPreview = findViewById(R.id.cameraPreview);

        mLlBack.setOnClickListener(this);
        mLlInfo.setOnClickListener(this);
        mBtnCapture.setOnClickListener(this);
    }

    /**
     * The camera is held only while the screen is in front, so the preview screen and other apps
     * can use it meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mPermissionGranted) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            // The camera is in use by another app; the shutter does nothing until it is free.
            Logger.printLog("ReceiptCapture", "camera not available: " + e.getMessage());
        }
        if (mCamera != null) {
            mCameraOrientation = getCameraOrientation();
            mCamera.setDisplayOrientation(mCameraOrientation);
            mCameraPreview.setCamera(mCamera);
        }
    }

    /**
     * Orientation of the back camera, which Camera.open() opens, against the screen's rotation.
     */
    private int getCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
                return (info.orientation - degrees + 360) % 360;
            }
        }
        return 0;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCameraPreview.setCamera(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                exit();
                break;

            case R.id.llInfo:
                Intent intent = new Intent(this, OCRContextInfoActivity.class);
                intent.putExtra("from", OCRReceiptCaptureActivity.class.getName());
                startActivity(intent);
                break;

            case R.id.btnCapture:
                if (mCamera != null) {
                    // Disabled until the photo is saved, so one tap takes one photo.
                    mBtnCapture.setEnabled(false);
                    mCamera.takePicture(null, null, this);
                }
                break;
        }
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        new AsyncTask<Void, Void, ReceiptDbData>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog = new ProgressDialog(OCRReceiptCaptureActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getResources().getString(R.string.loading));
                mProgressDialog.show();
            }

            @Override
            protected ReceiptDbData doInBackground(Void... params) {
                return saveReceipt(data);
            }

            @Override
            protected void onPostExecute(ReceiptDbData receipt) {
                super.onPostExecute(receipt);
                if (!isFinishing()) {
                    mProgressDialog.dismiss();
                    mListReceipts.add(receipt);
                    mReceiptsChanged = true;
                    mBtnCapture.setEnabled(true);
                    openPreview();
                }
            }
        }.execute();
    }

    /**
     * Writes the photo where the rest of the flow reads it: the full-size JPEG in the external
     * Pictures directory, which the library uploads under fullSizeImagePath, and a compressed copy
     * in the files directory, which the caller stores in the receipt's data. Both files take the
     * image uuid as name, since the shop run names a receipt without a threshold image by its
     * image uuid. Until the caller takes the list, the Hub deletes the file at its next start.
     */
    private ReceiptDbData saveReceipt(byte[] data) {
        String imageUuid = UUID.randomUUID().toString() + ".jpg";

        byte[] fullSize = data;
        if (mCameraOrientation != 0) {
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (picture != null) {
                fullSize = toJpeg(rotate(picture), 100);
            }
        }
        writeFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageUuid), fullSize);

        Bitmap compressed = TillRollUtils.decodeSampledBitmapFromByteArray(data);
        if (compressed != null) {
            writeFile(new File(getFilesDir(), imageUuid), toJpeg(rotate(compressed), 50));
        }

        String fullPaths = TillRollPreferences.getTempFullSizeImages(this);
        TillRollPreferences.saveTempFullImagePaths(this, fullPaths.equals("") ? imageUuid : fullPaths + "," + imageUuid);
        String compressedPaths = TillRollPreferences.getTempCompressedSizeImages(this);
        TillRollPreferences.saveTempCompressedImagePaths(this, compressedPaths.equals("") ? imageUuid : compressedPaths + "," + imageUuid);

        ReceiptDbData receipt = new ReceiptDbData();
        receipt.setCreatedAt(TillRollUtils.getStandardDate());
        receipt.setImageUuid(imageUuid);
        receipt.setFullSizeImagePath(imageUuid);
        // "1": taken by the user, not cancelled.
        receipt.setForced("1");
        receipt.setData("");
        return receipt;
    }

    private Bitmap rotate(Bitmap bitmap) {
        if (mCameraOrientation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mCameraOrientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }

    private void writeFile(File file, byte[] bytes) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openPreview() {
        Intent intent = new Intent(this, OCRPreviewReceiptActivity.class);
        intent.putParcelableArrayListExtra("list_scanned_receipts", mListReceipts);
        startActivityForResult(intent, REQ_CODE_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                // More, or back after a delete: capturing goes on with the preview's list.
                mListReceipts = data.getParcelableArrayListExtra("list_scanned_receipts");
            } else if (resultCode == 51) {
                // Done
                mListReceipts = data.getParcelableArrayListExtra("list_scanned_receipts");
                finishWithReceipts();
            } else if (resultCode == 50) {
                // Every receipt and its files were deleted; a new photo may still be taken.
                mListReceipts.clear();
            }
        }
    }

    private void exit() {
        if (mReceiptsChanged) {
            finishWithReceipts();
        } else {
            finish();
        }
    }

    /**
     * The caller replaces the run's receipts with this list, so the photos are no longer
     * temporary. An empty list is reported as 50, which makes the caller clear its receipts.
     */
    private void finishWithReceipts() {
        TillRollPreferences.saveTempCompressedImagePaths(this, "");
        TillRollPreferences.saveTempFullImagePaths(this, "");
        if (mListReceipts.isEmpty()) {
            setResult(50);
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("list_scanned_receipts", mListReceipts);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = true;
                openCamera();
            } else {
                // Without the camera there is nothing to do here, so OK closes the screen.
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.errorCameraPermission))
                        .setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                exit();
                            }
                        })
                        .show();
            }
        }
    }
}
