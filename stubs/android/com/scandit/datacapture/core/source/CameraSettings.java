// Stand-in for the Scandit data-capture SDK's CameraSettings (the SDK is not served).
// The stand-in camera drives no hardware, so there is nothing to set.
package com.scandit.datacapture.core.source;

public class CameraSettings {
}
