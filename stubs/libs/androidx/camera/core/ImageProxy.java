// Stand-in for androidx.camera:camera-core ImageProxy (CameraX is not served by Maven Central): a captured image
// whose buffer is released by close().
package androidx.camera.core;

public interface ImageProxy extends AutoCloseable {
    @Override
    void close();
}
