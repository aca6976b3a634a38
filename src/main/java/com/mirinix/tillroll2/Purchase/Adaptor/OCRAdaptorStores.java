/*
 * Feeds an expandable list of shops grouped under category headings, and narrows the first group
 * to shops that match a search text. The constructor keeps the caller's list as the shown list and
 * a separate copy of its group references as the unfiltered source. filterShops builds the shown
 * groups from that copy and then calls notifyDataSetChanged, after which the list callbacks read
 * the new groups. Child rows show each shop's display name, and a placeholder shop with id -1 is
 * drawn as an italic no-match line. Only the first group is searched.
 */
package com.mirinix.tillroll2.Purchase.Adaptor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;

import com.mirinix.tillroll2.Fonts.TextViewArialBold;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.Purchase.Model.ModelGroupedShops;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.ShopDbData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OCRAdaptorStores extends BaseExpandableListAdapter {

    private Context mContext;
    private List<ModelGroupedShops> mListGroupedShops;
    /**
     * Holds the same group objects as the list given to the constructor, so clearing or replacing
     * mListGroupedShops does not lose the unfiltered groups; the shop lists inside the groups are
     * still shared.
     */
    private List<ModelGroupedShops> mOriginalGroupedShopsList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    /**
     * When false, the first group's header is drawn as an empty frame instead of a titled row.
     */
    private boolean mIsRecentShopsList = false;

    public OCRAdaptorStores(Context context, List<ModelGroupedShops> listGroupedShops, boolean isRecentShopsList) {
        mContext = context;
        mListGroupedShops = listGroupedShops;
        mLayoutInflater = LayoutInflater.from(context);
        mIsRecentShopsList = isRecentShopsList;
        for (ModelGroupedShops group : listGroupedShops) {
            mOriginalGroupedShopsList.add(group);
        }
    }

    @Override
    public int getGroupCount() {
        return mListGroupedShops.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position past the end of the current groups gives zero children instead of an
        // exception.
        if (mListGroupedShops.size() > groupPosition) {
            return mListGroupedShops.get(groupPosition).getShops().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListGroupedShops.get(groupPosition).getShopCategory();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mListGroupedShops.get(groupPosition).getShops().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the shop's own id, which is what hasStableIds relies on; the
        // no-match placeholder has id -1.
        return mListGroupedShops.get(groupPosition).getShops().get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View row;

        // In a list that is not the recent-shops list, the first group gets a bare FrameLayout
        // with no title. Every other header inflates the group layout. convertView is not reused,
        // so a new view is built on each call.
        if (groupPosition == 0 && !mIsRecentShopsList) {
            row = new FrameLayout(mContext);

        } else {
            row = mLayoutInflater.inflate(R.layout.layout_store_group, parent, false);
        }

        String groupTitle = (String) getGroup(groupPosition);

        // Mirrors the condition above: only the inflated layout has a tvCategory view, so the bare
        // frame must be skipped here.
        if (groupPosition != 0 || mIsRecentShopsList) {
            TextViewArialBold tvTitle = row.findViewById(R.id.tvCategory);
            tvTitle.setText(groupTitle);
        }

        return row;


    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.layout_store_list_item, parent, false);
        }

        TextViewArialRegular tvItem = convertView.findViewById(R.id.tvStoreName);
        ShopDbData shopDbData = (ShopDbData) getChild(groupPosition, childPosition);

        // Id -1 marks the placeholder that filterShops adds when nothing matches. For a search of
        // "abc" the row reads "abc", a space and the noStoresMatched string, with only the first
        // three characters in italics.
        if (shopDbData.getId() == -1) {
            String txt = shopDbData.getDisplayName();
            StyleSpan iss = new StyleSpan(Typeface.ITALIC);
            SpannableString str = new SpannableString(txt + " " + mContext.getResources().getString(R.string.noStoresMatched));
            str.setSpan(iss, 0, txt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvItem.setText(str);
        } else {
            tvItem.setText(shopDbData.getDisplayName());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Expects a non-null search text and at least one original group. Any non-empty text rebuilds
     * the shown groups; an empty one restores every original group.
     */
    public void filterShops(String searchStr) {
        if (!searchStr.equalsIgnoreCase("")) {
            List<ModelGroupedShops> filtered = new ArrayList<>();
            filtered.clear();

            ModelGroupedShops group = mOriginalGroupedShopsList.get(0);
            List<ShopDbData> shops = new ArrayList();
            List<ShopDbData> shops1 = new ArrayList();
            //get all stores having names begin with the searched keyword
            for (ShopDbData dbData : group.getShops()) {
                // Names are lowercased with the default locale and passed through replaceUmlaut,
                // but the search text only goes through replaceUmlaut, so it must already be
                // lowercase to match.
                String tempString = dbData.getDisplayName().toLowerCase(Locale.getDefault());
                tempString = TillRollUtils.replaceUmlaut(tempString);
                if (tempString.startsWith(TillRollUtils.replaceUmlaut(searchStr))) {
                    shops1.add(dbData);
                }
            }
            //get all stores having names contain with the searched keyword
            List<ShopDbData> shops2 = new ArrayList();
            // The second pass collects names that contain the text anywhere, skipping shops whose
            // shopId, compared case-insensitively, is already in shops1. With names Aldi, Kaufland
            // and Lidl and the search "l", shops1 holds Lidl and shops2 holds Aldi and Kaufland,
            // so the result is Lidl, Aldi, Kaufland.
            for (ShopDbData dbData : group.getShops()) {
                String tempString = dbData.getDisplayName().toLowerCase(Locale.getDefault());
                tempString = TillRollUtils.replaceUmlaut(tempString);
                if (tempString.contains(TillRollUtils.replaceUmlaut(searchStr))) {
                    Boolean added = false;
                    for (ShopDbData dbData1 : shops1) {
                        if (dbData1.getShopId().equalsIgnoreCase(dbData.getShopId())) {
                            added = true;
                        }
                    }
                    if (!added) {
                        shops2.add(dbData);
                    }
                }
            }

            for (ShopDbData tempDbData : shops1) {
                shops.add(tempDbData);
            }

            for (ShopDbData tempDbData : shops2) {
                shops.add(tempDbData);
            }

            // With no match the group gets a single placeholder shop whose id is -1 and whose
            // display name is the search text, so getChildView can show the no-match line.
            if (shops.size() == 0) {
                ShopDbData dbData = new ShopDbData();
                dbData.setShopCategory("");
                dbData.setShopType("");
                dbData.setId(-1);
                dbData.setShopId(String.valueOf(-1));
                dbData.setDisplayName(searchStr);
                shops.add(dbData);
            }

            ModelGroupedShops modelGroupedShops = new ModelGroupedShops();
            modelGroupedShops.setShopCategory(mOriginalGroupedShopsList.get(0).getShopCategory());
            modelGroupedShops.setShops(shops);

            filtered.add(modelGroupedShops);

            // The second and third original groups are added unchanged when present; groups from
            // the fourth on are left out of the filtered list.
            if (mOriginalGroupedShopsList.size() > 1 && mOriginalGroupedShopsList.get(1) != null) {
                filtered.add(mOriginalGroupedShopsList.get(1));
            }
            if (mOriginalGroupedShopsList.size() > 2 && mOriginalGroupedShopsList.get(2) != null) {
                filtered.add(mOriginalGroupedShopsList.get(2));
            }

            // The list shown so far, at first the caller's own list, is emptied before the field
            // is switched to the new one.
            mListGroupedShops.clear();
            mListGroupedShops = filtered;

        } else {
            // Refills the current list object in place from the saved group references.
            mListGroupedShops.clear();
            for (ModelGroupedShops group : mOriginalGroupedShopsList) {
                mListGroupedShops.add(group);
            }
        }
        notifyDataSetChanged();
    }
}
