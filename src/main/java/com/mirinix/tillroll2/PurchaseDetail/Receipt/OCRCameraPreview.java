/*
 * Hosts a single SurfaceView that shows a live Camera preview and ties the camera to that
 * surface's lifecycle. setCamera binds a camera to the surface holder and starts the preview;
 * surfaceCreated rebinds and restarts it, and surfaceDestroyed stops it without releasing the
 * camera. surfaceChanged stops the preview, chooses picture and preview sizes, turns the flash
 * off, applies the parameters and restarts. mSurfaceCreated, guarded by mSurfaceLock, records
 * whether the surface currently exists and is read through isSurfaceCreated.
 */
package com.mirinix.tillroll2.PurchaseDetail.Receipt;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mirinix.tillroll2.Utils.Logger;
import com.mirinix.tillroll2.Utils.TillRollUtils;

import java.util.List;

public class OCRCameraPreview extends ViewGroup implements SurfaceHolder.Callback{
    private final String TAG = "Preview";

    /**
     * Set only by setCamera and may be null; setCamera, surfaceChanged and surfaceDestroyed skip
     * all camera work while it is null.
     */
    Camera mCamera;
    SurfaceView mSurfaceView;
    SurfaceHolder mHolder;
    Camera.Size mPreviewSize;
    List<Camera.Size> mSupportedPreviewSizes;
    private Context mContext;
    /**
     * True from surfaceCreated until surfaceDestroyed.
     */
    private Boolean mSurfaceCreated = false;
    // One lock for the flag: mSurfaceCreated itself changes object on each write.
    private final Object mSurfaceLock = new Object();

    public OCRCameraPreview(Context context) {
        super(context);
        initView(context);
    }

    public OCRCameraPreview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public OCRCameraPreview(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors call this, so every instance has exactly one child, the SurfaceView
     * that onLayout positions as child 0.
     */
    private void initView(Context context) {
        mContext = context;

        //add preview
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        // Older Android versions needed the push-buffer type for a camera preview surface; newer
        // ones ignore this call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * A null camera only clears the field. Otherwise the preview starts even when binding the
     * display threw, because that exception is only printed.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(mHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera.startPreview();
            mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child is laid out only when the bounds changed. Example: bounds of 1920x1080 give a
        // child of 1080x1920 at the top-left corner.
        if (changed && getChildCount() > 0) {
            final View view = getChildAt(0);
            int width = r - l;
            int height = b - t;
            int previewWidth = width;
            int previewHeight = height;

            // always lay the preview out in portrait
            if (width > height) {
                previewWidth = height;
                previewHeight = width;
            }

            if (mPreviewSize != null) {
                int ratioWidth = mPreviewSize.height;
                int ratioHeight = mPreviewSize.width;
            }

            view.layout(0, 0, previewWidth, previewHeight);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Each new surface must be bound to the camera again before the preview can show on it.
        synchronized (mSurfaceLock) {
            mSurfaceCreated = true;
            //set camera to preview
            try {
                mCamera.setPreviewDisplay(surfaceHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                Logger.printLog(TAG, "Error setting camera preview: "+e.getMessage());
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The preview is stopped but the camera is not released, so whoever passed it in still
        // owns it.
        synchronized (mSurfaceLock) {
            mSurfaceCreated = false;
            if (mCamera != null) {
                try {
                    mCamera.stopPreview();
                } catch (Exception e) {
                    Logger.printLog(TAG, "Error releasing camera preview: "+e.getMessage());
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h) {

        if (surfaceHolder.getSurface() == null) {
            return;
        }

        if (mCamera != null) {
            // Parameters are changed only while the preview is stopped; the preview restarts at
            // the end even if setParameters failed, in which case it keeps the earlier settings.
            mCamera.cancelAutoFocus();
            // stop preview before making changes
            mCamera.stopPreview();

            //get camera parameters;
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            // pick a picture size from the supported ones
            Camera.Size ideal = TillRollUtils.determineBestSize(sizes);
            parameters.setPictureSize(ideal.width, ideal.height);

            //for preview size according to the screen
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            // The display's height is passed before its width.
            Camera.Size size = TillRollUtils.getBestPreviewSize(parameters.getSupportedPreviewSizes(),height,width);
            parameters.setPreviewSize(size.width,size.height);

            // set preview size
            requestLayout();

            try {
                //set flash off
                if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                Logger.printLog("CameraPreview", "Failed to set camera preview size");
            }

            // start preview with new settings
            mCamera.startPreview();

        }
    }

    /**
     * Reads the flag under the same lock the surface callbacks write it with.
     */
    public boolean isSurfaceCreated() {
        synchronized (mSurfaceLock) {
            return mSurfaceCreated;
        }
    }
}
