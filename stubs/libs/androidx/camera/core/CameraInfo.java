// Stand-in for androidx.camera:camera-core CameraInfo (CameraX is not served by Maven Central): state of a bound
// camera; only the torch state (TorchState.OFF / ON) is used.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<Integer> getTorchState();
}
