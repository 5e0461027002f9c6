// Stand-in for Fresco's com.facebook.drawee.generic.RoundingParams (see SimpleDraweeView for why Fresco
// itself is not used): how a SimpleDraweeView rounds its image, as a circle or with a corner radius in
// pixels. The app writes cornersRadius as a Kotlin property, so this class has the plain
// getCornersRadius/setCornersRadius pair.
package com.facebook.drawee.generic;

public class RoundingParams {

    private boolean roundAsCircle;
    private float cornersRadius;

    public RoundingParams() {
    }

    public static RoundingParams asCircle() {
        RoundingParams params = new RoundingParams();
        params.setRoundAsCircle(true);
        return params;
    }

    public static RoundingParams fromCornersRadius(float radius) {
        RoundingParams params = new RoundingParams();
        params.setCornersRadius(radius);
        return params;
    }

    public boolean getRoundAsCircle() {
        return roundAsCircle;
    }

    public void setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
    }

    public float getCornersRadius() {
        return cornersRadius;
    }

    public void setCornersRadius(float radius) {
        if (radius < 0) {
            throw new IllegalArgumentException("the corner radius must not be negative");
        }
        this.cornersRadius = radius;
    }
}
