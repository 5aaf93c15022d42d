// Stand-in for androidx.camera:camera-core UseCase (CameraX is not served by Maven Central): the base of the use
// cases bound to a camera. Here the provider hands each one the open android.hardware.Camera.
package androidx.camera.core;

import androidx.annotation.Nullable;

public abstract class UseCase {
    /** The open device camera while bound and started, else null. */
    @Nullable
    android.hardware.Camera device;
    /** The preview bound together with this use case, if any. */
    @Nullable
    Preview preview;

    /** Called by ProcessCameraProvider when the bound camera opens (device set) or closes (null). */
    public void attach(@Nullable android.hardware.Camera device, @Nullable Preview preview) {
        this.device = device;
        this.preview = preview;
    }
}
