// Stand-in for the Scandit data-capture SDK's MeasureUnit (the SDK is not served).
package com.scandit.datacapture.core.common.geometry;

public enum MeasureUnit {
    FRACTION
}
