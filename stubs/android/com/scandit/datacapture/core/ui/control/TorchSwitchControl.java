// Stand-in for the Scandit data-capture SDK's TorchSwitchControl (the SDK is not served).
// An ImageView that shows the image it is given; there is no torch to drive.
package com.scandit.datacapture.core.ui.control;

import android.content.Context;
import android.widget.ImageView;

public class TorchSwitchControl extends ImageView {

    public TorchSwitchControl(Context context) {
        super(context);
    }
}
