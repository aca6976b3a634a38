// Stand-in for the Scandit data-capture SDK's Symbology (the SDK is not served): the symbologies the app names.
package com.scandit.datacapture.barcode.data;

public enum Symbology {
    AZTEC,
    CODABAR,
    CODE11,
    CODE25,
    CODE39,
    CODE93,
    CODE128,
    DATA_MATRIX,
    DOT_CODE,
    EAN8,
    EAN13_UPCA,
    GS1_DATABAR,
    GS1_DATABAR_EXPANDED,
    GS1_DATABAR_LIMITED,
    INTERLEAVED_TWO_OF_FIVE,
    KIX,
    LAPA4SC,
    MAXI_CODE,
    MICRO_PDF417,
    MSI_PLESSEY,
    PDF417,
    QR,
    RM4SCC,
    UPCE
}
