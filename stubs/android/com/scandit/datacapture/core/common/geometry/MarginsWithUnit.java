// Stand-in for the Scandit data-capture SDK's MarginsWithUnit (the SDK is not served): four margins.
package com.scandit.datacapture.core.common.geometry;

public class MarginsWithUnit {

    private final FloatWithUnit mLeft;
    private final FloatWithUnit mTop;
    private final FloatWithUnit mRight;
    private final FloatWithUnit mBottom;

    public MarginsWithUnit(FloatWithUnit left, FloatWithUnit top, FloatWithUnit right, FloatWithUnit bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }
}
