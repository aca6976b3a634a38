/*
 * Fragment that shows one GIF resource in a GifImageView. The resource id is passed through
 * newInstance and read back when the view is created.
 */
package com.mirinix.tillroll2.UserOnBoarding.OnBoardingTour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mirinix.tillroll2.R;

import pl.droidsonroids.gif.GifImageView;

public class OCRGifViewFragment extends Fragment
{

    public OCRGifViewFragment()
    {
        // Required empty public constructor
    }

    /**
     * The id goes into the arguments Bundle under "drawable" so that it survives the fragment
     * being recreated through the empty constructor.
     */
    public static OCRGifViewFragment newInstance(int drawable)
    {
        OCRGifViewFragment fragment = new OCRGifViewFragment();

        Bundle args = new Bundle();
        args.putInt("drawable",drawable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_gifview, container, false);
        // Assumes the fragment was built with newInstance; getArguments() returns null when only
        // the constructor was used.
        int drawable = getArguments().getInt("drawable");
        GifImageView gifImageView = view.findViewById(R.id.imageViewGif);
        gifImageView.setImageResource(drawable);
        return view;
    }

}
