// Stand-in for the Scandit data-capture SDK's FrameData (the SDK is not served).
// There is no camera here, so a frame carries no image.
package com.scandit.datacapture.core.data;

public interface FrameData {
}
