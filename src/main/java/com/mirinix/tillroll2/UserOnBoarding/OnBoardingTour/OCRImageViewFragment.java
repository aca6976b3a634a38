/*
 * Fragment for the tour that shows one drawable resource in an ImageView. The resource id is
 * passed in the arguments by newInstance and resolved in onCreateView with the getDrawable
 * overload that the device's API level supports.
 */
package com.mirinix.tillroll2.UserOnBoarding.OnBoardingTour;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.mirinix.tillroll2.R;

/**
 * Fragment to load image on tour
 */
public class OCRImageViewFragment extends Fragment
{
    public OCRImageViewFragment()
    {
        // Required empty public constructor
    }

    /**
     * The id is kept under the "drawable" key of the arguments, so the fragment can be recreated
     * with it through the empty constructor.
     */
    public static OCRImageViewFragment newInstance(int drawable)
    {
        OCRImageViewFragment fragment = new OCRImageViewFragment();

        Bundle args = new Bundle();
        args.putInt("drawable",drawable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Context context = inflater.getContext();
        View view = inflater.inflate(R.layout.fragment_imageview, container, false);


        // Assumes the fragment was built with newInstance; without arguments, getArguments() is
        // null.
        int drawable = getArguments().getInt("drawable");

        Drawable dr;
        // The two-argument getDrawable exists only from API 21 (Lollipop), so older devices use
        // the one-argument form.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            dr = context.getResources().getDrawable(drawable);
        }
        else
        {
            // Passing a null theme loads the drawable without theme attributes applied.
            dr= context.getResources().getDrawable(drawable,null);
        }
        ImageView imageView = view.findViewById(R.id.imageView);
        imageView.setImageDrawable(dr);
        return view;
    }
}
