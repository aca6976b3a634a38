// Stand-in for the Scandit data-capture SDK's BarcodeCaptureOverlay (the SDK is not served).
// It only keeps its viewfinder; there is no preview to draw on.
package com.scandit.datacapture.barcode.ui.overlay;

import com.scandit.datacapture.barcode.capture.BarcodeCapture;
import com.scandit.datacapture.core.ui.DataCaptureView;
import com.scandit.datacapture.core.ui.viewfinder.RectangularViewfinder;

public class BarcodeCaptureOverlay {

    private RectangularViewfinder mViewfinder;

    private BarcodeCaptureOverlay() {
    }

    public static BarcodeCaptureOverlay newInstance(BarcodeCapture barcodeCapture, DataCaptureView view) {
        return new BarcodeCaptureOverlay();
    }

    public RectangularViewfinder getViewfinder() {
        return mViewfinder;
    }

    public void setViewfinder(RectangularViewfinder viewfinder) {
        mViewfinder = viewfinder;
    }
}
