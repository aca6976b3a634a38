/*
 * Shows the user's past shop runs as a list, newest first, on a screen with a navigation drawer.
 * On creation it loads the order types, then runs a chain of background tasks: it fetches past
 * shop runs, then shops, then turns each run into a display model (shop name, dates, price, and an
 * icon and title taken from the purchase type or the non-purchase reason), and finally fetches
 * each model's receipts one at a time. The receipt results fill imagesList and shopRunIds in the
 * same order as the sorted models, and only after the last one is the adapter set and the progress
 * dialog closed. Tapping a row that has receipt images opens the receipt image screen, and drawer
 * items close the drawer and, 400 ms later, open another screen, in most cases finishing this one.
 */
package com.mirinix.tillroll2.PastShopRun;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.ContextInfo.OCRContextInfoActivity;
import com.mirinix.tillroll2.DebugApp.OCRDebugActivity;
import com.mirinix.tillroll2.Faq.OCRFaqActivity;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewInsightLight;
import com.mirinix.tillroll2.NavigationDrawer.Interface.NavigationDrawerClickListener;
import com.mirinix.tillroll2.NavigationDrawer.OCRFragmentNavigationDrawer;
import com.mirinix.tillroll2.NonPurchase.OCRNonPurchaseActivity;
import com.mirinix.tillroll2.PastShopRun.Adaptor.OCRPastShopRunAdapter;
import com.mirinix.tillroll2.PastShopRun.PastRunModel.PastShopCustomModel;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Settings.OCRSettingsActivity;
import com.mirinix.tillroll2.StaticHtmlContent.OCRHtmlActivity;
import com.mirinix.tillroll2.TermsView.OCRTermsActivity;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.NonPurchaseDbData;
import com.mirinix.tillrolllib.DataModel.OrderTypeDbData;
import com.mirinix.tillrolllib.DataModel.ReceiptDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The main activity for Past Shop Run data
 *
 */
