// Stand-in for androidx.camera:camera-core CameraControl (CameraX is not served by Maven Central): controls of a
// bound camera; only the torch is used.
package androidx.camera.core;

public interface CameraControl {
    void enableTorch(boolean torch);
}
