// Stand-in for androidx.camera:camera-core TorchState (CameraX is not served by Maven Central): the torch's state
// values that CameraInfo.getTorchState() holds.
package androidx.camera.core;

public final class TorchState {
    public static final int OFF = 0;
    public static final int ON = 1;

    private TorchState() {
    }
}
