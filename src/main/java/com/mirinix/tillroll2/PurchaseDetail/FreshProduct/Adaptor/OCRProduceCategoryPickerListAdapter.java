/*
 * Binds each no-scan article to a list row that shows its name, an icon found by name among the
 * app's drawables, and a group separator. Whether the separator shows depends on mCategoryQty, a
 * list of indices supplied by the caller. A row gets a separator when its position plus one
 * appears in that list. With the boundary list the picker activity builds, that marks the last row
 * of each category group.
 */
package com.mirinix.tillroll2.PurchaseDetail.FreshProduct.Adaptor;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.R;
import com.mirinix.tillrolllib.DataModel.NoScanArticlesDbData;

import java.util.List;

public class OCRProduceCategoryPickerListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * As built by the picker activity, holds the index where each new category starts, followed by
     * the total article count; only sumOfCountOnCondition reads it.
     */
    List<Integer> mCategoryQty;
    private List<NoScanArticlesDbData> mArticleObjects;

    public OCRProduceCategoryPickerListAdapter(Context context, List<NoScanArticlesDbData> mArticleObjects, List<Integer> mCategoryQty) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.mArticleObjects = mArticleObjects;
        this.mCategoryQty = mCategoryQty;

    }

    @Override
    public int getCount() {
        // The row count follows the article list alone; the length of mCategoryQty has no effect
        // on it.
        return mArticleObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.layout_ocr_produce_cat_list_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        view.setTag(holder);

        holder.txt_vw_fresh_product_cat_name.setText(mArticleObjects.get(position).getArticleName());

        // getIdentifier turns the article's icon name into a drawable id and returns 0 when no
        // drawable has that name, in which case the image keeps whatever the layout gives it.
        int resID = context.getResources().getIdentifier(mArticleObjects.get(position).getArticleIcon(), "drawable", context.getPackageName());
        if (resID != 0) {// if resource is valid...
            // The two-argument getDrawable exists only from API 21, so older devices fall back to
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.img_vw_fresh_product_cat_name.setImageDrawable(context.getResources().getDrawable(resID, null));
            } else {
                holder.img_vw_fresh_product_cat_name.setImageDrawable(context.getResources().getDrawable(resID));
            }
        }

        // Example: categories Fruit, Fruit, Veg give mCategoryQty [2, 3]; position 0 looks for 1
        // and hides the separator, position 1 finds 2 and shows it, position 2 finds 3 and shows
        // it.
        if (position == sumOfCountOnCondition(position)) {
            holder.groupSaprater.setVisibility(View.VISIBLE);
        } else {
            holder.groupSaprater.setVisibility(View.GONE);
        }

        return view;

    }

    private class MyViewHolder {
        ImageView img_vw_fresh_product_cat_name;
        RelativeLayout rl_fresh_product_cat_name;
        TextViewArialRegular txt_vw_fresh_product_cat_name;
        LinearLayout groupSaprater;

        public MyViewHolder(View item) {
            img_vw_fresh_product_cat_name = item.findViewById(R.id.img_vw_fresh_product_cat_name);
            rl_fresh_product_cat_name = item.findViewById(R.id.rl_fresh_product_cat_name);
            txt_vw_fresh_product_cat_name = item.findViewById(R.id.txt_vw_fresh_product_cat_name);
            groupSaprater = item.findViewById(R.id.groupSaprater);

        }
    }

    /**
     * Returns the position itself when some entry equals position + 1, otherwise -1; since
     * positions are never negative, the caller's equality test is true exactly on a match, and an
     * empty list never matches.
     */
    private int sumOfCountOnCondition(int position) {

        for (int j = 0; j < mCategoryQty.size(); j++) {

            if (mCategoryQty.get(j) == (position + 1)) {
                return position;
            }

        }
        return -1;
    }

}
