/*
 * Image view with a fixed size: minimum and maximum bounds are equal, and the image is
 * center-cropped to fill them.
 */
package app.ui;

import android.app.Activity;
import android.widget.ImageView;

public class ScaledImageView extends ImageView {
    public ScaledImageView(Activity activity, int resId, int width, int height) {
        super(activity);
        setImageResource(resId);
        setScaleType(ScaleType.CENTER_CROP);
        setMinimumWidth(width);
        setMinimumHeight(height);
        setMaxWidth(width);
        setMaxHeight(height);
    }
}
