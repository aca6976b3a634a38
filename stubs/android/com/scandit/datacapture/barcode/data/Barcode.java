// Stand-in for the Scandit data-capture SDK's Barcode (the SDK is not served): a recognized code's data and symbology.
// The public constructor lets a test build what the device would have recognized.
package com.scandit.datacapture.barcode.data;

public class Barcode {

    private final String mData;
    private final Symbology mSymbology;

    public Barcode(String data, Symbology symbology) {
        mData = data;
        mSymbology = symbology;
    }

    public String getData() {
        return mData;
    }

    public Symbology getSymbology() {
        return mSymbology;
    }
}
