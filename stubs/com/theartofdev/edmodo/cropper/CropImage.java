// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImage (the library is not served).
// There is no crop screen: start(Activity) opens the system image picker (ACTION_GET_CONTENT, image/*) with
// startActivityForResult(CROP_IMAGE_ACTIVITY_REQUEST_CODE), carrying the chosen crop options as extras, and
// the picked image's uri comes back uncropped: getActivityResult(data) reads it from data.getData()
// (or from the EXTRA_RESULT_URI extra), and an error from the EXTRA_RESULT_ERROR extra.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    public static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    public static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    private CropImage() {
    }

    /** Starts building the crop step for the image at uri; null lets the user pick one. */
    public static ActivityBuilder activity(Uri uri) {
        // A given uri only becomes the picker intent's data: the user still picks an image and
        // that pick comes back, while the library goes straight to cropping the given image.
        return new ActivityBuilder(uri);
    }

    /** The outcome handed back to onActivityResult; null when there is no data. */
    public static ActivityResult getActivityResult(Intent data) {
        // The system picker answers with RESULT_OK or RESULT_CANCELED and puts no error extra, so
        // CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE does not arrive and getError is normally null,
        // unlike the library's crop screen, which reports failures that way.
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT_URI);
        if (uri == null) {
            uri = data.getData();
        }
        Serializable error = data.getSerializableExtra(EXTRA_RESULT_ERROR);
        return new ActivityResult(uri, error instanceof Exception ? (Exception) error : null);
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        public ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra("guidelines", guidelines.name());
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            intent.putExtra("cropMenuCropButtonTitle", title);
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            intent.putExtra("allowFlipping", allowFlipping);
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            intent.putExtra("aspectRatioX", aspectRatioX);
            intent.putExtra("aspectRatioY", aspectRatioY);
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            intent.putExtra("cropShape", cropShape.name());
            return this;
        }

        public ActivityBuilder setActivityMenuIconColor(int color) {
            intent.putExtra("activityMenuIconColor", color);
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            intent.putExtra("outputRequestWidth", width);
            intent.putExtra("outputRequestHeight", height);
            return this;
        }

        public void start(Activity activity) {
            if (source != null) {
                intent.setDataAndType(source, "image/*");
            } else {
                intent.setType("image/*");
            }
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
