// Stand-in for Fresco's com.facebook.drawee.backends.pipeline.Fresco (see SimpleDraweeView for why Fresco
// itself is not used). initialize only records the application context; the images of SimpleDraweeView
// are loaded by Picasso (com.squareup.picasso:picasso, served).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public final class Fresco {

    private static Context context;

    private Fresco() {
    }

    public static synchronized void initialize(Context context) {
        Fresco.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean hasBeenInitialized() {
        return context != null;
    }
}
