// Stand-in for the Scandit data-capture SDK's BarcodeCaptureSession (the SDK is not served).
// The public constructor lets a test build a session holding the barcodes a device would have recognized.
package com.scandit.datacapture.barcode.capture;

import com.scandit.datacapture.barcode.data.Barcode;

import java.util.ArrayList;
import java.util.List;

public class BarcodeCaptureSession {

    private final List<Barcode> mNewlyRecognizedBarcodes;

    public BarcodeCaptureSession(List<Barcode> newlyRecognizedBarcodes) {
        mNewlyRecognizedBarcodes = new ArrayList<>(newlyRecognizedBarcodes);
    }

    public List<Barcode> getNewlyRecognizedBarcodes() {
        return mNewlyRecognizedBarcodes;
    }
}
