/*
 * Binds a list of past shop entries to list rows, one row per entry, and reuses rows through a
 * view holder stored as each row view's tag. Every row shows a title and an icon. Entries with a
 * non-empty shop id show a price and a creation date, and all others show a start and an end date.
 * The images list is read only at the same position, to decide whether the next-arrow icon shows,
 * so it needs at least as many elements as the shop list.
 */
package com.mirinix.tillroll2.PastShopRun.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mirinix.tillroll2.Fonts.TextViewArialBold;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Fonts.TextViewIconFont;
import com.mirinix.tillroll2.PastShopRun.PastRunModel.PastShopCustomModel;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.ReceiptDbData;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/***
 * OCRPastShopRunAdapter is a class having the list of the past shops.
 */
public class OCRPastShopRunAdapter extends BaseAdapter {
    /**
     * Created once from the context and reused for every row that has to be inflated.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * The row source: getCount and every position in getView index this list.
     */
    private List<PastShopCustomModel> mListShopRunData;
    /**
     * Read by position alongside mListShopRunData, so get(position) must be valid for every row; a
     * null element hides the next arrow.
     */
    private ArrayList<ArrayList<ReceiptDbData>> mImagesList;
    private Context mContext;

    /***
     * OCRPastShopRunAdapter a constructor.
     *
     * @param context         The context of the activity.
     * @param listShopRunData The list of the past shops.
     * @param imagesList      The list of images related to any past shop run
     */
    public OCRPastShopRunAdapter(Context context,
                                 ArrayList<PastShopCustomModel> listShopRunData,
                                 ArrayList<ArrayList<ReceiptDbData>> imagesList) {
        // The context is kept for string and resource lookups while binding rows.
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Both lists are stored by reference, so later changes to the caller's lists show up in
        // rows bound afterwards.
        mListShopRunData = listShopRunData;
        mImagesList = imagesList;
    }

    /****
     * getCount a method to get the count of the list.
     */
    @Override
    public int getCount() {
        // The count comes from the shop list alone; the images list is never sized against it.
        return mListShopRunData.size();
    }

    /**
     * No item object is exposed: every position returns null, so callers that need an entry read
     * it from their own list.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    /**
     * Every position reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * getView is the individual view for the position.
     *
     * @param position    An integer representing the position of the adapter.
     * @param convertView A view representing the view at that position.
     * @param parent      A view group to inflate a single view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder;
        // A null convertView means no row is available to recycle, so a new one is inflated with
        // the parent for layout parameters but not attached, because the list attaches rows
        // itself.
        if (convertView == null) {
            convertView = mLayoutInflater
                    .inflate(R.layout.past_shop_run_list_item, parent, false);
            myViewHolder = new MyViewHolder(convertView);
            convertView.setTag(myViewHolder);
        } else {
            // A recycled row already carries its holder, so its child views are not looked up
            // again.
            myViewHolder = (MyViewHolder) convertView.getTag();
        }
        // Each branch below sets every text field, so a recycled row never keeps values from the
        // entry it showed before.
        myViewHolder.txt_past_shop_name
                .setText(mListShopRunData.get(position).getCustomTitle());
        // A non-null, non-empty shop id selects the price-and-date layout; a null or empty id
        // selects the start/end date layout.
        if (mListShopRunData.get(position).getCustomShopId() != null
                && !mListShopRunData.get(position).getCustomShopId()
                .equalsIgnoreCase("")) {
            myViewHolder.txt_past_shop_price_header
                    .setText(mContext.getString(R.string.txtSumme));
            myViewHolder.txt_past_shop_date_header
                    .setText(mContext.getString(R.string.txtDate));
            // When the decimalPlaceSupported string equals "no" in any case, the total is printed
            // as it stands. Otherwise it is rounded to two places half-up, for example 12.345
            // becomes 12.35 and 12.5 becomes 12.50.
            String totalPriceString =
                    mContext.getResources().getString(R.string.decimalPlaceSupported).equalsIgnoreCase("no") ?
                            String.valueOf(mListShopRunData.get(position).getCustomTotalPrice()) :
                            String.valueOf(mListShopRunData.get(position).getCustomTotalPrice().setScale(2, RoundingMode.HALF_UP));
            // Every dot becomes a comma before the currency is appended, so "12.35" is shown as
            // "12,35 " followed by the Currency string.
            myViewHolder.txt_past_shop_price_value.setText(totalPriceString.replace(".", ",")
                    + " " + mContext.getResources().getString(R.string.Currency));
            myViewHolder.txt_past_shop_date_value.setText(TillRollUtils
                    .covertSimpleDateToFormattedDate(
                            mListShopRunData.get(position).getCustomCreatedAt()));
        } else {
            // Both headers are the string resource followed by " :".
            myViewHolder.txt_past_shop_price_header.setText(
                    mContext.getString(R.string.Urlaubkrank_date_1) + " " +
                            ":");
            myViewHolder.txt_past_shop_date_header.setText(
                    mContext.getString(R.string.Urlaubkrank_date_2) + " " +
                            ":");
            // A missing start or end date sets empty text instead of leaving the recycled row's
            // old date.
            if (mListShopRunData.get(position).getCustomStart() != null) {
                myViewHolder.txt_past_shop_price_value.setText(TillRollUtils
                        .covertSimpleDateToFormattedDate(
                                mListShopRunData.get(position).getCustomStart()));
            } else {
                myViewHolder.txt_past_shop_price_value.setText("");
            }
            if (mListShopRunData.get(position).getCustomEnd() != null) {
                myViewHolder.txt_past_shop_date_value.setText(TillRollUtils
                        .covertSimpleDateToFormattedDate(
                                mListShopRunData.get(position).getCustomEnd()));
            } else {
                myViewHolder.txt_past_shop_date_value.setText("");
            }
        }

        // INVISIBLE rather than GONE keeps the arrow's space, so row layouts line up whether or
        // not images exist.
        if (mImagesList.get(position) != null) {
            myViewHolder.icon_past_shop_detail_next.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.icon_past_shop_detail_next.setVisibility(View.INVISIBLE);
        }
        // The icon is text rendered in the icon font.
        myViewHolder.icon_past_shop_detail_shop_icon
                .setText(mListShopRunData.get(position).getCustomShopIcon());
        return convertView;
    }


    /***
     * MyViewHolder a class to hold all view and use all them at once.
     */
    private class MyViewHolder {
        /**
         * Fields are filled once per inflated row and reused each time the row is recycled.
         */
        TextViewIconFont icon_past_shop_detail_next,
                icon_past_shop_detail_shop_icon;
        TextViewArialRegular txt_past_shop_price_header,
                txt_past_shop_date_header, txt_past_shop_name;
        TextViewArialBold txt_past_shop_price_value,
                txt_past_shop_date_value;

        /**
         * All seven child views are looked up here, once per inflated row.
         */
        public MyViewHolder(View view) {
            icon_past_shop_detail_shop_icon =
                    view.findViewById(R.id.icon_past_shop_detail_shop_icon);
            txt_past_shop_price_header =
                    view.findViewById(R.id.txt_past_shop_price_header);
            txt_past_shop_date_header =
                    view.findViewById(R.id.txt_past_shop_date_header);
            txt_past_shop_name = view.findViewById(R.id.txt_past_shop_name);
            txt_past_shop_price_value =
                    view.findViewById(R.id.txt_past_shop_price_value);
            txt_past_shop_date_value =
                    view.findViewById(R.id.txt_past_shop_date_value);
            icon_past_shop_detail_next =
                    view.findViewById(R.id.icon_past_shop_detail_next);
        }
    }
}
