// Stand-in for the Scandit data-capture SDK's TorchState (the SDK is not served).
package com.scandit.datacapture.core.source;

public enum TorchState {
    ON,
    OFF
}
