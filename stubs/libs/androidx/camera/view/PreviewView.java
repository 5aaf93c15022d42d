// Stand-in for androidx.camera:camera-view PreviewView (CameraX is not served by Maven Central): a FrameLayout
// holding a SurfaceView on which the bound android.hardware.Camera shows its preview.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.camera.core.Preview;

import java.io.IOException;

/**
 * Shows a bound android.hardware.Camera's preview on a child SurfaceView, started once both camera
 * and surface are ready; unlike CameraX's PreviewView, it has no scale types or implementation
 * modes, and its surface provider receives a camera rather than a surface request.
 */
public class PreviewView extends FrameLayout {

    private final SurfaceView surfaceView;
    @Nullable
    private android.hardware.Camera device;
    private boolean surfaceReady;

    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
        @Override
        public void onSurfaceRequested(@Nullable android.hardware.Camera camera) {
            device = camera;
            startPreview();
        }

        @Nullable
        @Override
        public Bitmap getBitmap() {
            return PreviewView.this.getBitmap();
        }
    };

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                startPreview();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (device != null) device.stopPreview();
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /** What this view shows now, or null before it is laid out. */
    @Nullable
    public Bitmap getBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    private void startPreview() {
        if (device == null || !surfaceReady) return;
        try {
            device.setPreviewDisplay(surfaceView.getHolder());
            device.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("PreviewView", "camera preview failed", e);
        }
    }
}
