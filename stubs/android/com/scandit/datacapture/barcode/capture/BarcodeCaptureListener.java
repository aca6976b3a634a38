// Stand-in for the Scandit data-capture SDK's BarcodeCaptureListener (the SDK is not served).
// Only onBarcodeScanned is called (see BarcodeCapture.deliverSession); the others may be overridden.
package com.scandit.datacapture.barcode.capture;

import com.scandit.datacapture.core.data.FrameData;

public interface BarcodeCaptureListener {

    void onBarcodeScanned(BarcodeCapture barcodeCapture, BarcodeCaptureSession session, FrameData frameData);

    default void onSessionUpdated(BarcodeCapture barcodeCapture, BarcodeCaptureSession session, FrameData frameData) {
    }

    default void onObservationStarted(BarcodeCapture barcodeCapture) {
    }

    default void onObservationStopped(BarcodeCapture barcodeCapture) {
    }
}
