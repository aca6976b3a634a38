/*
 * Lets the user attach captured receipt images to the currently open shop run, or mark receipts as
 * skipped, and then submit that run. On creation it loads the open shop run and its stored
 * receipts on a background thread and sets the screen from them. The receipt capture screen is
 * started for a result: RESULT_OK replaces the stored receipts, and result code 50 removes them
 * along with their image files. The two flags mHasReceipts and mSkippedReceipts are the shared
 * state that decides whether submit and delete are enabled. Submission runs in the background, and
 * its outcome arrives in shopRunDidSubmit or shopRunDidFail.
 */
package com.mirinix.tillroll2.PurchaseDetail;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.Fonts.ButtonArialBold;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewIconFont;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.Purchase.OCREnterPurchaseActivity;
import com.mirinix.tillroll2.PurchaseDetail.Receipt.OCRReceiptCaptureActivity;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.Logger;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.ReceiptDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Of the manager delegate callbacks, only shopRunDidSubmit and shopRunDidFail carry behaviour; the
 * rest are empty.
 */
public class OCRNoScanPurchaseActivity extends BaseActivity implements View.OnClickListener,
		ScanPlusManagerDelegate {

	private TextViewInsightLight mTvTitle;
	private TextViewArialRegular mTvReceipt;

	private LinearLayout mLlBack, mLlInfo, mLlDelete;

	private RelativeLayout mRlChildReceipt;
	private ImageView mImgVwReceipt;
	private LinearLayout mLlSkipReceipt;
	private View mVwReceiptSeparator;
	private TextViewArialRegular mTvSkipReceipt;

	private ButtonArialBold mBtnSubmitPurchase;
	private TextViewIconFont mTvDelete;

	private ProgressDialog mProgressDialog;

	/**
	 * Every database read, write and submission goes through this handle, which onCreate assigns
	 * before any loading starts.
	 */
	private ScanPlusManagerProtocol mScanPlusManagerProtocol;

	/**
	 * Null until the load task in loadStateOfShopRun finishes, and still null if no shop run is
	 * open, so most paths check it before use.
	 */
	private ShopRunDbData mShopRunDbData;
	/**
	 * The only request code that onActivityResult acts on.
	 */
	private final int REQ_CODE_RECEIPT = 3;

	/**
	 * List of receipt data
	 */
	private ArrayList<ReceiptDbData> mListReceipts = new ArrayList<>();

	/**
	 * is true, if receipts have been scanned
	 */
	private boolean mHasReceipts = false;

	/**
	 * is true, if receipts have been skipped
	 */
	private boolean mSkippedReceipts = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_no_scan_purchase);

		initViews();

		// Must be assigned before loadStateOfShopRun, because that method's background task calls
		// through it straight away.
		mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);

		// check state of open shop run
		loadStateOfShopRun();

	}

	private void initViews() {
		mTvTitle = findViewById(R.id.tvHeaderTitle);
		mTvTitle.setText(getResources().getString(R.string.titleNoScanPurchase));

		mTvReceipt = findViewById(R.id.tvReceipt);

		mLlBack = findViewById(R.id.llBack);

		mLlInfo = findViewById(R.id.llInfo);
		mLlInfo.setVisibility(View.VISIBLE);

		mLlDelete = findViewById(R.id.llDelete);
		// Delete and submit start disabled until the load task has decided whether receipts exist
		// or were skipped.
		mLlDelete.setEnabled(false);

		mRlChildReceipt = findViewById(R.id.rlChildReceipt);
		mImgVwReceipt = findViewById(R.id.imgVwReceipt);

		mLlSkipReceipt = findViewById(R.id.llSkipReceipt);
		mVwReceiptSeparator = findViewById(R.id.vwReceiptSeparator);
		mTvSkipReceipt = findViewById(R.id.tvSkipReceipt);

		mBtnSubmitPurchase = findViewById(R.id.btnSubmitPurchase);
		mBtnSubmitPurchase.setEnabled(false);

		mTvDelete = findViewById(R.id.tvDelete);
		mTvDelete.setSelected(false);

		mLlBack.setOnClickListener(this);
		mLlInfo.setOnClickListener(this);
		mRlChildReceipt.setOnClickListener(this);
		mLlSkipReceipt.setOnClickListener(this);
		mBtnSubmitPurchase.setOnClickListener(this);
		mLlDelete.setOnClickListener(this);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack:
			finish();
			break;

		case R.id.llInfo:
			Intent mContextIntent = new Intent(this, OCRContextInfoActivity.class);
			mContextIntent.putExtra("from", getClass().getName());
			startActivity(mContextIntent);
			break;

		case R.id.rlChildReceipt:
			Intent mReceiptIntent = new Intent(this, OCRReceiptCaptureActivity.class);

			// Blanks the data field of every receipt in place before the list is parcelled, so the
			// extra carries the other receipt fields without the data; the in-memory list loses
			// that data too.
			for (int i = 0; i < mListReceipts.size(); i++)
				mListReceipts.get(i).setData("");

			mReceiptIntent.putParcelableArrayListExtra("list_scanned_receipts", mListReceipts);
			startActivityForResult(mReceiptIntent, REQ_CODE_RECEIPT);
			break;

		// The UI is updated first, then the skip flag is persisted by saving the shop run again
		// through createShopRun; with no open shop run, only the UI changes.
		case R.id.llSkipReceipt:
			skipReceipts();
			if (mShopRunDbData != null) {
				mShopRunDbData.setIsReceiptSkipped(1);
				mScanPlusManagerProtocol.createShopRun(mShopRunDbData);
			}
			break;

		case R.id.btnSubmitPurchase:
			submitShopRun();
			break;

		// tvDelete is selected only while receipts exist or were skipped (see
		// controlDeleteButtonState), so in any other state a tap does nothing.
		case R.id.llDelete:
			if (mTvDelete.isSelected())
				deleteSelection();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// case shopRun not available
		if (mShopRunDbData == null) {
			// Any result that arrives with no open shop run, including a cancel, restarts at the
			// enter-purchase screen in a cleared task.
			Intent mIntent = new Intent(this, OCREnterPurchaseActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mIntent);
			finish();
			return;
		}

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_CODE_RECEIPT:
				insertReceipts(data);
				break;

			}
		} else if (resultCode == 50) {
			switch (requestCode) {
			case REQ_CODE_RECEIPT:
				// If receipts were skipped, nothing is deleted and only the button states below
				// are refreshed.
				if (!mSkippedReceipts) {
					// case receipts have been scanned
					if (mShopRunDbData != null) {
						// The shop run's receipt rows are deleted first. Then, for each listed
						// receipt, up to four files are removed: the image and full-size image in
						// external Pictures, the threshold file if its UUID is non-empty, and the
						// internal copy named by the image UUID.
						mScanPlusManagerProtocol.deleteReceiptWithId(mShopRunDbData.getShopRunId());

						for (ReceiptDbData dbData : mListReceipts) {
							File mImageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), dbData.getImageUuid());
							if (mImageFile.exists()) {
								Logger.printLog("NoScanPurchase", "deleting file from external storage");
								mImageFile.delete();
							}
							if (dbData.getFullSizeImagePath() != null) {
								File mFullSizeImageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), dbData.getFullSizeImagePath());
								if (mFullSizeImageFile.exists()) {
									Logger.printLog("NoScanPurchase", "deleting full size image from storage");
									mFullSizeImageFile.delete();
								}
							}
							if (dbData.getThresholdUuid() != null && !dbData.getThresholdUuid().equalsIgnoreCase("")) {
								File mThresholdFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), dbData.getThresholdUuid());
								if (mThresholdFile.exists()) {
									Logger.printLog("NoScanPurchase", "deleting threshold file");
									mThresholdFile.delete();
								}
							}
							File mFile = new File(getApplicationContext().getFilesDir(), dbData.getImageUuid());
							if (mFile.exists()) {
								Logger.printLog("NoScanPurchase", "deleting from file storage");
								mFile.delete();
							}
						}
						clearReceipts();
					}
				}
				break;
			}

			// Runs after a result of 50 whichever branch was taken, so the buttons match the flags
			// that clearReceipts may have reset.
			controlSubmitButtonState();
			controlDeleteButtonState();
		}
	}

	/**
	 * inserting receipts in DB
	 *
	 * @param data receipt data collection
     */
	private void insertReceipts(Intent data) {
		mListReceipts.clear();

		// The list returned by the capture screen replaces the field; clearing first only empties
		// the previous list object.
		mListReceipts = data.getParcelableArrayListExtra("list_scanned_receipts");

		final ArrayList<ReceiptDbData> mReceiptList = new ArrayList<>();

		// deleting receipts, if already present
		mScanPlusManagerProtocol.deleteReceiptWithId(mShopRunDbData.getShopRunId());

		// inserting receipts in DB
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressDialog.setMessage(getResources().getString(R.string.loading));
				mProgressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Each returned receipt is copied into a fresh record tied to the open shop run's
				// id; full-size path, forced and threshold UUID are copied only when non-null, so
				// the new object keeps its own defaults otherwise.
				for (ReceiptDbData data : mListReceipts) {
					ReceiptDbData dbData = new ReceiptDbData();
					dbData.setCreatedAt(data.getCreatedAt());
					dbData.setShopRunId(mShopRunDbData.getShopRunId());
					dbData.setImageUuid(data.getImageUuid());
					if (data.getFullSizeImagePath() != null)
						dbData.setFullSizeImagePath(data.getFullSizeImagePath());
					if (data.getForced() != null)
						dbData.setForced(data.getForced());
					dbData.setFullSizeImageOrientation(data.getFullSizeImageOrientation());
					dbData.setFullSizeImageTransmitted(data.getFullSizeImageTransmitted());
					dbData.setThresholdDone(data.getThresholdDone());

					// saving image data in receipt object
					File mReceiptFile = new File(getApplicationContext().getFilesDir(), data.getImageUuid());
					if (mReceiptFile.exists()) {
						Logger.printLog("NoScanPurchase", "saving image data in receipt object");
						dbData.setData(TillRollUtils.formImageString(TillRollUtils.decodeSampledBitmapFromFile(mReceiptFile)));
					} else {
						dbData.setData(data.getData());
					}

					if (data.getThresholdUuid() != null)
						dbData.setThresholdUuid(data.getThresholdUuid());

					mReceiptList.add(dbData);
				}

				// All built receipts are inserted in one call after the loop.
				mScanPlusManagerProtocol.createReceipts(mReceiptList);

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// The UI is left untouched if the activity is already finishing by the time the
				// insert completes.
				if (!isFinishing()) {
					mProgressDialog.dismiss();
					mHasReceipts = true;
					setReceiptsScanned();
					controlSubmitButtonState();
					controlDeleteButtonState();
				}
			}
		}.execute();
	}

	/**
	 * method to skip receipts
	 */
	private void skipReceipts() {
		// Only updates in-memory state and the UI; callers that need the skip stored set it on the
		// shop run themselves.
		mSkippedReceipts = true;
		mTvSkipReceipt.setSelected(true);
		mLlSkipReceipt.setEnabled(false);
		mImgVwReceipt.setImageResource(R.drawable.ticked_green);

		//set to true or false depending upon the receipt scan or skip has been done
		controlSubmitButtonState();

		//set to true or false depending upon the receipt scan or skip has been done
		controlDeleteButtonState();
	}

	/**
	 * method to check if receipt has been scanned or skipped
	 * and after that we need to enable the submit button
	 */
	private void controlSubmitButtonState() {
		// Submit is enabled when either flag is true. For example, a load that finds two stored
		// receipts sets mHasReceipts and enables it; after a confirmed delete both flags are false
		// and it is disabled again.
		if (!mHasReceipts && !mSkippedReceipts) {
			mBtnSubmitPurchase.setEnabled(false);
		} else
			mBtnSubmitPurchase.setEnabled(true);
	}

	/**
	 * method to check if receipt has been scanned or skipped and after that
	 * we need to enable the delete button
	 */
	private void controlDeleteButtonState() {
		// Same condition as submit. Because a skip also enables delete, confirming delete after a
		// skip undoes the skip through clearReceipts.
		if (!mHasReceipts && !mSkippedReceipts) {
			mTvDelete.setSelected(false);
			mLlDelete.setEnabled(false);
		} else {
			mTvDelete.setSelected(true);
			mLlDelete.setEnabled(true);
		}
	}

	/**
	 * method to load state of shoprun and adjust the layout accordingly
	 */
	private void loadStateOfShopRun() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Both fields are assigned on the background thread; with no open shop run,
				// mListReceipts stays the initially empty list.
				mShopRunDbData = mScanPlusManagerProtocol.getOpenShopRun();

				if (mShopRunDbData != null) {
					mListReceipts = mScanPlusManagerProtocol.getReceipts(mShopRunDbData.getShopRunId());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Order matters. If receipts exist and the stored skip flag is 1,
				// setReceiptsScanned first resets the flag to 0 and saves it, so the skip check
				// below then reads 0 and skipReceipts is not applied.
				if (mListReceipts.size() > 0) {
					mHasReceipts = true;
					setReceiptsScanned();
				}
				if (mShopRunDbData != null) {
					if (mShopRunDbData.getIsReceiptSkipped() == 1) {
						skipReceipts();
					}
				}
				controlSubmitButtonState();
				controlDeleteButtonState();
			}
		}.execute();
	}

	/**
	 * resetting layout after conformation of receipt deletion
	 */
	private void resetLayoutStateAfterDelete() {
		// Called only after the rows and files have been deleted in deleteSelection.
		clearReceipts();
		controlSubmitButtonState();
		controlDeleteButtonState();
	}

	/**
	 * Resets both flags and the receipt row to its unscanned look, showing the skip option again,
	 * and persists a skip flag of 0. It does not delete receipt rows or files; callers do that
	 * first.
	 */
	private void clearReceipts() {
		mListReceipts.clear();
		mTvReceipt.setText(getResources().getString(R.string.receiptScan));
		mImgVwReceipt.setImageResource(R.drawable.ticked_grey);
		mLlSkipReceipt.setVisibility(View.VISIBLE);
		mVwReceiptSeparator.setVisibility(View.VISIBLE);
		mLlSkipReceipt.setEnabled(true);
		mTvSkipReceipt.setSelected(false);
		mHasReceipts = false;
		mSkippedReceipts = false;
		if (mShopRunDbData != null) {
			mShopRunDbData.setIsReceiptSkipped(0);
			mScanPlusManagerProtocol.createShopRun(mShopRunDbData);
		}
	}

	/**
	 * Scanned receipts and skipping exclude each other: the skip option is hidden, the in-memory
	 * skip flag is cleared, and the stored shop run is rewritten only when its flag was 1.
	 */
	private void setReceiptsScanned() {
		mImgVwReceipt.setImageResource(R.drawable.ticked_green);
		mLlSkipReceipt.setEnabled(false);
		mTvSkipReceipt.setSelected(false);
		mLlSkipReceipt.setVisibility(View.GONE);
		mVwReceiptSeparator.setVisibility(View.GONE);
		String mText = getResources().getString(R.string.receiptsScanned);
		// Uses the theme-taking getColor overload above API 23 and the older single-argument form
		// otherwise.
		mTvReceipt.setText(TillRollUtils.getSpannableString(Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
				getResources().getColor(R.color.txtBlack, null) : getResources().getColor(R.color.txtBlack), mText));

		mSkippedReceipts = false;
		if (mShopRunDbData != null) {
			if (mShopRunDbData.getIsReceiptSkipped() == 1) {
				mShopRunDbData.setIsReceiptSkipped(0);
				mScanPlusManagerProtocol.createShopRun(mShopRunDbData);
			}
		}
	}

	private void deleteSelection() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.reallyDelete));
		builder.setPositiveButton(getResources().getString(R.string.Ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On OK, the database rows are removed only when a shop run is open, but
						// files are removed for every listed receipt either way; Cancel has no
						// listener and changes nothing.
						if (mShopRunDbData != null)
							mScanPlusManagerProtocol.deleteReceiptWithId(mShopRunDbData.getShopRunId());
						for (ReceiptDbData dbData : mListReceipts) {
							File mImageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), dbData.getImageUuid());
							if (mImageFile.exists()) {
								Logger.printLog("NoScanPurchase", "deleting from external storage");
								mImageFile.delete();
							}
							if (dbData.getFullSizeImagePath() != null) {
								File mFullSizeImageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), dbData.getFullSizeImagePath());
								if (mFullSizeImageFile.exists()) {
									Logger.printLog("NoScanPurchase", "deleting full size image from storage");
									mFullSizeImageFile.delete();
								}
							}
							if (dbData.getThresholdUuid() != null && !dbData.getThresholdUuid().equalsIgnoreCase("")) {
								File mThresholdFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), dbData.getThresholdUuid());
								if (mThresholdFile.exists()) {
									Logger.printLog("NoScanPurchase", "deleting threshold file");
									mThresholdFile.delete();
								}
							}

							File mFile = new File(getApplicationContext().getFilesDir(), dbData.getImageUuid());
							if (mFile.exists()) {
								Logger.printLog("NoScanPurchase", "deleting from file storage");
								mFile.delete();
							}
						}
						resetLayoutStateAfterDelete();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				null);
		builder.show();
	}

	/**
	 * on clicking submit button, the open shop run is saved and submitted
     */
	private void submitShopRun() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressDialog.setMessage(getResources().getString(R.string.submitting));
				mProgressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Stamps createdAt and saves the run before submitting; submitShopRun is still
				// called when no shop run is open.
				if (mShopRunDbData != null) {
					mShopRunDbData.setCreatedAt(TillRollUtils.getStandardDate());
					mScanPlusManagerProtocol.createShopRun(mShopRunDbData);
				}

				mScanPlusManagerProtocol.submitShopRun(mShopRunDbData, true);
				return null;
			}
		}.execute();
	}

	@Override
	public void shopRunDidSubmit(ScanPlusManagerProtocol protocol, ShopRunDbData shopRun) {
		// The callback can arrive after the activity has started finishing, so every UI step is
		// guarded.
		if (!OCRNoScanPurchaseActivity.this.isFinishing()) {

			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// After a successful submit, only the internal-storage copies are deleted here; the
			// files in external Pictures are not touched by this method.
			if (mListReceipts != null && mListReceipts.size() > 0) {
				for (ReceiptDbData receiptDbData : mListReceipts) {
					File mFile = new File(getApplicationContext().getFilesDir(), receiptDbData.getImageUuid());
					if (mFile.exists()) {
						Logger.printLog("NoScanPurchase", "deleting from file storage after shopRun submission");
						mFile.delete();
					}
				}
			}

			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.purchaseSubmitted))
					.setPositiveButton(getResources().getString(R.string.Ok), null).create();
			alertDialog.setCanceledOnTouchOutside(false);
			// Navigation is tied to dismissal, so OK and Back both lead to the enter-purchase
			// screen in a cleared task; touching outside the dialog does not dismiss it.
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Intent mIntent = new Intent(OCRNoScanPurchaseActivity.this, OCREnterPurchaseActivity.class);
					mIntent.putExtra("data_updated", true);
					mIntent.putExtra("from_shoprun_submit", true);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(mIntent);
					finish();
				}
			});
			if (!isFinishing())
				alertDialog.show();
		}
	}

	@Override
	public void shopRunDidFail(ScanPlusManagerProtocol protocol, String errorMessage) {
		if (!OCRNoScanPurchaseActivity.this.isFinishing()) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.errorInternet))
					.setPositiveButton(getResources().getString(R.string.Ok), null).show();
		}
	}

	@Override
	public void managerDidRegisterSucceed(ScanPlusManagerProtocol protocol) {

	}

	@Override
	public void managerDidRegisterFail(ScanPlusManagerProtocol protocol, String errormessage) {

	}

	@Override
	public void householdMembersDidUpdate(ScanPlusManagerProtocol protocol, List<HouseHoldMemberDbData> users) {

	}

	@Override
	public void scannedProductInfo(ScanPlusManagerProtocol protocol, String title, String barcode, String symbology, String scannedSymbology) {

	}

	@Override
	public void shopsDidUpdate(ScanPlusManagerProtocol protocol, int response, List<ShopDbData> shopData) {

	}

	@Override
	public void surveyCountCallBack(ScanPlusManagerProtocol protocol, int count) {

	}

	@Override
	public void fcmUpdateCallBack(ScanPlusManagerProtocol protocol, boolean isFcmUpdateSuccess, String errormessage) {

	}

	@Override
	public void termsCallback(ScanPlusManagerProtocol protocol, boolean isTermsAccept, String errormessage) {

	}
}
