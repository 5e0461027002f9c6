// Stand-in for Fresco's com.facebook.drawee.view.SimpleDraweeView. Fresco 2.6.0 is served and was tried
// under Robolectric 4.18.1 (its 20-artifact closure listed with <type>aar</type>): Fresco.initialize and a
// SimpleDraweeView in an activity work, but its controller is never attached there, so no image request is
// ever made and no image is shown (a local file URI stayed unloaded for 15 s). Besides, its POM lists a dozen
// sub-modules (some with native code) without <type>aar</type>, and no Fresco version has the
// getCornersRadius() that the app's `roundingParams.cornersRadius = 4f` needs. So this is a plain ImageView:
// setImageURI hands the loading to Picasso
// (com.squareup.picasso:picasso 2.5.2, served), setActualImageResource shows a drawable resource, and the
// hierarchy's RoundingParams clip the view to a circle or a rounded rectangle (view outline).
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Outline;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.squareup.picasso.Picasso;

public class SimpleDraweeView extends ImageView {

    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy(new Runnable() {
        @Override
        public void run() {
            applyRounding();
        }
    });

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    /** Loads the image at uriString (http(s), file, content or android.resource); null or empty clears it. */
    public void setImageURI(String uriString) {
        if (uriString == null || uriString.isEmpty()) {
            Picasso.with(getContext()).cancelRequest(this);
            setImageDrawable(null);
            return;
        }
        Picasso.with(getContext()).load(uriString).into(this);
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageURI(uri == null ? null : uri.toString());
    }

    public void setActualImageResource(int resourceId) {
        Picasso.with(getContext()).cancelRequest(this);
        setImageResource(resourceId);
    }

    private void applyRounding() {
        final RoundingParams params = hierarchy.getRoundingParams();
        if (params == null || (!params.getRoundAsCircle() && params.getCornersRadius() <= 0)) {
            setClipToOutline(false);
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            return;
        }
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (params.getRoundAsCircle()) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                } else {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), params.getCornersRadius());
                }
            }
        });
        setClipToOutline(true);
        invalidateOutline();
    }
}