public class OCRPastShopRunActivity extends BaseActivity implements
		View.OnClickListener, ScanPlusManagerDelegate, NavigationDrawerClickListener {

	private DrawerLayout mDrawerLayout;
	private Handler mHandler;
	private LinearLayout mLlLeftMenu;
	private TextViewInsightLight mTvTitle;
	private LinearLayout mLlInfo;
	private ProgressDialog mProgressDialog;
	private ListView lst_past_shop_price_header;
	private OCRPastShopRunAdapter mPastShopRunAdapter;
	private TextViewArialRegular txt_no_past_purchase;
	private ScanPlusManagerProtocol mScanPlusManagerProtocol;
	private ArrayList<ShopRunDbData> mShopRunDbData;
	private ArrayList<ShopDbData> shopDbDatas;
	private ArrayList<PastShopCustomModel> mListPastShopCustomModel;
	/**
	 * These three values are compared, ignoring case, against a matched order type value to choose
	 * the row icon.
	 */
	private final String ORDER_TYPE_BUSINESS = "Geschäft";
	private final String ORDER_TYPE_INTERNET = "Internet";
	private final String ORDER_TYPE_DELIVERY = "Heimdienst";

	/**
	 * Checked only when the purchase type matches none of the loaded order types; indexes 0, 1 and
	 * 2 map to the home, internet and delivery icons.
	 */
	private final String[] mArrayOldOrderTypes = new String[] { "Geschäft",
			"Beliefert (online bestellt)",
			"Beliefert (persönlich/telefonisch bestellt, z. B. Lieferdienst)" };

	/**
	 * Holds one entry per row of mListPastShopCustomModel, in the same order; a null entry means
	 * that row has no receipt images to open.
	 */
	private ArrayList<ArrayList<ReceiptDbData>> imagesList = new ArrayList<ArrayList<ReceiptDbData>>();
	/**
	 * Holds the shop run id of each fetched row, parallel to imagesList; the row click reads the
	 * id at the clicked position.
	 */
	private List<String> shopRunIds = new ArrayList<String>();
	private ArrayList<OrderTypeDbData> mOrderTypes = new ArrayList<OrderTypeDbData>();

	/**
	 * Index of the model whose receipts are being fetched; it starts at -1 because
	 * getImagesRelatedToShopRun increments it before use, so the first fetch uses index 0.
	 */
	private int getImageAsyncIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		setContentView(R.layout.activity_past_shop_run);
		initView();
		initDrawerLayout();
		onClickListeners();

		mTvTitle.setText(getResources().getString(R.string.titlePastShopRun));
		// Order types must be loaded here, before the model-building task reads mOrderTypes in
		// addIconUsingPurchaseType.
		mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);
		mOrderTypes = mScanPlusManagerProtocol.getOrderTypes();

		getPastShopRunDetailList();
	}

	private void openDrawer() {
		mDrawerLayout.openDrawer(GravityCompat.START);
	}

	@Override
	public void onBackPressed() {
		// Back opens the drawer instead of leaving the screen, so leaving goes through a drawer
		// item.
		openDrawer();
	}

	private void getPastShopRunDetailList() {
		new GetPastShopRunDetailListAsynTask().execute();
	}

	/**
	 * A class to asynchronously fetch past shop run details
	 *
	 */
	private class GetPastShopRunDetailListAsynTask extends
			AsyncTask<Void, Void, ArrayList<ShopRunDbData>> {

		@Override
		protected ArrayList<ShopRunDbData> doInBackground(Void... params) {
			// Runs on a worker thread; the list it returns is also kept in mShopRunDbData on the
			// main thread.
			return mScanPlusManagerProtocol.getPastShopRuns();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!OCRPastShopRunActivity.this.isFinishing()) {
				mProgressDialog = new ProgressDialog(
						OCRPastShopRunActivity.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage(getResources().getString(
						R.string.loading));
				mProgressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(final ArrayList<ShopRunDbData> result) {
			super.onPostExecute(result);
			mShopRunDbData = result;
			// With no runs, the receipt chain never starts, so the dialog must be closed here or
			// it would stay up, since it cannot be cancelled.
			if (result.size() == 0) {
				mProgressDialog.dismiss();
				txt_no_past_purchase.setVisibility(View.VISIBLE);
				lst_past_shop_price_header.setVisibility(View.GONE);
			} else {
				txt_no_past_purchase.setVisibility(View.GONE);
				lst_past_shop_price_header.setVisibility(View.VISIBLE);
				
				// The steps are strictly ordered: shops must be loaded before models are built,
				// because model building looks up shop names in shopDbDatas, and the models must
				// exist before receipts are fetched per model.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						getShops();
						return null;
					}
					
					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								setCustomObjectAccordingToNeed(result);
								return null;
							}
							
							@Override
							protected void onPostExecute(Void aVoid) {
								super.onPostExecute(aVoid);
								getImagesRelatedToShopRun();
							}
						}.execute();
					}
				}.execute();
			}
		}
	}
	
	
	@Override
	public void onEinkaufClicked() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		// The switch is posted 400 ms after the close call, so the drawer starts closing before
		// the screen changes; every navigating item below uses the same pattern.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Finishes without starting another screen, so whatever lies below in the back
				// stack is shown.
				TillRollUtils.finishWithNoTransition(OCRPastShopRunActivity.this);
			}
		}, 400);
	}

	@Override
	public void onUrbanKrankClicked() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCRPastShopRunActivity.this,
						OCRNonPurchaseActivity.class));
				TillRollUtils.finishWithNoTransition(OCRPastShopRunActivity.this);
			}
		}, 400);
	}

	@Override
	public void onUmfragenClicked(final String Url) {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TillRollUtils.startWebViewActivity(
						OCRPastShopRunActivity.this,
						getResources().getString(R.string.Umfragen)
								.toUpperCase(Locale.getDefault()), Url);
				TillRollUtils.finishWithNoTransition(OCRPastShopRunActivity.this);
			}
		}, 400);

	}

	@Override
	public void onBisherigeClicked() {
		// Only closes the drawer and stays on this list.
		mDrawerLayout.closeDrawer(GravityCompat.START);
	}

	@Override
	public void onBlogClicked(final String Url) {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TillRollUtils.startWebViewActivity(
						OCRPastShopRunActivity.this,
						getResources().getString(R.string.Blog)
								.toUpperCase(Locale.getDefault()), Url);
				TillRollUtils.finishWithNoTransition(OCRPastShopRunActivity.this);
			}
		}, 400);
	}

	@Override
	public void onPramienClicked(final String Url) {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TillRollUtils.startWebViewActivity(
						OCRPastShopRunActivity.this,
						getResources().getString(R.string.Pramienwelt)
								.toUpperCase(Locale.getDefault()), Url);
				TillRollUtils.finishWithNoTransition(OCRPastShopRunActivity.this);
			}
		}, 400);
	}

	@Override
	public void onFaqClicked() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCRPastShopRunActivity.this,
						OCRFaqActivity.class));
				TillRollUtils.finishWithNoTransition(OCRPastShopRunActivity.this);
			}
		}, 400);
	}

	@Override
	public void onKontaktClicked() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCRPastShopRunActivity.this,
						OCRHtmlActivity.class).putExtra(
						"title",
						getResources().getString(R.string.Kontakt)
								.toUpperCase(Locale.getDefault())).putExtra(
						"html_path", "contact.htm"));
				TillRollUtils.finishWithNoTransition(OCRPastShopRunActivity.this);
			}
		}, 400);
	}

	@Override
	public void onSettingsClicked() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCRPastShopRunActivity.this,
						OCRSettingsActivity.class));
				TillRollUtils.finishWithNoTransition(OCRPastShopRunActivity.this);
			}
		}, 400);
	}

	@Override
	public void onDatenClicked() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCRPastShopRunActivity.this,
						OCRTermsActivity.class));
				TillRollUtils.finishWithNoTransition(OCRPastShopRunActivity.this);
			}
		}, 400);
	}

	@Override
	public void onImpressumClicked() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(OCRPastShopRunActivity.this,
						OCRHtmlActivity.class).putExtra("title",
						getResources().getString(R.string.titleIMPRESSUM)
								.toUpperCase(Locale.getDefault())).putExtra(
						"html_path", "imprint.htm"));
				TillRollUtils.finishWithNoTransition(OCRPastShopRunActivity.this);
			}
		}, 400);
	}

	@Override
	public void onTourClicked() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Unlike most items, this one keeps this screen open under the tour.
				TillRollUtils.startTourActivity(OCRPastShopRunActivity.this);
			}
		}, 400);
	}

	@Override
	public void onStatistikClicked(final String Url) {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TillRollUtils.startWebViewActivity(
						OCRPastShopRunActivity.this,
						getResources().getString(R.string.StatistikLeftMenu)
								.toUpperCase(Locale.getDefault()), Url);
				TillRollUtils.finishWithNoTransition(OCRPastShopRunActivity.this);
			}
		}, 400);
	}

	@Override
	public void onGFKLogoClicked() {
		// Only counts taps in a static counter held by TillRollUtils; this screen does nothing
		// else with it.
		TillRollUtils.showLogMenuCount = TillRollUtils.showLogMenuCount + 1;
	}

	@Override
	public void onLogClicked() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This screen is not finished, so back returns here.
				startActivity(new Intent(OCRPastShopRunActivity.this,
						OCRDebugActivity.class));
			}
		}, 400);

	}

	private void getShops() {
		// Called on a worker thread; the result is read by addValueAccordingToPurchaseType.
		shopDbDatas = mScanPlusManagerProtocol.getShops();
	}

	/**
	 * This method use to set custom ShopRun object
	 * 
	 * @param result
	 */
	private void setCustomObjectAccordingToNeed(ArrayList<ShopRunDbData> result) {
		// Rebuilt from scratch on each call, and left empty when result is null.
		this.mListPastShopCustomModel = new ArrayList<PastShopCustomModel>();
		if (result != null) {
			for (int i = 0; i < result.size(); i++) {
				this.mListPastShopCustomModel
						.add(addValueAccordingToPurchaseType(result.get(i)));
			}
			Collections.sort(this.mListPastShopCustomModel,
					new Comparator<PastShopCustomModel>() {

						@Override
						public int compare(PastShopCustomModel pre1,
								PastShopCustomModel pre2) {
							Calendar pre1Cal = TillRollUtils.parseDate(pre1
									.getCustomDate());
							Calendar pre2Cal = TillRollUtils.parseDate(pre2
									.getCustomDate());
							// Comparing pre2 against pre1 gives descending order: a run dated in
							// March sorts before one dated in January, so the newest is first.
							return pre2Cal.getTime().compareTo(pre1Cal.getTime());
						}
					});
		}

	}

	/**
	 * This mehtod use to set data as per type in the Custom object
	 * 
	 * @param data
	 * @return
	 */
	private PastShopCustomModel addValueAccordingToPurchaseType(
			ShopRunDbData data) {
		PastShopCustomModel model = new PastShopCustomModel();
		model.setShopRunId(data.getShopRunId());

		// There is no break, so if several shops match the id ignoring case, the last one wins;
		// with no match the shop name stays unset.
		for (int j = 0; j < this.shopDbDatas.size(); j++) {
			if (this.shopDbDatas.get(j).getShopId()
					.equalsIgnoreCase(data.getShopId())) {
				model.setCustomShopName(this.shopDbDatas.get(j)
						.getDisplayName());
			}
		}

		// Non-purchase fields are set only when the record and each value are non-null. The custom
		// date is the end date, so these rows sort by when the period ended.
		if (data.getShopId() == null
				|| data.getShopId().equalsIgnoreCase("")) {
			/** Set data if its non purchased data **/
			NonPurchaseDbData nonPurchasedData = mScanPlusManagerProtocol
					.getNonPurchase(data.getShopRunId());
			if (nonPurchasedData != null) {
				if (nonPurchasedData.getFromDate() != null) {
					model.setCustomStart(nonPurchasedData.getFromDate());
				}
				if (nonPurchasedData.getToDate() != null) {
					model.setCustomEnd(nonPurchasedData.getToDate());
				}
				if (nonPurchasedData.getToDate() != null) {
					model.setCustomDate(nonPurchasedData.getToDate());
				}
				if (nonPurchasedData.getReason() != null) {
					addIconUsingReason(model, nonPurchasedData.getReason());
				}
			}
		} else {
			/** Set data if its shop based purchase data **/
			model.setCustomShopId(data.getShopId());
			// The title is the shop name found above, or unset if no shop matched.
			model.setCustomTitle(model.getCustomShopName());
			model.setCustomCreatedAt(data.getCreatedAt());
			model.setCustomTotalPrice(data.getTotalAmount());
			// Purchase rows sort by transmission time rather than creation time.
			model.setCustomDate(data.getTransmittedAt());
			addIconUsingPurchaseType(model, data.getPurchaseType());
		}
		return model;
	}

	/**
	 * This method use to addIconUsingPurchaseType
	 * 
	 * @param model
	 * @param purchaseType
	 */
	private void addIconUsingPurchaseType(PastShopCustomModel model,
			String purchaseType) {
		boolean isSetOrderType = false;
		// The loop does not break, and any matched value outside the three known names still gets
		// the home icon. Setting isSetOrderType skips the fallback below.
		for (int i = 0; i < mOrderTypes.size(); i++) {
			if (purchaseType.equalsIgnoreCase(mOrderTypes.get(i).getValue())) {
				String tempPurchaseType = mOrderTypes.get(i).getValue();
				if (tempPurchaseType.equalsIgnoreCase(ORDER_TYPE_BUSINESS)) {
					model.setCustomShopIcon(getResources().getString(
							R.string.iconHome));
				} else if (tempPurchaseType
						.equalsIgnoreCase(ORDER_TYPE_INTERNET)) {
					model.setCustomShopIcon(getResources().getString(
							R.string.iconAtrate));
				} else if (tempPurchaseType
						.equalsIgnoreCase(ORDER_TYPE_DELIVERY)) {
					model.setCustomShopIcon(getResources().getString(
							R.string.iconDelivery));
				} else {
					model.setCustomShopIcon(getResources().getString(
							R.string.iconHome));
				}
				isSetOrderType = true;
			}
		}

		// For example, "Beliefert (online bestellt)" gives the internet icon, and an unknown type
		// gives the home icon, so every purchase row ends with an icon.
		if (!isSetOrderType) {
			if (purchaseType.equalsIgnoreCase(mArrayOldOrderTypes[0])) {
				model.setCustomShopIcon(getResources().getString(
						R.string.iconHome));
			} else if (purchaseType.equalsIgnoreCase(mArrayOldOrderTypes[1])) {
				model.setCustomShopIcon(getResources().getString(
						R.string.iconAtrate));
			} else if (purchaseType.equalsIgnoreCase(mArrayOldOrderTypes[2])) {
				model.setCustomShopIcon(getResources().getString(
						R.string.iconDelivery));
			} else {
				model.setCustomShopIcon(getResources().getString(
						R.string.iconHome));
			}
		}
	}

	/**
	 * This method use to add addIconUsingReason
	 * 
	 * @param model
	 * @param reason
	 */
	private void addIconUsingReason(PastShopCustomModel model, String reason) {
		// Only these two reasons, matched ignoring case, set an icon and a title, built as the
		// title part, a space and the reason text; any other reason leaves both unset.
		String[] reasonDisplay = { "Illness", "Vacation" };
		for (int i = 0; i < 2; i++) {
			if (reason.equalsIgnoreCase(reasonDisplay[i])) {
				if (reason.equalsIgnoreCase("Illness")) {
					model.setCustomShopIcon(getResources().getString(
							R.string.iconSick));
					model.setCustomTitle(getResources().getString(
							R.string.shop_run_title_part)
							+ " "
							+ getResources().getString(R.string.txtDisease));
				} else if (reason.equalsIgnoreCase("Vacation")) {
					model.setCustomShopIcon(getResources().getString(
							R.string.iconVacation));
					model.setCustomTitle(getResources().getString(
							R.string.shop_run_title_part)
							+ " "
							+ getResources()
									.getString(R.string.Urlaubkrank_option_2));
				}
			}
		}
	}

	/**
	 * This method use get Image realted to shop run
	 */
	private void getImagesRelatedToShopRun() {
		// With three models, successive calls fetch receipts for indexes 0, 1 and 2, each call
		// coming back from the previous task's onPostExecute; the call with index 3 builds the
		// adapter.
		getImageAsyncIndex++;
		if (getImageAsyncIndex < mListPastShopCustomModel.size()) {
			getImagesIfAny(mListPastShopCustomModel.get(getImageAsyncIndex)
					.getShopRunId());
		} else {
			// imagesList now has one entry per model, so adapter rows and click positions line up.
			setPastShopRunListAdapter(imagesList);
			mProgressDialog.dismiss();
		}

	}

	/**
	 * This method use to load the receipt images of the given shop run
	 * 
	 * @param shopRunId
	 */
	private void getImagesIfAny(String shopRunId) {
		// Each call starts exactly one task, and the next one starts only from that task's
		// onPostExecute, so fetches never overlap.
		new GetImagesFromShopIdAsynTask().execute(new String[] { shopRunId });
	}

	/**
	 * A class to asynchronously fetch image details from the given shop run id
	 *
	 */
	private class GetImagesFromShopIdAsynTask extends
			AsyncTask<String, Void, ArrayList<ReceiptDbData>> {

		@Override
		protected ArrayList<ReceiptDbData> doInBackground(String... params) {
			// The id is appended before fetching; because tasks run one after another, the ids
			// arrive in the same order as the imagesList entries added on completion.
			OCRPastShopRunActivity.this.shopRunIds.add(params[0]);
			return mScanPlusManagerProtocol.getReceipts(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<ReceiptDbData> result) {
			super.onPostExecute(result);
			// No receipts, or a first receipt with a non-empty QR code, both store null, so the
			// row is not clickable. Otherwise the whole receipt list is stored.
			if (result.size() == 0) {
				imagesList.add(null);
			} else if (result.get(0).getReceiptQRCode() != null
					&& result.get(0).getReceiptQRCode().length() > 0) {
				imagesList.add(null);
			} else {
				imagesList.add(result);
			}
			getImagesRelatedToShopRun();
		}
	}

	/**
	 * This method use to set adapter
	 */
	private void setPastShopRunListAdapter(
			ArrayList<ArrayList<ReceiptDbData>> imagesPath) {
		// The adapter gets the sorted models and the parallel image lists, and pairs them by
		// position.
		mPastShopRunAdapter = new OCRPastShopRunAdapter(
				OCRPastShopRunActivity.this, mListPastShopCustomModel,
				imagesPath);
		lst_past_shop_price_header.setAdapter(mPastShopRunAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mTvTitle = findViewById(R.id.tvHeaderTitle);
		mLlLeftMenu = findViewById(R.id.llHome);
		mLlInfo = findViewById(R.id.llInfo);
		// The info button is shown on this screen and opens the context info screen in onClick.
		mLlInfo.setVisibility(View.VISIBLE);
		lst_past_shop_price_header = findViewById(R.id.lst_past_shop_price_header);
		txt_no_past_purchase = findViewById(R.id.txt_no_past_purchase);
	}

	private void initDrawerLayout() {
		mDrawerLayout = findViewById(R.id.drawer_layout);
		// The drawer fragment gets this class name, so it can tell which screen hosts it. The
		// state-loss commit allows the transaction even if state has already been saved. A recreated
		// activity keeps the one restored from its saved state.
		if (!isFinishing() && getSupportFragmentManager().findFragmentById(R.id.ll_drawer_content) == null) {
			OCRFragmentNavigationDrawer fragment = OCRFragmentNavigationDrawer
					.newInstance(OCRPastShopRunActivity.class.getName());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.ll_drawer_content, fragment, null)
					.commitAllowingStateLoss();
		}
	}

	private void onClickListeners() {
		mLlLeftMenu.setOnClickListener(this);
		mLlInfo.setOnClickListener(this);
		lst_past_shop_price_header
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A row opens the receipt image screen only when its imagesList entry is
						// non-null, passing the shop run id at the same position, so both lists
						// must stay in model order.
						if (imagesList != null
								&& imagesList.size() >= position) {
							if (imagesList.get(position) != null) {
								startActivity(new Intent(
										OCRPastShopRunActivity.this,
										OCRPastShopRunReceiptImageActivity.class)
										.putExtra("past_shop_run_id",
												shopRunIds.get(position)));
							}
						}
					}
				});
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llHome:
			openDrawer();
			break;

		case R.id.llInfo:
			Intent mIntent = new Intent(this, OCRContextInfoActivity.class);
			// Passes this class name as "from" so the info screen can tell which screen opened it.
			mIntent.putExtra("from", getClass().getName());
			startActivity(mIntent);
			break;
		}

	}

	/**
	 * The delegate callbacks below are required by ScanPlusManagerDelegate, and this screen leaves
	 * every one of them empty.
	 */
	@Override
	public void managerDidRegisterSucceed(ScanPlusManagerProtocol scanPlusManager) {
	}

	@Override
	public void managerDidRegisterFail(ScanPlusManagerProtocol scanPlusManager,
			String message) {	
	}

	@Override
	public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManager,
			int status, List<ShopDbData> shops) {
	}

	@Override
	public void surveyCountCallBack(ScanPlusManagerProtocol scanPlusManager,
			int count) {
	}

	@Override
	public void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManager,
			ShopRunDbData shopRun) {	
	}

	@Override
	public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManager,
			String errorMessage) {
	}

	@Override
	public void householdMembersDidUpdate(
			ScanPlusManagerProtocol scanPlusManager,
			List<HouseHoldMemberDbData> householdMembers) {
	}

	@Override
	public void termsCallback(ScanPlusManagerProtocol scanPlusManager,
			boolean isTermsAccepted, String errorMsg) {
	}

	@Override
	public void fcmUpdateCallBack(ScanPlusManagerProtocol scanPlusManager,
			boolean isSuccess, String message) {
	}

	/**
	 * Like the other web items, this opens a web view titled with the upper-cased menu label, then
	 * finishes this screen.
	 */
	@Override
	public void onVideoClicked(final String Url) {
		mDrawerLayout.closeDrawer(GravityCompat.START);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TillRollUtils.startWebViewActivity(
						OCRPastShopRunActivity.this,
						getResources().getString(R.string.VideoLeftMenu)
								.toUpperCase(Locale.getDefault()), Url);
				TillRollUtils.finishWithNoTransition(OCRPastShopRunActivity.this);
			}
		}, 400);

	}

	@Override
	public void scannedProductInfo(ScanPlusManagerProtocol scanPlusManager, String title, String scanCode, String symbology, String scannedSymbology) {
	}
}
