/*
 * Feeds onboarding tour pages to a view pager as fragments. The constructor fixes the page count
 * and picks animated or still slides. getItem then maps each position to a drawable and wraps it
 * in the matching fragment, which the state pager adapter builds only when a page is needed.
 */
package com.mirinix.tillroll2.UserOnBoarding.OnBoardingTour.Adaptor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.UserOnBoarding.OnBoardingTour.OCRGifViewFragment;
import com.mirinix.tillroll2.UserOnBoarding.OnBoardingTour.OCRImageViewFragment;

public class OCRTourAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count reported to the pager, taken as given; it is not tied to the number of slides
     * below.
     */
    int mCount;
    private final boolean mShowGifs;

    public OCRTourAdapter(FragmentManager supportFragmentManager, int tabCount, boolean showGifs) {

        super(supportFragmentManager);
        mCount = tabCount;
        mShowGifs = showGifs;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Fragment getItem(int position) {
        // The GIF set covers positions 0 to 5, six slides.
        if (mShowGifs) {
            switch (position) {
                case 0:
                    return OCRGifViewFragment.newInstance(R.drawable.slide_01);

                case 1:
                    return OCRGifViewFragment.newInstance(R.drawable.slide_02);

                case 2:
                    return OCRGifViewFragment.newInstance(R.drawable.slide_03);

                case 3:
                    return OCRGifViewFragment.newInstance(R.drawable.slide_04);

                case 4:
                    return OCRGifViewFragment.newInstance(R.drawable.slide_05);

                case 5:
                    return OCRGifViewFragment.newInstance(R.drawable.slide_06);

            }
            // Any other position, e.g. 6 when tabCount is 7, repeats the first slide instead of
            // failing.
            return OCRGifViewFragment.newInstance(R.drawable.slide_01);
        }
        else {
            switch (position) {
                case 0:
                    return OCRImageViewFragment.newInstance(R.drawable.tour_1);


                case 1:
                    return OCRImageViewFragment.newInstance(R.drawable.tour_2);


                case 2:
                    return OCRImageViewFragment.newInstance(R.drawable.tour_3);

                case 3:
                    return OCRImageViewFragment.newInstance(R.drawable.tour_4);
                case 4:
                    return OCRImageViewFragment.newInstance(R.drawable.tour_5);
            }
            // The still-image set stops at position 4, so from position 5 on the first image is
            // shown again.
            return OCRImageViewFragment.newInstance(R.drawable.tour_1);
        }
    }
}
