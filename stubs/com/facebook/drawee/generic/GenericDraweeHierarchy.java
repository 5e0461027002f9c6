// Stand-in for Fresco's com.facebook.drawee.generic.GenericDraweeHierarchy (see SimpleDraweeView for why
// Fresco itself is not used): holds a SimpleDraweeView's rounding; setting it re-rounds the view.
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {

    private final Runnable onChange;
    private RoundingParams roundingParams;

    public GenericDraweeHierarchy(Runnable onChange) {
        this.onChange = onChange;
    }

    /** null when the image is not rounded */
    public RoundingParams getRoundingParams() {
        return roundingParams;
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
        onChange.run();
    }
}
