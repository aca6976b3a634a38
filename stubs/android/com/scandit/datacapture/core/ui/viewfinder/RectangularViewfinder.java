// Stand-in for the Scandit data-capture SDK's RectangularViewfinder (the SDK is not served).
package com.scandit.datacapture.core.ui.viewfinder;

public class RectangularViewfinder {
}
