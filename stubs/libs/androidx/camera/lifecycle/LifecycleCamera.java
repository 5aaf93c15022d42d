// Stand-in for androidx.camera:camera-lifecycle LifecycleCamera (CameraX is not served by Maven Central): one
// binding of use cases to a device camera (android.hardware.Camera), opened on the owner's start, closed on its
// stop and unbound on its destruction; its torch is the camera's FLASH_MODE_TORCH.
package androidx.camera.lifecycle;

import android.content.Context;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

final class LifecycleCamera implements Camera, CameraControl, androidx.camera.core.CameraInfo, LifecycleEventObserver {

    private final ProcessCameraProvider provider;
    private final Context context;
    private final LifecycleOwner owner;
    private final int cameraId;
    private final List<UseCase> useCases;
    private final MutableLiveData<Integer> torchState = new MutableLiveData<>(TorchState.OFF);
    @Nullable
    private android.hardware.Camera device;

    LifecycleCamera(ProcessCameraProvider provider, Context context, LifecycleOwner owner, int cameraId, List<UseCase> useCases) {
        this.provider = provider;
        this.context = context;
        this.owner = owner;
        this.cameraId = cameraId;
        this.useCases = useCases;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) open();
        else if (event == Lifecycle.Event.ON_STOP) close();
        else if (event == Lifecycle.Event.ON_DESTROY) provider.unbind(this);
    }

    private void open() {
        if (device != null) return;
        try {
            device = android.hardware.Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e("LifecycleCamera", "cannot open camera " + cameraId, e);
            return;
        }
        // Preview and picture turned to the display's rotation.
        CameraInfo info = new CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int degrees = 90 * ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        boolean front = info.facing == CameraInfo.CAMERA_FACING_FRONT;
        device.setDisplayOrientation(front ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360);
        Parameters parameters = device.getParameters();
        parameters.setRotation(front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360);
        device.setParameters(parameters);
        Preview preview = null;
        for (UseCase useCase : useCases) if (useCase instanceof Preview) preview = (Preview) useCase;
        for (UseCase useCase : useCases) useCase.attach(device, preview);
    }

    private void close() {
        if (device == null) return;
        for (UseCase useCase : useCases) useCase.attach(null, null);
        device.release();
        device = null;
        setTorchState(TorchState.OFF);
    }

    void release() {
        owner.getLifecycle().removeObserver(this);
        close();
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public androidx.camera.core.CameraInfo getCameraInfo() {
        return this;
    }

    @Override
    public LiveData<Integer> getTorchState() {
        return torchState;
    }

    /** Nothing changes while the camera is closed or has no torch. */
    @Override
    public void enableTorch(boolean torch) {
        // This stub returns nothing and silently does nothing when the camera is closed or the
        // torch mode is unsupported. CameraX's enableTorch returns a ListenableFuture, which fails
        // in those cases.
        android.hardware.Camera camera = device;
        if (camera == null) return;
        Parameters parameters = camera.getParameters();
        String mode = torch ? Parameters.FLASH_MODE_TORCH : Parameters.FLASH_MODE_OFF;
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(mode)) return;
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        setTorchState(torch ? TorchState.ON : TorchState.OFF);
    }

    private void setTorchState(int state) {
        if (Looper.myLooper() == Looper.getMainLooper()) torchState.setValue(state);
        else torchState.postValue(state);
    }
}
