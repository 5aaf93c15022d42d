// Stand-in for androidx.camera:camera-core ImageCapture (CameraX is not served by Maven Central): takes a JPEG
// with the bound android.hardware.Camera and either saves it to a file or hands it over as an ImageProxy, calling
// back on the given executor. When the camera delivers no JPEG data, what the bound preview shows is encoded.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAPTURE_FAILED = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;

    private final int captureMode;
    private final int flashMode;
    @Nullable
    private final android.util.Size targetResolution;

    private ImageCapture(Builder builder) {
        captureMode = builder.captureMode;
        flashMode = builder.flashMode;
        targetResolution = builder.targetResolution;
    }

    /** Applies picture size, JPEG quality and flash mode to the camera as it opens. */
    @Override
    public void attach(@Nullable android.hardware.Camera device, @Nullable Preview preview) {
        super.attach(device, preview);
        if (device == null) return;
        Parameters parameters = device.getParameters();
        List<Size> sizes = parameters.getSupportedPictureSizes();
        // The supported picture size is chosen by pixel count alone, so a size with another aspect
        // ratio can win. CameraX also weighs aspect ratio when it picks a resolution for a target.
        if (targetResolution != null && sizes != null && !sizes.isEmpty()) {
            // The supported size nearest to the target's pixel count.
            long target = (long) targetResolution.getWidth() * targetResolution.getHeight();
            Size best = sizes.get(0);
            for (Size size : sizes) {
                if (Math.abs((long) size.width * size.height - target) < Math.abs((long) best.width * best.height - target)) best = size;
            }
            parameters.setPictureSize(best.width, best.height);
        }
        parameters.setJpegQuality(captureMode == CAPTURE_MODE_MINIMIZE_LATENCY ? 85 : 95);
        String flash = flashMode == FLASH_MODE_AUTO ? Parameters.FLASH_MODE_AUTO
                : flashMode == FLASH_MODE_ON ? Parameters.FLASH_MODE_ON : Parameters.FLASH_MODE_OFF;
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(flash)) parameters.setFlashMode(flash);
        device.setParameters(parameters);
    }

    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        capture(executor, new JpegConsumer() {
            @Override
            public void accept(byte[] jpeg) {
                File file = outputFileOptions.getFile();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(jpeg);
                } catch (IOException e) {
                    callback.onError(new ImageCaptureException(ERROR_FILE_IO, "Failed to write " + file, e));
                    return;
                }
                callback.onImageSaved(new OutputFileResults(Uri.fromFile(file)));
            }

            @Override
            public void fail(ImageCaptureException e) {
                callback.onError(e);
            }
        });
    }

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        capture(executor, new JpegConsumer() {
            @Override
            public void accept(byte[] jpeg) {
                callback.onCaptureSuccess(new JpegImageProxy(jpeg));
            }

            @Override
            public void fail(ImageCaptureException e) {
                callback.onError(e);
            }
        });
    }

    private interface JpegConsumer {
        void accept(byte[] jpeg);

        void fail(ImageCaptureException e);
    }

    private void capture(Executor executor, JpegConsumer consumer) {
        android.hardware.Camera camera = device;
        if (camera == null) {
            executor.execute(() -> consumer.fail(new ImageCaptureException(ERROR_CAMERA_CLOSED, "Camera is closed", null)));
            return;
        }
        try {
            camera.takePicture(null, null, (data, taken) -> {
                // The camera leaves its preview stopped after a picture.
                taken.startPreview();
                // When the camera returns no JPEG bytes, this stub encodes the preview's current
                // bitmap instead. Real CameraX has no such fallback and would not turn a preview
                // frame into a captured image.
                byte[] jpeg = data != null && data.length > 0 ? data : previewJpeg();
                executor.execute(() -> {
                    if (jpeg == null) {
                        consumer.fail(new ImageCaptureException(ERROR_CAPTURE_FAILED, "No image from the camera", null));
                    } else {
                        consumer.accept(jpeg);
                    }
                });
            });
        } catch (RuntimeException e) {
            executor.execute(() -> consumer.fail(new ImageCaptureException(ERROR_CAPTURE_FAILED, "Capture failed", e)));
        }
    }

    @Nullable
    private byte[] previewJpeg() {
        Bitmap bitmap = preview == null ? null : preview.snapshot();
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, captureMode == CAPTURE_MODE_MINIMIZE_LATENCY ? 85 : 95, out);
        return out.toByteArray();
    }

    /**
     * This proxy holds only the encoded bytes, and nothing can read them back out. CameraX's
     * ImageProxy also exposes the image's format, size and planes.
     */
    private static final class JpegImageProxy implements ImageProxy {
        @Nullable
        private byte[] jpeg;

        JpegImageProxy(byte[] jpeg) {
            this.jpeg = jpeg;
        }

        @Override
        public void close() {
            jpeg = null;
        }
    }

    public static final class Builder {
        private int captureMode = CAPTURE_MODE_MINIMIZE_LATENCY;
        private int flashMode = FLASH_MODE_OFF;
        @Nullable
        private android.util.Size targetResolution;

        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder setTargetResolution(android.util.Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(this);
        }
    }

    public static final class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class OutputFileResults {
        @Nullable
        private final Uri savedUri;

        public OutputFileResults(@Nullable Uri savedUri) {
            this.savedUri = savedUri;
        }

        @Nullable
        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public abstract static class OnImageCapturedCallback {
        /** Without an override the image is released at once. */
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
            Log.e("ImageCapture", "capture failed", exception);
        }
    }
}
