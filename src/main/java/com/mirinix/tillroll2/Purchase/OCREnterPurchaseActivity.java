/*
 * Collects the three parts of a shopping trip (the shopper, the store with its purchase mode, and
 * the total price) into one ShopRunDbData record, then sends the user to the next entry screen.
 * Start-up first checks storage and may wait for a permission answer. It then binds the views and
 * the drawer, gets the ScanPlusManager with this activity as its delegate, and either registers
 * online or loads the stored trip at once. Registration callbacks end in loadStateOfShopRun, which
 * reads the data on a background thread and fills the rows. Picker screens return through
 * onActivityResult, which updates the selection fields and the record and saves it. The selection
 * fields decide whether the next-step and delete buttons are enabled.
 */
package com.mirinix.tillroll2.Purchase;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.DebugApp.OCRDebugActivity;
import com.mirinix.tillroll2.Faq.OCRFaqActivity;
import com.mirinix.tillroll2.Fonts.ButtonArialBold;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewIconFont;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.NavigationDrawer.Interface.NavigationDrawerClickListener;
import com.mirinix.tillroll2.NavigationDrawer.OCRFragmentNavigationDrawer;
import com.mirinix.tillroll2.NonPurchase.OCRNonPurchaseActivity;
import com.mirinix.tillroll2.PastShopRun.OCRPastShopRunActivity;
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.PurchaseDetail.OCREnterPurchaseDetailActivity;
import com.mirinix.tillroll2.PurchaseDetail.OCRNoScanPurchaseActivity;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Settings.OCRSettingsActivity;
import com.mirinix.tillroll2.StaticHtmlContent.OCRHtmlActivity;
import com.mirinix.tillroll2.TermsView.OCRTermsActivity;
import com.mirinix.tillroll2.Utils.Logger;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.OrderTypeDbData;
import com.mirinix.tillrolllib.DataModel.ReceiptDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.DataModel.UrlConfigDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Serves as the click listener for its own views, the listener for drawer items and the delegate
 * for the manager's callbacks, which are the last group of methods below.
 */
