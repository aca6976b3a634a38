// Stand-in for the Scandit data-capture SDK's DataCaptureView (the SDK is not served).
// A plain FrameLayout that holds its controls; there is no camera preview to render.
package com.scandit.datacapture.core.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scandit.datacapture.core.capture.DataCaptureContext;
import com.scandit.datacapture.core.common.geometry.MarginsWithUnit;
import com.scandit.datacapture.core.ui.control.TorchSwitchControl;

public class DataCaptureView extends FrameLayout {

    private MarginsWithUnit mScanAreaMargins;

    private DataCaptureView(Context context) {
        super(context);
    }

    public static DataCaptureView newInstance(Context context, DataCaptureContext dataCaptureContext) {
        return new DataCaptureView(context);
    }

    public void addControl(TorchSwitchControl control) {
        addView(control, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public MarginsWithUnit getScanAreaMargins() {
        return mScanAreaMargins;
    }

    public void setScanAreaMargins(MarginsWithUnit margins) {
        mScanAreaMargins = margins;
    }
}
