/*
 * Shows each receipt bitmap as one page of a ViewPager. getCount sizes the pager from the list,
 * instantiateItem builds an ImageView for a position and adds it to the container, and destroyItem
 * removes that same view when the pager lets the page go.
 */
package com.mirinix.tillroll2.PurchaseDetail.Receipt.Adaptor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class OCRReceiptPagerAdaptor extends PagerAdapter {

    private Context mContext;

    /**
     * Replaced in the constructor by the caller's list, so this empty default is never what the
     * pager reads.
     */
    private ArrayList<Bitmap> mReceiptBitmaps = new ArrayList<>();

    public OCRReceiptPagerAdaptor(Context mContext, ArrayList<Bitmap> mReceiptBitmaps) {
        // The caller's list is kept by reference, not copied, so changes to it made elsewhere
        // change what getCount and instantiateItem see.
        this.mReceiptBitmaps = mReceiptBitmaps;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mReceiptBitmaps.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(mReceiptBitmaps.get(position));
        container.addView(imageView);
        // The ImageView is itself the page key, which is why isViewFromObject can compare by
        // identity and destroyItem can cast it straight back to a View.
        return imageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        container.removeView((View)object);
    }

}
