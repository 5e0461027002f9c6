// Stand-in for ElevationImageView (com.qhutch.elevationimageview, a library no registry serves): an
// ImageView raised by an elevation given in dp. The library draws a blurred shadow of the image itself;
// this stand-in uses the framework's view elevation instead. "Translucent" is kept as a flag (the
// framework shadow is always translucent).
package com.qhutch.elevationimageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ElevationImageView extends AppCompatImageView {

    private float elevationDp;
    private boolean translucent;

    public ElevationImageView(Context context) {
        super(context);
    }

    public ElevationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ElevationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getElevationDp() {
        return elevationDp;
    }

    public void setElevationDp(float elevationDp) {
        this.elevationDp = elevationDp;
        setElevation(elevationDp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public boolean isTranslucent() {
        return translucent;
    }

    // the app reads and writes it both as `translucent` and as `isTranslucent`
    public boolean getTranslucent() {
        return translucent;
    }

    public void setTranslucent(boolean translucent) {
        this.translucent = translucent;
        invalidate();
    }
}
