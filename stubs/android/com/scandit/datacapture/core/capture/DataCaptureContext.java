// Stand-in for the Scandit data-capture SDK's DataCaptureContext (the SDK is not served).
// It only keeps the licence key string and the frame source; it makes and checks no key.
package com.scandit.datacapture.core.capture;

import com.scandit.datacapture.core.source.Camera;

public class DataCaptureContext {

    private final String mLicenseKey;
    private Camera mFrameSource;

    private DataCaptureContext(String licenseKey) {
        mLicenseKey = licenseKey;
    }

    public static DataCaptureContext forLicenseKey(String licenseKey) {
        return new DataCaptureContext(licenseKey);
    }

    public void setFrameSource(Camera frameSource) {
        mFrameSource = frameSource;
    }
}
