// Stand-in for androidx.camera:camera-core Preview (CameraX is not served by Maven Central): hands the open
// device camera to its surface provider (a PreviewView), which shows the camera's preview.
package androidx.camera.core;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public final class Preview extends UseCase {

    /** Shows the preview of the device camera it is given (null: the camera closed). */
    public interface SurfaceProvider {
        void onSurfaceRequested(@Nullable android.hardware.Camera device);

        /** What the preview shows now, or null when it shows nothing. */
        @Nullable
        Bitmap getBitmap();
    }

    @Nullable
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(@Nullable SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        if (surfaceProvider != null) surfaceProvider.onSurfaceRequested(device);
    }

    @Override
    public void attach(@Nullable android.hardware.Camera device, @Nullable Preview preview) {
        super.attach(device, preview);
        if (surfaceProvider != null) surfaceProvider.onSurfaceRequested(device);
    }

    @Nullable
    Bitmap snapshot() {
        return surfaceProvider == null ? null : surfaceProvider.getBitmap();
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