public class OCREnterPurchaseActivity extends BaseActivity
		implements View.OnClickListener, NavigationDrawerClickListener, ScanPlusManagerDelegate {

	/**
	 * Tag passed to Logger for every log line written by this screen.
	 */
	private final String TAG = "EnterPurchase";

	/**
	 * Created in initViewsWithAccessData on the main thread; drawer items post their screen
	 * launches through it with a 400 ms delay after closeDrawer is called.
	 */
	private Handler mHandler;
	/**
	 * Set in initViewsWithAccessData and null before that; every data read, write and network call
	 * of this screen goes through it, so none of them may run before that method.
	 */
	private ScanPlusManagerProtocol mScanPlusManagerProtocol;

	private TextViewInsightLight mTvTitle;
	private LinearLayout mLlLeftMenu, mLlInfo, mLlDelete;

	private DrawerLayout mDrawerLayout;
	private OCRFragmentNavigationDrawer mDrawerFragment;

	private RelativeLayout mRlHousehold, mRlStore, mRlAmount;
	private ImageView mImgVwMember, mImgVwStore, mImgVwPrice;
	private TextViewArialRegular mTvKaufer, mTvStore, mTvPrice;
	private ButtonArialBold mBtnNextStep;
	private TextViewIconFont mTvDelete;
	private ScrollView mScrollView;

	/**
	 * Request codes that tell onActivityResult which screen answered: the three pickers, settings
	 * opened from the drawer, and terms opened by didUserAcceptTerms.
	 */
	private final int REQ_STORE_PICKER = 1, REQ_MEMBER_PICKER = 2, REQ_PRICE_PICKER = 3, REQ_SETTINGS = 4,
			REQ_TERMS = 5;
	/**
	 * Filled only when a "surveys" notification opened the screen, from the URL config entry whose
	 * type matches CONFIG_SURVEY.
	 */
	private String mUrlSurvey;
	private final String CONFIG_SURVEY = "Survey Url";
	/**
	 * Request code for the storage permission prompt; onRequestPermissionsResult reacts only to
	 * this code.
	 */
	private final int MY_PERMISSIONS_REQUEST_STORAGE = 291;
	/**
	 * FCM token fetched by getFCMToken; kept here so fcmUpdateCallBack can store it in preferences
	 * once the server has accepted it.
	 */
	String token = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_purchase);

		// getExternalFilesDir(null) returns null when shared storage is not available; only in
		// that case is the write permission checked, otherwise the screen initialises at once.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			int permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// The prompt is asynchronous, so initViewsWithAccessData is deferred to
				// onRequestPermissionsResult; until the answer arrives no views are bound and no
				// manager exists.
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSIONS_REQUEST_STORAGE);
			} else {
				// With permission already granted, the same three notes as after a granted prompt
				// go to debug_file.txt before initialising.
				TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application Initialized");
				if (TillRollUtils.isNetworkAvailable(this)) {
					TillRollUtils.generateNoteOnSD(this, "debug_file.txt",
							"Application has internet connection");
				} else {
					TillRollUtils.generateNoteOnSD(this, "debug_file.txt",
							"Application has no internet connection");
				}
				TillRollUtils.generateNoteOnSD(this, "debug_file.txt",
						"Application has storage permission");
				initViewsWithAccessData();
			}
		} else {
			initViewsWithAccessData();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Only MY_PERMISSIONS_REQUEST_STORAGE is handled; any other request code falls through the
		// switch and nothing happens.
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_STORAGE: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// The granted branch repeats the notes and the initialisation of onCreate's
				// already-granted path.
				TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application Initialized");
				if (TillRollUtils.isNetworkAvailable(this)) {
					TillRollUtils.generateNoteOnSD(this, "debug_file.txt",
							"Application has internet connection");
				} else {
					TillRollUtils.generateNoteOnSD(this, "debug_file.txt",
							"Application has no internet connection");
				}
				TillRollUtils.generateNoteOnSD(this, "debug_file.txt",
						"Application has storage permission");
				initViewsWithAccessData();
			} else {

				// Permission denied: show an error and close the screen.
				TillRollUtils.generateNoteOnSD(this, "debug_file.txt", "Application Initialized");
				if (TillRollUtils.isNetworkAvailable(this)) {
					TillRollUtils.generateNoteOnSD(this, "debug_file.txt",
							"Application has internet connection");
				} else {
					TillRollUtils.generateNoteOnSD(this, "debug_file.txt",
							"Application has no internet connection");
				}
				TillRollUtils.generateNoteOnSD(this, "debug_file.txt",
						"Application has no storage permission");
				// On denial the views are never initialised; the dialog's OK button finishing the
				// activity is the way out of this state.
				new AlertDialog.Builder(this)
						.setMessage(getResources().
								getString(R.string.errorExternalStoragePermission))
						.setPositiveButton(getResources().
								getString(R.string.Ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();

			}
			return;
		}
		}
	}

	/**
	 * Order matters: the handler, views and drawer come first, then the manager, and only then
	 * generateAdId and getFCMToken, which both call the manager. The extras decide whether to
	 * register again or just reload local state.
	 */
	private void initViewsWithAccessData() {

		mHandler = new Handler();
		initViews();
		initDrawerLayout();

		// Passing this as the delegate routes the registration, shop, member, survey-count and FCM
		// callbacks to the methods at the end of this class.
		mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);

		generateAdId();
		getFCMToken();

		if (getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();

			// getBoolean returns false when the key is missing, so a launch without "data_updated"
			// always goes through doRegister.
			boolean isFromTermsScreen = extras.getBoolean("data_updated");
			if (isFromTermsScreen) {
				loadStateOfShopRun();
			} else {
				doRegister();
			}
			if (getIntent().getExtras().getString("notification_type") != null) {
				String notificationType = getIntent().getExtras().getString("notification_type");

				// String switch; any notification type other than the two cases is ignored.
				switch (notificationType) {
					case "surveys":
						// When several entries match CONFIG_SURVEY, the last one wins; when none
						// match, mUrlSurvey stays null and that null is what the web view gets.
						List<UrlConfigDbData> list = mScanPlusManagerProtocol.getUrlConfig();
						for (UrlConfigDbData element : list) {
							if (element.getType().equalsIgnoreCase(CONFIG_SURVEY)) {
								mUrlSurvey = element.getValue();
							}
						}
						mDrawerLayout.closeDrawer(Gravity.START);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								TillRollUtils.startWebViewActivity(OCREnterPurchaseActivity.this, getResources()
										.getString(R.string.Umfragen).toUpperCase(Locale.getDefault()), mUrlSurvey);
								overridePendingTransition(0, 0);
							}
						}, 400);
						break;

					case "link":
						// Opens the "external_url" extra with whatever app handles ACTION_VIEW for
						// that URI.
						Uri uri = Uri.parse(getIntent().getExtras().getString("external_url"));
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
						break;
				}
			}
		} else {
			doRegister();
		}

		// Clean up uuid suffixed files that are never used..
		clearUpUnusedReceipts();

		// if mSurveyCount API not hidden and not null, then only send it along with request..
		if (!mScanPlusManagerProtocol.getSurveyCounterApi().isHidden() &&
				mScanPlusManagerProtocol.getSurveyCounterApi().getValue() != null) {
			getSurveyCountApiFromServer();
		}
	}

	/**
	 * An empty stored token means none has been confirmed yet, because saveFcmToken is called only
	 * in fcmUpdateCallBack. So each start fetches and posts the token again until the server
	 * confirms it once; after that it is only logged.
	 */
	private void getFCMToken() {

		if (TillRollPreferences.getsaveFcmToken(this).equalsIgnoreCase("")) {
			token = FirebaseInstanceId.getInstance().getToken();
			Logger.printLog("FCM TOKEN", token + "");
			sendRegistrationToServer(token);
		} else {
			Logger.printLog("FCM TOKEN", TillRollPreferences.getsaveFcmToken(this) + "");
		}

	}

	/**
	 * Runs only with a network; the request goes on a new thread and the count comes back through
	 * surveyCountCallBack.
	 */
	private void getSurveyCountApiFromServer() {

		if (TillRollUtils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mScanPlusManagerProtocol
							.getSurveyCount(mScanPlusManagerProtocol.getSurveyCounterApi().getValue());
				}
			}).start();
		}
	}

	/**
	 * AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on the main thread,
	 * hence the worker thread. On any of the three exceptions the trace is printed and no ad id is
	 * saved.
	 */
	private void generateAdId() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					if (null != adInfo) {
						String adId = adInfo.getId();
						Logger.printLog(TAG, "AdId:" + adId);
						mScanPlusManagerProtocol.saveAdId(adId);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The preferences hold comma-separated file names relative to the external pictures directory.
	 * For example, "a.jpg,b.jpg" yields two names, and each file that exists is deleted; a missing
	 * file is skipped silently.
	 */
	private void clearUpUnusedReceipts() {

		String tempFullSizePaths = TillRollPreferences.getTempFullSizeImages(this);
		String tempCompressedPaths = TillRollPreferences.getTempCompressedSizeImages(this);

		// An empty preference means no temporary images are listed, so no file lookup is done.
		if (!tempFullSizePaths.equalsIgnoreCase("")) {
			String[] fullSizeImgArr = tempFullSizePaths.split(",");
			if (fullSizeImgArr != null && fullSizeImgArr.length > 0) {
				for (String fullSizeImg : fullSizeImgArr) {
					File fullSizeFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
							fullSizeImg);
					if (fullSizeFile.exists()) {
						fullSizeFile.delete();
						Logger.printLog(TAG, "Deleted Full size unused image:" + fullSizeImg);
					}
				}
			}
		}

		if (!tempCompressedPaths.equalsIgnoreCase("")) {
			String[] compressedImgArr = tempCompressedPaths.split(",");
			if (compressedImgArr != null && compressedImgArr.length > 0) {
				for (String compressedImg : compressedImgArr) {
					File compressedFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
							compressedImg);
					if (compressedFile.exists()) {
						compressedFile.delete();
						Logger.printLog(TAG, "Deleted compressed unused image:" + compressedImg);
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the manager reports no terms update. Otherwise it opens the terms
	 * screen for a result if termsAct.htm exists in the downloads directory, or the debug screen
	 * if it does not, and returns false. onClick drops the click in that case, and
	 * loadStateOfShopRun calls this after every load.
	 */
	private boolean didUserAcceptTerms() {

		if (mScanPlusManagerProtocol.isTermAndConditionUpdated()) {
			File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			File file = new File(externalFilesDir, "termsAct.htm");
			if (file.exists()) {
				Intent intent = new Intent(this, OCRTermsActivity.class);
				intent.putExtra("from_activation", true);
				startActivityForResult(intent, REQ_TERMS);
				return false;
			} else {
				startActivity(new Intent(this, OCRDebugActivity.class));
				return false;
			}
		}

		return true;
	}

	private void loadStateOfShopRun() {

		// The reads run in doInBackground and all view work runs in onPostExecute on the main
		// thread. The fields set in the background are read only after the task has finished.
		new AsyncTask<Void, Void, Void>() {

			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(OCREnterPurchaseActivity.this);
				// Not cancelable, so the rows cannot be tapped while the lists are still loading.
				progressDialog.setCancelable(false);
				progressDialog.setMessage(
						getResources().getString(
								R.string.loading));
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... voids) {

				mShopRunDbData = mScanPlusManagerProtocol.getOpenShopRun();
				shopList = mScanPlusManagerProtocol.getShops();
				membersList = mScanPlusManagerProtocol.getHouseHoldMembers("List_Kaeufer");
				mOrderTypes = mScanPlusManagerProtocol.getOrderTypes();

				// Receipts are loaded only for an open trip; with no trip, mListReceipts keeps
				// whatever it held before.
				if (mShopRunDbData != null) {
					mListReceipts = mScanPlusManagerProtocol
							.getReceipts(mShopRunDbData.getShopRunId());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {

				// The dialog is dismissed only while the activity is not finishing.
				if (progressDialog != null && progressDialog.isShowing() &&
						!isFinishing()) {
					progressDialog.dismiss();
				}

				// Three outcomes: an open trip restores its selections; no trip but known shops
				// starts a fresh in-memory trip; no shops at all shows an error that closes the
				// screen.
				if (mShopRunDbData != null) {

					// Filling household member details from shopRunData..
					if (mShopRunDbData.getPersonId() != null &&
							!mShopRunDbData.getPersonId().equalsIgnoreCase("")) {
						// Matched by id ignoring case; if no member matches, the previous member
						// selection and row stay as they were.
						for (HouseHoldMemberDbData member : membersList) {
							if (member.getPersonId().equalsIgnoreCase(mShopRunDbData.getPersonId())) {
								mSelectedMemberId = member.getPersonId();
								mSelectedMemberName = member.getDisplayName();
								mTvKaufer.setVisibility(View.VISIBLE);
								mTvKaufer.setText(mSelectedMemberName);
								mImgVwMember.setImageResource(R.drawable.ticked_green);
								Logger.printLog(TAG,
										"SelMemberId:" + mSelectedMemberId + "-SelMemberName:"
												+ mSelectedMemberName);
								break;
							}
						}
						scrollToBottom();
					}

					// Filling store details from shopRunData..
					if (mShopRunDbData.getShopId() != null &&
							!mShopRunDbData.getShopId().equalsIgnoreCase("")) {
						for (ShopDbData shop : shopList) {
							if (shop.getShopId().equalsIgnoreCase(mShopRunDbData.getShopId())) {
								mSelectedStoreId = shop.getShopId();
								mSelectedStoreName = shop.getDisplayName();
								mSelectedStoreType = shop.getShopType();
								mSelectedStorePrefix = shop.getPrefix();
								mTvStore.setVisibility(View.VISIBLE);
								mTvStore.setText(mSelectedStoreName);
								mImgVwStore.setImageResource(R.drawable.ticked_green);
								Logger.printLog(TAG, "SelStoreId:" + mSelectedStoreId + "-SelStoreName:"
										+ mSelectedStoreName + "-SelectedStoreType:" + mSelectedStoreType);
								// formAllowedBarcodesList looks the shop up by mSelectedStoreId,
								// so it must run after that field is set just above.
								formAllowedBarcodesList();
								break;
							}
						}

						for (int i = 0; i < mOrderTypes.size(); i++) {
							// Example: order types with values A, B and C, and a stored purchase
							// type "b", match at i = 1, so the mode becomes 2.
							if (mOrderTypes.get(i).getValue().equalsIgnoreCase(mShopRunDbData.getPurchaseType())) {
								// Modes are 1-based: pos = i + 1..
								mSelectedMode = i + 1;
								break;
							}
						}
						/*
						  Fall back to the first order type if none matched,
						  so that mOrderTypes.get(mSelectedMode - 1) stays in range.
						 */
						if (mSelectedMode == 0) {
							mSelectedMode = 1;
						}
					}

					// Filling price details from shopRunData..
					if (mShopRunDbData.getTotalAmount() != null && mShopRunDbData.getTotalAmount().compareTo(BigDecimal.ZERO) != 0) {

						// With the resource set to "no", the amount is shown exactly as stored.
						// Otherwise it is rounded to two places: 12.345 becomes 12.35 and 12.3
						// becomes 12.30.
						if (getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no")) {

							mSelectedPrice = String.valueOf(mShopRunDbData.getTotalAmount());
						} else {

							mSelectedPrice = String.valueOf(mShopRunDbData.getTotalAmount().setScale(2, RoundingMode.HALF_UP));
						}
						mTvPrice.setVisibility(View.VISIBLE);
						String sPrice = mSelectedPrice + " " + getResources().getString(R.string.Currency);
						// The price keeps its dot in mSelectedPrice and the record, and only the
						// text shown swaps every dot for a comma; "12.35" is shown as "12,35"
						// followed by the currency.
						mTvPrice.setText(sPrice.replace(".", ","));
						mImgVwPrice.setImageResource(R.drawable.ticked_green);
						Logger.printLog(TAG, "SelectedPrice:" + mSelectedPrice);
					}
				} else if (shopList.size() > 0) {
					Logger.printLog(TAG, "forming a new ShopRun");
					// Creating initial empty shopRun for the state updates of
					// household and store details..
					mShopRunDbData = new ShopRunDbData();
					// A random UUID identifies the new trip. The record is only in memory here; it
					// is first written by createShopRun after a picker returns in
					// onActivityResult.
					mShopRunDbData.setShopRunId(UUID.randomUUID().toString());
					mShopRunDbData.setCreatedAt(TillRollUtils.getStandardDate());
					// Applies the default shopper from preferences to both the row and the new
					// record, so a returning user need not pick the shopper each time.
					setHouseholdMemberState();

					// A new trip has no store or price yet, so both rows are reset to the grey,
					// unselected look.
					mTvStore.setVisibility(View.GONE);
					mTvStore.setText("");
					mImgVwStore.setImageResource(R.drawable.ticked_grey);

					mTvPrice.setVisibility(View.GONE);
					mTvPrice.setText("");
					mImgVwPrice.setImageResource(R.drawable.ticked_grey);
				} else {
					// alert to show internet must for shop response..
					AlertDialog alertDialog = new AlertDialog.Builder(OCREnterPurchaseActivity.this).setMessage(
							getResources().getString(R.string.errorInternet)).setPositiveButton(
							getResources().getString(R.string.Ok), null).create();

					// The positive button has no listener of its own, but dismissing the dialog in
					// any way reaches this listener, so OK, back and touches outside all close the
					// screen.
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
					alertDialog.show();
				}
				// Button states are recomputed after every load, including the reload after
				// deleteSelection has cleared the fields.
				controlNextStepButtonState();
				controlDeleteButtonState();

				// The return value is not used here; the call only opens the terms or debug screen
				// when a terms update is pending.
				didUserAcceptTerms();
			}
		}.execute();
	}

	/**
	 * Posted to the view's queue instead of run at once, so the scroll happens after the
	 * visibility and text changes made in the same pass.
	 */
	private void scrollToBottom() {
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	// To set default household shopper details..
	private void setHouseholdMemberState() {

		// An empty default id means no default shopper is set; the row is then cleared, but
		// mSelectedMemberId and the record's person id keep their values.
		String shopperId = TillRollPreferences.getDefaultShopperId(this);
		String shopperName = TillRollPreferences.getDefaultShopperName(this);
		if (!shopperId.equalsIgnoreCase("")) {
			mSelectedMemberId = shopperId;
			mSelectedMemberName = shopperName;

			// Writes into mShopRunDbData, so callers must have a record: loadStateOfShopRun calls
			// this right after creating one, and onActivityResult runs only when one exists.
			mShopRunDbData.setPersonId(shopperId);
			mTvKaufer.setVisibility(View.VISIBLE);
			mTvKaufer.setText(mSelectedMemberName);
			mImgVwMember.setImageResource(R.drawable.ticked_green);
			Logger.printLog(TAG, "SettingDefaultHouseHoldMember-Id:"
					+ mSelectedMemberId + "-Name:" + mSelectedMemberName);
			scrollToBottom();
		} else {
			mTvKaufer.setVisibility(View.GONE);
			mTvKaufer.setText("");
			mImgVwMember.setImageResource(R.drawable.ticked_grey);
		}
	}

	/**
	 * With a network it shows the blocking "activating" dialog and registers on a worker thread.
	 * shopsDidUpdate or managerDidRegisterFail later dismisses the dialog and decides whether to
	 * load. Offline, local data is loaded directly.
	 */
	private void doRegister() {
		if (TillRollUtils.isNetworkAvailable(this)) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(getResources().getString(R.string.activating));
			mProgressDialog.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					mScanPlusManagerProtocol.doRegister();
				}
			}).start();
		} else {
			loadStateOfShopRun();
		}
	}

	private void initViews() {

		// The delete and next-step buttons start disabled and the three result texts start hidden,
		// because nothing is selected until loadStateOfShopRun or a picker fills them.
		findViewById(R.id.imgVwAppIcon).setVisibility(View.GONE);

		mScrollView = findViewById(R.id.scrollViewPurchase);

		mTvTitle = findViewById(R.id.tvHeaderTitle);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText(getResources().getString(R.string.app_name).toUpperCase());

		mLlLeftMenu = findViewById(R.id.llHome);
		mLlInfo = findViewById(R.id.llInfo);
		mLlInfo.setVisibility(View.VISIBLE);
		mLlDelete = findViewById(R.id.llDelete);
		mLlDelete.setEnabled(false);

		mRlHousehold = findViewById(R.id.rlHousehold);
		mRlStore = findViewById(R.id.rlStore);
		mRlAmount = findViewById(R.id.rlAmount);

		mImgVwMember = findViewById(R.id.imgVwKaufer);
		mImgVwStore = findViewById(R.id.imgVwGeshaft);
		mImgVwPrice = findViewById(R.id.imgVwGesam);

		mTvKaufer = findViewById(R.id.tvKaufer);
		mTvStore = findViewById(R.id.tvStore);
		mTvPrice = findViewById(R.id.tvPrice);

		mBtnNextStep = findViewById(R.id.btnNextStep);

		mTvDelete = findViewById(R.id.tvDelete);
		// The selected flag of this icon is the enabled marker that onClick checks before
		// deleteSelection; controlDeleteButtonState keeps it in step with mLlDelete.
		mTvDelete.setSelected(false);

		mBtnNextStep.setEnabled(false);

		mTvKaufer.setVisibility(View.GONE);
		mTvStore.setVisibility(View.GONE);
		mTvPrice.setVisibility(View.GONE);

		mLlLeftMenu.setOnClickListener(this);
		mLlDelete.setOnClickListener(this);
		mLlInfo.setOnClickListener(this);

		mRlHousehold.setOnClickListener(this);
		mRlStore.setOnClickListener(this);
		mRlAmount.setOnClickListener(this);

		mBtnNextStep.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initDrawerLayout() {
		mDrawerLayout = findViewById(R.id.drawer_layout);
		// The fragment is not added if the activity is already finishing. commitAllowingStateLoss
		// avoids an exception if state was already saved. A recreated activity keeps the one
		// restored from its saved state.
		mDrawerFragment = (OCRFragmentNavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.ll_drawer_content);
		if (!isFinishing() && mDrawerFragment == null) {
			mDrawerFragment = OCRFragmentNavigationDrawer
					.newInstance(OCREnterPurchaseActivity.class.getName());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.ll_drawer_content, mDrawerFragment, null).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mShopRunDbData != null) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = null;
				if (data != null)
					bundle = data.getExtras();
				switch (requestCode) {
				case REQ_STORE_PICKER:
					mSelectedStoreId = bundle.getString("selected_store_id");
					// The picker returns a 1-based mode, so mode 1 reads mOrderTypes.get(0) below.
					mSelectedMode = bundle.getInt("selected_mode");
					mSelectedStoreName = bundle.getString("selected_store_name");
					mSelectedStoreType = bundle.getString("selected_store_type");
					mSelectedStorePrefix = bundle.getString("shop_prefix");
					mImgVwStore.setImageResource(R.drawable.ticked_green);

					Logger.printLog(TAG,
							"ValuesGotFromStorePicker-StoreId:" + mSelectedStoreId + "-StoreName:" + mSelectedStoreName
									+ "-StoreType:" + mSelectedStoreType);

					mTvStore.setVisibility(View.VISIBLE);
					mTvStore.setText(mSelectedStoreName);

					// A trip without a shop gets its creation time reset on the first store
					// choice, so createdAt reflects when the store was first picked rather than
					// when the empty record was made.
					if (mShopRunDbData.getShopId() == null) {
						mShopRunDbData.setCreatedAt(TillRollUtils.getStandardDate());
					}
					mShopRunDbData.setShopId(mSelectedStoreId);
					mShopRunDbData.setPurchaseType(
							mOrderTypes.get(mSelectedMode - 1).getValue());

					formAllowedBarcodesList();

					// For a NoScan store, the purchases stored under this trip id are deleted and
					// both skip flags reset. The trip is then saved at once on the main thread,
					// and the save after the switch writes it again on a worker thread.
					if (mSelectedStoreType.equalsIgnoreCase("NoScan")) {

						// Once shop type Changed into NonScan type, no need of fresh product and barcode details..
						mScanPlusManagerProtocol.deletePurchaseWithId(mShopRunDbData.getShopRunId());
						mShopRunDbData.setIsFreshProductSkipped(0);
						mShopRunDbData.setIsBarcodeSkipped(0);

						// Saving shop info..
						mScanPlusManagerProtocol
								.createShopRun(mShopRunDbData);
					}
					break;
				case REQ_MEMBER_PICKER:
					mSelectedMemberId = bundle.getString("sel_person_id");
					mSelectedMemberName = bundle.getString("sel_person_name");
					mImgVwMember.setImageResource(R.drawable.ticked_green);

					Logger.printLog(TAG, "ValuesGotFromMemberPicker-MemberId:" + mSelectedMemberId +
							"-MemberName:" + mSelectedMemberName);

					mTvKaufer.setVisibility(View.VISIBLE);
					mTvKaufer.setText(mSelectedMemberName);

					// Only the person id goes into the record; the name is kept for the row text
					// alone.
					mShopRunDbData.setPersonId(mSelectedMemberId);

					scrollToBottom();
					break;
				case REQ_PRICE_PICKER:
					mSelectedPrice = bundle.getString("sel_price");
					mImgVwPrice.setImageResource(R.drawable.ticked_green);

					mTvPrice.setVisibility(View.VISIBLE);
					String sPrice = mSelectedPrice + " " + getResources().getString(R.string.
							Currency);
					mTvPrice.setText(sPrice.replace(".", ","));

					// Built from the picker's string, which must be a plain decimal with a dot, as
					// new BigDecimal throws NumberFormatException otherwise.
					mShopRunDbData.setTotalAmount(new BigDecimal(mSelectedPrice));

					Logger.printLog(TAG, "ValuesGotFromPricePicker-Price:" + mSelectedPrice);
					break;
				case REQ_SETTINGS:

					/*
					  If user reset household user after visiting settings,
					  then update same state and shopRunDbData after receiving result
					 */
					setHouseholdMemberState();
					break;

				case REQ_TERMS:
					// After terms are accepted, the tour screen is started; the trip record is
					// still saved below like for any other OK result.
					TillRollUtils.startTourActivity(OCREnterPurchaseActivity.this);
					break;
				}

				// Inserting updated data into DB..
				new Thread(new Runnable() {
					@Override
					public void run() {
						mScanPlusManagerProtocol.
								createShopRun(mShopRunDbData);
					}
				}).start();

				controlNextStepButtonState();
				controlDeleteButtonState();
			}
		}
	}

	/**
	 * Rebuilt from scratch each time: cleared, then filled from the shop whose id matches. The
	 * permitted list is lowercased and split on commas, so "EAN13,QR" becomes ["ean13", "qr"]. A
	 * shop with no permitted barcodes leaves the list empty.
	 */
	private void formAllowedBarcodesList() {

		mListAllowedBarcodes.clear();
		for (ShopDbData shop : shopList) {
			if (shop.getShopId().equalsIgnoreCase(mSelectedStoreId)) {
				if (shop.getPermittedBarcodes() != null) {
					String barcodes = shop.getPermittedBarcodes().toLowerCase();
					mListAllowedBarcodes.addAll(Arrays.asList(barcodes.split(",")));
				}
			}
		}
	}

	private void controlNextStepButtonState() {
		// Next step needs a shopper, a price and a mode; the mode is set only together with a
		// store, so the store is covered by mSelectedMode != 0.
		if (mSelectedMemberId.equalsIgnoreCase("") || mSelectedPrice.equalsIgnoreCase("") || mSelectedMode == 0) {
			mBtnNextStep.setEnabled(false);
		} else {
			mBtnNextStep.setEnabled(true);
		}
	}

	private void controlDeleteButtonState() {
		// Delete is enabled as soon as any one of the three is set. For example, a price with no
		// shopper and no store enables delete while next step stays disabled.
		if (mSelectedMemberId.equalsIgnoreCase("") && mSelectedPrice.equalsIgnoreCase("") && mSelectedMode == 0) {
			mTvDelete.setSelected(false);
			mLlDelete.setEnabled(false);
		} else {
			mTvDelete.setSelected(true);
			mLlDelete.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click first passes the terms check; while a terms update is pending, a click only
		// opens the terms or debug screen and its own action is dropped.
		if (didUserAcceptTerms()) {
			Intent intent;
			switch (v.getId()) {

			case R.id.llHome:
				mDrawerLayout.openDrawer(Gravity.START);
				break;

			case R.id.llInfo:
				intent = new Intent(this, OCRContextInfoActivity.class);
				intent.putExtra("from", getClass().getName());
				startActivity(intent);
				break;

			case R.id.llDelete:
				// The icon's selected flag, set by controlDeleteButtonState, gates the delete
				// confirmation.
				if (mTvDelete.isSelected()) {
					deleteSelection();
				}
				break;

			case R.id.rlHousehold:
				intent = new Intent(this, OCRSelectHouseholdMemberActivity.class);
				// The current selection is passed along so the picker can show it; with nothing
				// chosen, no extra is sent.
				if (!mSelectedMemberId.equalsIgnoreCase("")) {
					intent.putExtra("sel_person_id", mSelectedMemberId);
				}
				startActivityForResult(intent, REQ_MEMBER_PICKER);
				break;

			case R.id.rlStore:
				intent = new Intent(this, OCRStorePickerActivity.class);
				if (!mSelectedStoreId.equalsIgnoreCase("")) {
					intent.putExtra("selected_store_id", mSelectedStoreId);
					intent.putExtra("selected_mode", mSelectedMode);
					intent.putExtra("selected_store_name", mSelectedStoreName);
					intent.putExtra("selected_store_type", mSelectedStoreType);
				}
				startActivityForResult(intent, REQ_STORE_PICKER);
				break;

			case R.id.rlAmount:
				intent = new Intent(this, OCREnterTotalPriceActivity.class);
				if (!mSelectedPrice.equalsIgnoreCase("")) {
					intent.putExtra("sel_price", mSelectedPrice);
				}
				startActivityForResult(intent, REQ_PRICE_PICKER);
				break;

			case R.id.btnNextStep:
				// NoScan stores go to the no-scan entry screen. Other stores go to the detail
				// screen with the shop prefix and the allowed barcodes; the cast holds because
				// mListAllowedBarcodes is created as an ArrayList.
				if (mSelectedStoreType.equalsIgnoreCase("NoScan")) {
					intent = new Intent(this, OCRNoScanPurchaseActivity.class);
				} else {
					intent = new Intent(this, OCREnterPurchaseDetailActivity.class);
					intent.putExtra("shop_prefix", mSelectedStorePrefix);
					intent.putStringArrayListExtra("list_allowed_barcodes",
							(ArrayList<String>) mListAllowedBarcodes);
				}
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Asks for confirmation; on OK it deletes the trip, its purchases and its receipts by trip id,
	 * then the receipts' image files. It then clears the selection fields and reloads, which takes
	 * the same three-way branch as at start-up.
	 */
	private void deleteSelection() {
		new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.reallyDelete))
				.setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The receipts are read again: the detail screen may have added some since this
						// screen loaded the trip.
						mListReceipts = mScanPlusManagerProtocol.getReceipts(mShopRunDbData.getShopRunId());
						// Deleting all the saved values..
						mScanPlusManagerProtocol.deleteShopRunWithId(mShopRunDbData.getShopRunId());
						mScanPlusManagerProtocol.deletePurchaseWithId(mShopRunDbData.getShopRunId());
						mScanPlusManagerProtocol.deleteReceiptWithId(mShopRunDbData.getShopRunId());

						// If picture exists, delete from external sdcard also..
						for (ReceiptDbData receipt : mListReceipts) {
							// A QR receipt has no image files.
							if (receipt.getReceiptQRCode() != null && receipt.getReceiptQRCode().length() > 0) continue;

							// Image names are relative to the external pictures directory; the
							// image UUID is also checked in the internal files directory further
							// down.
							File fileInExternal = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
									receipt.getImageUuid());
							if (fileInExternal.exists()) {
								Logger.printLog(TAG, "Deleting file from external directory");
								fileInExternal.delete();
							}

							// A null full-size path means no such file was recorded, so nothing is
							// looked up.
							if (receipt.getFullSizeImagePath() != null) {
								File fullSizeFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
										receipt.getFullSizeImagePath());
								if (fullSizeFile.exists()) {
									Logger.printLog(TAG, "deleting full size image from storage");
									fullSizeFile.delete();
								}
							}

							// The threshold file is looked up only when a non-empty name is
							// recorded.
							if (receipt.getThresholdUuid() != null &&
									!receipt.getThresholdUuid().equalsIgnoreCase("")) {
								File thresholdFile = new
										File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
										receipt.getThresholdUuid());
								if (thresholdFile.exists()) {
									Logger.printLog(TAG, "Deleting threshold file");
									thresholdFile.delete();
								}
							}

							// if image not copied in external SD & still exist in file directory..
							File fileInFileDir = new File(getApplicationContext().getFilesDir(),
									receipt.getImageUuid());
							if (fileInFileDir.exists()) {
								Logger.printLog(TAG, "Deleting file from file directory");
								fileInFileDir.delete();
							}
						}

						// Nullifying all the values..
						mSelectedMemberId = "";
						mSelectedPrice = "";
						mSelectedMode = 0;
						mSelectedMemberName = "";
						mSelectedStoreId = "";
						mSelectedStoreName = "";
						mSelectedStorePrefix = "";
						mListAllowedBarcodes.clear();

						loadStateOfShopRun();
						Logger.printLog(TAG, "DeletedSelection");
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null).show();
	}

	@Override
	public void onEinkaufClicked() {
		mDrawerLayout.closeDrawer(Gravity.START);
	}

	@Override
	public void onUrbanKrankClicked() {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCREnterPurchaseActivity.this, OCRNonPurchaseActivity.class));
				overridePendingTransition(0, 0);
			}
		}, 400);
	}

	@Override
	public void onUmfragenClicked(final String externalLink) {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TillRollUtils.startWebViewActivity(OCREnterPurchaseActivity.this,
						getResources().getString(R.string.Umfragen).toUpperCase(Locale.getDefault()), externalLink);
				overridePendingTransition(0, 0);
			}
		}, 400);
	}

	@Override
	public void onBisherigeClicked() {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCREnterPurchaseActivity.this, OCRPastShopRunActivity.class));
				overridePendingTransition(0, 0);
			}
		}, 400);
	}

	@Override
	public void onBlogClicked(final String externalLink) {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TillRollUtils.startWebViewActivity(OCREnterPurchaseActivity.this,
						getResources().getString(R.string.Blog).toUpperCase(Locale.getDefault()), externalLink);
				overridePendingTransition(0, 0);
			}
		}, 400);
	}

	@Override
	public void onPramienClicked(final String externalLink) {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TillRollUtils.startWebViewActivity(OCREnterPurchaseActivity.this,
						getResources().getString(R.string.Pramienwelt)
								.toUpperCase(Locale.getDefault()), externalLink);
				overridePendingTransition(0, 0);
			}
		}, 400);
	}

	@Override
	public void onFaqClicked() {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCREnterPurchaseActivity.this, OCRFaqActivity.class));
				overridePendingTransition(0, 0);
			}
		}, 400);
	}

	@Override
	public void onKontaktClicked() {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCREnterPurchaseActivity.this, OCRHtmlActivity.class)
						.putExtra("title", getResources().getString(R.string.Kontakt).toUpperCase(Locale.getDefault()))
						.putExtra("html_path", "contact.htm"));
				overridePendingTransition(0, 0);
			}
		}, 400);
	}

	@Override
	public void onSettingsClicked() {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivityForResult(new Intent(OCREnterPurchaseActivity.this, OCRSettingsActivity.class), REQ_SETTINGS);
				overridePendingTransition(0, 0);
			}
		}, 400);
	}

	@Override
	public void onDatenClicked() {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCREnterPurchaseActivity.this, OCRTermsActivity.class));
				overridePendingTransition(0, 0);
			}
		}, 400);
	}

	@Override
	public void onImpressumClicked() {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCREnterPurchaseActivity.this, OCRHtmlActivity.class)
						.putExtra("title", getResources().getString(R.string.titleIMPRESSUM).toUpperCase(Locale.getDefault()))
						.putExtra("html_path", "imprint.htm"));
				overridePendingTransition(0, 0);
			}
		}, 400);
	}

	@Override
	public void onTourClicked() {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TillRollUtils.startTourActivity(OCREnterPurchaseActivity.this);
			}
		}, 400);
	}

	@Override
	public void onStatistikClicked(final String externalLink) {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TillRollUtils.startWebViewActivity(OCREnterPurchaseActivity.this,
						getResources().getString(R.string.StatistikLeftMenu)
								.toUpperCase(Locale.getDefault()), externalLink);
				overridePendingTransition(0, 0);
			}
		}, 400);
	}

	@Override
	public void onLogClicked() {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCREnterPurchaseActivity.this, OCRDebugActivity.class));
			}
		}, 400);
	}

	@Override
	public void onVideoClicked(final String externalLink) {
		mDrawerLayout.closeDrawer(Gravity.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TillRollUtils.startWebViewActivity(OCREnterPurchaseActivity.this,
						getResources().getString(R.string.VideoLeftMenu)
								.toUpperCase(Locale.getDefault()), externalLink);
				overridePendingTransition(0, 0);
			}
		}, 400);
	}

	/**
	 * Filled in the background by loadStateOfShopRun; mSelectedMode indexes it 1-based.
	 */
	private ArrayList<OrderTypeDbData> mOrderTypes;
	/**
	 * 0 means no store or mode chosen; otherwise it is the 1-based position in mOrderTypes.
	 */
	private int mSelectedMode;
	/**
	 * The trip being edited. It stays null until the first load has finished, and onActivityResult
	 * ignores results while it is null.
	 */
	private ShopRunDbData mShopRunDbData;
	/**
	 * Empty until the first load; if it is still empty when no open trip exists, the screen shows
	 * the internet error and closes.
	 */
	private List<ShopDbData> shopList = new ArrayList<>();
	private List<HouseHoldMemberDbData> membersList = new ArrayList<>();
	/**
	 * Must stay an ArrayList, because onClick casts it for putStringArrayListExtra.
	 */
	private List<String> mListAllowedBarcodes = new ArrayList<>();
	private List<ReceiptDbData> mListReceipts = new ArrayList<>();
	/**
	 * An empty string means "not selected"; the button checks and picker extras compare with ""
	 * rather than null.
	 */
	private String mSelectedStoreId = "", mSelectedStoreName = "",
			mSelectedStoreType = "", mSelectedStorePrefix = "";
	private String mSelectedMemberId = "", mSelectedMemberName = "";
	private String mSelectedPrice = "";

	/**
	 * The "activating" dialog shown by doRegister and dismissed in managerDidRegisterFail or
	 * shopsDidUpdate.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void managerDidRegisterFail(ScanPlusManagerProtocol manager, String error) {

		if (!isFinishing()) {
			// dismiss progress dialog..
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// The error is expected as "RESPONSE_FAIL_" followed by a number, so
			// "RESPONSE_FAIL_500" gives 500.
			int errorCode = Integer.valueOf(
					error.replace("RESPONSE_FAIL_", ""));
			// A returning user with a non-200 code falls back to local data. A first-time user, or
			// code 200, gets a non-cancelable error whose OK button closes the screen.
			if (errorCode != 200 && TillRollPreferences.isNotFirstTimeUser(this)) {
				loadStateOfShopRun();
			} else {
				new AlertDialog.Builder(this)
						.setMessage(getResources().getString(R.string.errorInternet))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).show();
			}
		}
	}

	@Override
	public void managerDidRegisterSucceed(ScanPlusManagerProtocol manager) {

	}

	@Override
	public void scannedProductInfo(ScanPlusManagerProtocol manager, String title, String barcode, String symbology,
								   String scannedSymbology) {

	}

	@Override
	public void shopsDidUpdate(ScanPlusManagerProtocol manager, int errorCode, List<ShopDbData> listShops) {

		// Marks the user as returning whatever errorCode is, so later registration failures with a
		// non-200 code fall back to local data.
		TillRollPreferences.setNotFirstTimeUser(true, this);

		// dismiss progress dialog..
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		loadStateOfShopRun();

		// Once the shops are in, stored trips not yet sent are submitted on a worker thread, but
		// only with a network.
		if (TillRollUtils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mScanPlusManagerProtocol.submitOutstandingShopRuns();
				}
			}).start();
		}
	}

	@Override
	public void householdMembersDidUpdate(ScanPlusManagerProtocol manager,
										  List<HouseHoldMemberDbData> listHouseholdMembers) {

		// Get the activation token url from config API..
		List<UrlConfigDbData> list = mScanPlusManagerProtocol.getUrlConfig();
		for (UrlConfigDbData element : list) {
			if (element.getType().equalsIgnoreCase("myscan_activation_token_url")) {
				/*
				  Check whether myscan application exists in currently logged in device..
				  If exists give Alert button for navigating towards myscan app for migration..
				  Else give alertButton For navigation towards playstore for myScan app link..
				 */
				if (TillRollUtils.isPackageInstalled("com.gfk.consumerscan", getPackageManager())) {
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(OCREnterPurchaseActivity.this);
					mBuilder.setMessage(getResources().getString(R.string.txt_allow_migration_body));
					mBuilder.setTitle(getResources().getString(R.string.txt_allow_migration_title));
					mBuilder.setCancelable(false);
					mBuilder.setPositiveButton(getResources().getString(R.string.btn_allow_migration), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(getPackageManager().getLaunchIntentForPackage("com.gfk.consumerscan"));
							finish();
						}
					});
					mBuilder.create().show();
				} else {

					AlertDialog.Builder mBuilder = new AlertDialog.Builder(OCREnterPurchaseActivity.this);
					mBuilder.setMessage(getResources().getString(R.string.txt_smartscan_discontinued_body));
					mBuilder.setTitle(getResources().getString(R.string.txt_smartscan_discontinued_title));
					mBuilder.setCancelable(false);
					mBuilder.setPositiveButton(getResources().getString(R.string.btn_get_myscan), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.gfk.consumerscan")));
							finish();
						}
					});
					mBuilder.create().show();
				}
				element.getValue();
			}
		}
	}

	@Override
	public void shopRunDidSubmit(ScanPlusManagerProtocol manager, ShopRunDbData shopRunDbData) {

	}

	@Override
	public void shopRunDidFail(ScanPlusManagerProtocol manager, String error) {

	}

	@Override
	public void termsCallback(ScanPlusManagerProtocol self, boolean status, String error) {

	}

	@Override
	public void surveyCountCallBack(ScanPlusManagerProtocol self, int surveyCount) {
		// The count is saved in preferences, and the drawer fragment is then told to refresh its
		// survey counters.
		Logger.printLog("survey count", surveyCount + "");
		TillRollPreferences.saveSurveyCounter(this, surveyCount);
		// mDrawerFragment is set only when initDrawerLayout ran while the activity was not
		// finishing, or found the drawer restored from the saved state.
		mDrawerFragment.updateSurveyCoutValues();
	}

	@Override
	public void fcmUpdateCallBack(ScanPlusManagerProtocol self, boolean status, String error) {
		// The token is stored only on success. From then on getFCMToken finds a non-empty
		// preference and stops fetching and posting on each start.
		if (status) {
			if (token != null) {
				Logger.printLog("FCM updated successfully", token + "");
				TillRollPreferences.saveFcmToken(this, token);
			}
		}
	}

	private void sendRegistrationToServer(String token) {
		// Called from getFCMToken on the main thread; the outcome comes back through
		// fcmUpdateCallBack.
		mScanPlusManagerProtocol.postUpdateFCMToken(token);
	}

	@Override
	public void onGFKLogoClicked() {
		// Adds one to the shared counter TillRollUtils.showLogMenuCount on each logo click;
		// nothing else happens here.
		++TillRollUtils.showLogMenuCount;
	}
}
