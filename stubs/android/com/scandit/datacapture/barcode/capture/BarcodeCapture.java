// Stand-in for the Scandit data-capture SDK's BarcodeCapture (the SDK is not served; it drives the camera, a device).
// It keeps its settings, enabled flag and listeners and never scans by itself. deliverSession is the one extra
// entry: it does what the SDK's device would, handing a recognized session to the listeners.
package com.scandit.datacapture.barcode.capture;

import com.scandit.datacapture.core.capture.DataCaptureContext;
import com.scandit.datacapture.core.data.FrameData;
import com.scandit.datacapture.core.source.CameraSettings;

import java.util.ArrayList;
import java.util.List;

public class BarcodeCapture {

    private final BarcodeCaptureSettings mSettings;
    private final List<BarcodeCaptureListener> mListeners = new ArrayList<>();
    private boolean mEnabled = true;

    private BarcodeCapture(BarcodeCaptureSettings settings) {
        mSettings = settings;
    }

    public static BarcodeCapture forDataCaptureContext(DataCaptureContext dataCaptureContext,
                                                       BarcodeCaptureSettings settings) {
        return new BarcodeCapture(settings);
    }

    public static CameraSettings createRecommendedCameraSettings() {
        return new CameraSettings();
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void addListener(BarcodeCaptureListener listener) {
        mListeners.add(listener);
    }

    /**
     * Hands the session to each listener's onBarcodeScanned, on the calling thread, if the capture
     * is enabled; a disabled capture reports nothing.
     */
    public void deliverSession(BarcodeCaptureSession session) {
        if (!mEnabled) {
            return;
        }
        FrameData frameData = new FrameData() {
        };
        for (BarcodeCaptureListener listener : new ArrayList<>(mListeners)) {
            listener.onBarcodeScanned(this, session, frameData);
        }
    }
}
