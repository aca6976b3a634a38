/*
 * Shows household members as rows of a single-choice list, each with a radio button and the
 * member's display name. A row is checked when the entry at its position in the custom array
 * equals mSelected, so the array must be at least as long as the member list.
 */
package com.mirinix.tillroll2.Purchase.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.R;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;

import java.util.List;

public class OCRHouseHoldActivityListAdapter extends BaseAdapter {
    private Context context;
    private List<HouseHoldMemberDbData> mListHouseHoldName;
    private LayoutInflater layoutInflater;
    /**
     * Value that the custom array entries are compared with; it starts as "1" and nothing in this
     * class changes it.
     */
    private String mSelected = "1";
    private String[] mHouseHoldMemberCustomArray;

    public OCRHouseHoldActivityListAdapter(Context context, List<HouseHoldMemberDbData> mListHouseHoldName,
                                           String[] mHouseHoldMemberCustomArray) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.mListHouseHoldName = mListHouseHoldName;
        this.mHouseHoldMemberCustomArray = mHouseHoldMemberCustomArray;
    }

    @Override
    public int getCount() {
        return mListHouseHoldName.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return fixed values, so callers have to index mListHouseHoldName
        // themselves.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. Rows therefore start
        // unchecked, and only a matching row is set checked below; the holder tagged on the view
        // is not read back here.
        convertView = layoutInflater.inflate(R.layout.layout_single_selectable_item, parent, false);
        MyViewHolder mViewHolder = new MyViewHolder(convertView);
        convertView.setTag(mViewHolder);

        HouseHoldMemberDbData houseHoldMemberDbData = mListHouseHoldName.get(position);
        mViewHolder.txt_vw_house_hold_member.setText(houseHoldMemberDbData.getDisplayName());

        if (mSelected.equals(mHouseHoldMemberCustomArray[position])) {
            mViewHolder.radiobtn_house_hold_member.setChecked(true);
            mViewHolder.txt_vw_house_hold_member.setSelected(true);
        }

        return convertView;
    }

    private class MyViewHolder {
        AppCompatRadioButton radiobtn_house_hold_member;
        LinearLayout rlOption_house_hold_member;
        TextViewArialRegular txt_vw_house_hold_member;

        public MyViewHolder(View item) {
            radiobtn_house_hold_member = item.findViewById(R.id.rdBtnItem);
            rlOption_house_hold_member = item.findViewById(R.id.rlOption_house_hold_member);
            txt_vw_house_hold_member = item.findViewById(R.id.tvItemName);
        }
    }
}
