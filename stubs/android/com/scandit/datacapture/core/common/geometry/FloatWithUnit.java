// Stand-in for the Scandit data-capture SDK's FloatWithUnit (the SDK is not served): a value and its unit.
package com.scandit.datacapture.core.common.geometry;

public class FloatWithUnit {

    private final float mValue;
    private final MeasureUnit mUnit;

    public FloatWithUnit(float value, MeasureUnit unit) {
        mValue = value;
        mUnit = unit;
    }
}
