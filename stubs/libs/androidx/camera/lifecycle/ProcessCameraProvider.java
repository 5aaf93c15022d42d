// Stand-in for androidx.camera:camera-lifecycle ProcessCameraProvider (CameraX is not served by Maven Central):
// the process-wide provider that binds use cases to a device camera (android.hardware.Camera), which is open
// while the lifecycle owner is started, and unbinds them.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {

    private static ProcessCameraProvider instance;

    private final Context context;
    private final List<LifecycleCamera> bound = new ArrayList<>();

    private ProcessCameraProvider(Context context) {
        this.context = context;
    }

    /** The provider needs no start-up here, so the future is already done. */
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null) instance = new ProcessCameraProvider(context.getApplicationContext());
        return new DoneFuture<>(instance);
    }

    /**
     * Binds the use cases to the first device camera facing the selector's way.
     *
     * @throws IllegalArgumentException when the device has no such camera
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        int facing = cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_FRONT
                ? android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
                : android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        for (int id = 0; id < android.hardware.Camera.getNumberOfCameras(); id++) {
            android.hardware.Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                LifecycleCamera camera = new LifecycleCamera(this, context, lifecycleOwner, id, Arrays.asList(useCases));
                bound.add(camera);
                // Adding the observer replays the owner's current state, so a started owner opens the camera now.
                lifecycleOwner.getLifecycle().addObserver(camera);
                return camera;
            }
        }
        throw new IllegalArgumentException("No available camera can be found");
    }

    public void unbindAll() {
        for (LifecycleCamera camera : new ArrayList<>(bound)) unbind(camera);
    }

    void unbind(LifecycleCamera camera) {
        bound.remove(camera);
        camera.release();
    }
}
