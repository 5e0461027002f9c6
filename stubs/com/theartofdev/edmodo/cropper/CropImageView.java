// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView (the library is not
// served): only the option enums that CropImage.ActivityBuilder takes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /**
     * Not a View here, unlike the library's.
     */
    private CropImageView() {
    }

    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
