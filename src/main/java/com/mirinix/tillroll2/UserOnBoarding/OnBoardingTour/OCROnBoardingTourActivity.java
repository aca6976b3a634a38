package com.mirinix.tillroll2.UserOnBoarding.OnBoardingTour;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.Fonts.ButtonArialBold;
import com.mirinix.tillroll2.Fonts.TextViewArialBold;
import com.mirinix.tillroll2.Preference.TillRollPreferences;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.UserOnBoarding.OnBoardingTour.Adaptor.OCRTourAdapter;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * On Boarding OnBoarding Tour Activity
 */
public class OCROnBoardingTourActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener
{

    private ViewPager mTourPager;
    private CirclePageIndicator mCirclePageIndicator;
    private OCRTourAdapter mOcrTourAdapter;
    private TextViewArialBold mTvSkip;
    private ButtonArialBold mBtnDone;
    private RelativeLayout mRlIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_tour);
        // Views must be looked up before the adapter is attached to the pager and indicator below.
        init();
        // To differentiate between images for RUCIM, DECIM and other countries
        if(TillRollPreferences.getHouseholdCountry(this).equalsIgnoreCase("rucim"))
        {
            mOcrTourAdapter = new OCRTourAdapter(getSupportFragmentManager(),4,false);

        }else if(TillRollPreferences.getHouseholdCountry(this).equalsIgnoreCase("decim")){
            mOcrTourAdapter = new OCRTourAdapter(getSupportFragmentManager(),6,true);
        }
        else
        {
            mOcrTourAdapter = new OCRTourAdapter(getSupportFragmentManager(),5,false);
        }
        mTourPager.setAdapter(mOcrTourAdapter);
        // Must follow setAdapter(), since the indicator needs a pager that already has an adapter.
        mCirclePageIndicator.setViewPager(mTourPager);
    }

    /**
     * on back press
     */
    @Override
    public void onBackPressed()
    {
        // Closing the tour only finishes this activity, so the previous screen is shown again.
        finish();
    }

    /**
     * initialising the fields and other JAVA objects
     */
    private void init()
    {
        mTourPager = findViewById(R.id.viewPager);
        mCirclePageIndicator = findViewById(R.id.pageindicator);
        mTvSkip = findViewById(R.id.tvSkip);
        mBtnDone = findViewById(R.id.btnDone);
        mRlIndicator = findViewById(R.id.rlIndicator);
        // Done stays hidden until the last page. onPageSelected() is not called for the initial
        // page, so this sets the starting state.
        mBtnDone.setVisibility(View.GONE);

        mBtnDone.setOnClickListener(this);
        mTvSkip.setOnClickListener(this);
        // The indicator takes over the pager's page listener and forwards events, so the listener
        // is registered here rather than on the pager.
        mCirclePageIndicator.setOnPageChangeListener(this);
    }

    /**
     * on click of the button's , the call is re directed to this implementation
     * @param view View
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Skip and Done behave alike: both close the tour.
            case R.id.tvSkip:
                onBackPressed();
                break;
            case R.id.btnDone:
                onBackPressed();
                break;
        }
    }

    /**
     * on page Scroll not to be implemented
     * @param i int
     * @param v float
     * @param i1 int
     */
    @Override
    public void onPageScrolled(int i, float v, int i1)
    {

    }

    /**
     * on page selected, this function is getting called
     * @param i int
     */
    @Override
    public void onPageSelected(int i)
    {
        // The last index is count - 1. With 5 pages, index 4 shows Done and hides the indicator
        // row, and moving back restores both.
        if (i == mOcrTourAdapter.getCount()-1)
        {
            mBtnDone.setVisibility(View.VISIBLE);
            mRlIndicator.setVisibility(View.INVISIBLE);
        } else {
            mBtnDone.setVisibility(View.GONE);
            mRlIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * on page state changed
     * @param i int
     */
    @Override
    public void onPageScrollStateChanged(int i)
    {

    }
}
