// Stand-in for androidx.camera:camera-core Camera (CameraX is not served by Maven Central): a bound camera, as
// returned by ProcessCameraProvider.bindToLifecycle.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
