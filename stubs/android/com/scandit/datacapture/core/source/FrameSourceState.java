// Stand-in for the Scandit data-capture SDK's FrameSourceState (the SDK is not served).
package com.scandit.datacapture.core.source;

public enum FrameSourceState {
    ON,
    OFF
}
