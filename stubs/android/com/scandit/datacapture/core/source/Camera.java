// Stand-in for the Scandit data-capture SDK's Camera (the SDK is not served; it drives a device).
// No real camera: it only keeps the states it is switched to, and delivers no frames.
package com.scandit.datacapture.core.source;

public class Camera {

    private CameraSettings mSettings;
    private FrameSourceState mState = FrameSourceState.OFF;
    private TorchState mDesiredTorchState = TorchState.OFF;

    private Camera() {
    }

    /** There is no device here, so each call hands out a new camera, switched off. */
    public static Camera getDefaultCamera() {
        return new Camera();
    }

    public void applySettings(CameraSettings settings) {
        mSettings = settings;
    }

    /** Switches at once; whenDone, if given, runs afterwards. */
    public void switchToDesiredState(FrameSourceState state, Runnable whenDone) {
        mState = state;
        if (whenDone != null) {
            whenDone.run();
        }
    }

    /** The stand-in camera has a torch whose state can be switched. */
    public boolean isTorchAvailable() {
        return true;
    }

    public TorchState getDesiredTorchState() {
        return mDesiredTorchState;
    }

    public void setDesiredTorchState(TorchState state) {
        mDesiredTorchState = state;
    }
}
