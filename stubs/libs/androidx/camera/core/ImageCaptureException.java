// Stand-in for androidx.camera:camera-core ImageCaptureException (CameraX is not served by Maven Central): why a
// capture failed (one of the ImageCapture.ERROR_* codes).
package androidx.camera.core;

import androidx.annotation.Nullable;

public class ImageCaptureException extends Exception {
    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, @Nullable Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
