/*
 * Shows a live preview from a legacy android.hardware.Camera on this SurfaceView's surface. The
 * caller hands in an open camera with setCamera. The surface callbacks then rotate the display 90
 * degrees, bind the holder, start the preview and request one autofocus. The focus result goes to
 * whatever callback setCameraAutoFocusCallback installed. When the surface is destroyed the camera
 * is stopped and released, and exceptions from camera calls are printed and swallowed.
 */
package com.qualador.jdxzs.phone.check.widgets

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

class CameraPreview : SurfaceView, SurfaceHolder.Callback {

    /**
     * The view registers itself as the holder's callback during construction, so surface events
     * reach it from the start.
     */
    private val mHolder: SurfaceHolder = holder.apply {
        addCallback(this@CameraPreview)
        @Suppress("DEPRECATION")
        setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    }
    private var camera: Camera? = null
    private var mCameraPreviewAutoFocusCallback: CameraPreviewAutoFocusCallback? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Call this before the surface is created so that surfaceCreated can start the preview; a
     * later call takes effect only on the next surfaceChanged.
     */
    fun setCamera(camera: Camera) {
        this.camera = camera
    }

    /**
     * Passing null still installs a wrapper, so focus results are simply dropped.
     */
    fun setCameraAutoFocusCallback(callback: ((success: Boolean) -> Unit)?) {
        mCameraPreviewAutoFocusCallback = object : CameraPreviewAutoFocusCallback {
            override fun onCameraPreviewAutoFocused(success: Boolean) {
                callback?.invoke(success)
            }
        }
    }

    /**
     * The preview is stopped before being rebound because the surface size or format may have
     * changed; a failed stop is logged and the restart is still attempted.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (mHolder.surface == null) {
            return
        }
        try {
            camera?.stopPreview()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        camera?.run {
            try {
                setDisplayOrientation(90)
                setPreviewDisplay(this@CameraPreview.mHolder)
                startPreview()
                autoFocus { success, _ ->
                    mCameraPreviewAutoFocusCallback?.onCameraPreviewAutoFocused(success)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.run {
            try {
                setDisplayOrientation(90)
                setPreviewDisplay(holder)
                startPreview()
                autoFocus { success, _ ->
                    mCameraPreviewAutoFocusCallback?.onCameraPreviewAutoFocused(success)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Releasing here ties the camera's lifetime to the surface, so the caller must not use that
     * camera afterwards.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        try {
            camera?.run {
                stopPreview()
                release()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    interface CameraPreviewAutoFocusCallback {
        fun onCameraPreviewAutoFocused(success: Boolean)
    }
}
