// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable), whose native decoder cannot load
// under Robolectric on Linux. A plain ImageView: it shows the resource it is given (a GIF's first frame).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
