/*
 * Lets the user drag a bitmap across the view, leaving a trail of round dots as wide as the
 * bitmap, and reports when the trail has covered the view. Touch events move the bitmap through
 * mMatrix and add each touch position to touchPoints, which onDraw paints beneath the bitmap. On
 * lift the bitmap snaps back to the screen centre. If the finger moved, a snapshot is counted on a
 * worker thread, and once fewer than 0.2 percent of its pixels are transparent, mCompleted makes
 * later draws call complete() on the listener instead of painting.
 */
package com.qualador.jdxzs.base.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import app.screen.DisplayUtils
import com.qualador.jdxzs.base.R

class MoveDrawView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

  private var mBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_jdx)
  private var mMatrix = Matrix()
  private var mLstPointF = PointF()

  /**
   * Holds every down and move position since construction and is never cleared, so the trail only
   * grows and onDraw repaints all of it on each frame.
   */
  private val touchPoints = mutableSetOf<PointF>()
  private var mPaint = Paint()

  private val screenWidthHalf by lazy {
    DisplayUtils.getScreenWidth() / 2f
  }

  private val screenHeightHalf by lazy {
    DisplayUtils.getScreenHeight() / 2f
  }

  /**
   * Declared after mBitmap and the lazy halves because property initialisers run in order. It
   * starts as the bitmap centred on the screen middle and is recomputed from mMatrix after each
   * touch.
   */
  private var mRectF = RectF(
    screenWidthHalf - mBitmap.width / 2f,
    screenHeightHalf - mBitmap.height / 2f,
    screenWidthHalf + mBitmap.width / 2f,
    screenHeightHalf + mBitmap.height / 2f
  )
  private var mCanDrag: Boolean = false
  private var mCompleted: Boolean = false
  private var mOnUpFingerListener: OnUpFingerListener? = null
  private var hasDrag: Boolean = false

  // The view as drawn on the UI thread when the finger lifts, for the coverage check to count.
  private var snapshot: Bitmap? = null

  init {
    mPaint.strokeJoin = Paint.Join.ROUND
    mPaint.strokeCap = Paint.Cap.ROUND
    mPaint.isAntiAlias = true
    // With round caps, drawPoint renders a filled circle of this diameter, so each dot is exactly
    // as wide as the bitmap.
    mPaint.strokeWidth = mBitmap.width.toFloat()
    mPaint.color = resources.getColor(R.color.colorMoveDraw)


    // mLstPointF holds where the bitmap centre was last placed. Starting it at the centred rect's
    // middle lets the first ACTION_DOWN translate by finger minus centre, which brings the bitmap
    // centre under the finger.
    mLstPointF[(mRectF.left + mRectF.right) / 2] = (mRectF.top + mRectF.bottom) / 2
    mMatrix.postTranslate(
      screenWidthHalf - mBitmap.width / 2f,
      screenHeightHalf - mBitmap.height / 2f
    )
  }

  override fun onDraw(canvas: Canvas) {
    // Once the worker sets this flag, each later draw calls complete() and paints nothing.
    if (mCompleted) {
      mOnUpFingerListener?.complete()
    } else {
      touchPoints.forEach {
        canvas.drawPoint(it.x, it.y, mPaint)
      }
      canvas.drawBitmap(mBitmap, mMatrix, mPaint)

    }
    super.onDraw(canvas)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        mOnUpFingerListener?.upFinger(false)
        mCanDrag = true
        // Worked example: with the last centre at (540, 960) and a finger down at (600, 900), the
        // translation is (60, -60), so the bitmap centre lands under the finger.
        mMatrix.postTranslate(event.x - mLstPointF.x, event.y - mLstPointF.y)
        // 更新mLstPointF的位置
        mLstPointF[event.x] = event.y
        // 更新图片位置
        mRectF = RectF(0f, 0f, mBitmap.width.toFloat(), mBitmap.height.toFloat())
        mMatrix.mapRect(mRectF)

        touchPoints.add(PointF(event.x, event.y))
        invalidate()
      }
      MotionEvent.ACTION_MOVE -> {
        if (mCanDrag) {
          hasDrag = true
          mMatrix.postTranslate(event.x - mLstPointF.x, event.y - mLstPointF.y)
          // 更新mLstPointF的位置
          mLstPointF[event.x] = event.y
          // 更新图片位置
          mRectF = RectF(0f, 0f, mBitmap.width.toFloat(), mBitmap.height.toFloat())
          mMatrix.mapRect(mRectF)

          touchPoints.add(PointF(event.x, event.y))
          invalidate()
        }

      }
      MotionEvent.ACTION_UP -> {
        mCanDrag = false
        // Translates by the screen centre minus the last point, returning the bitmap to the spot
        // init placed it.
        mMatrix.postTranslate(screenWidthHalf - mLstPointF.x, screenHeightHalf - mLstPointF.y)
        // 更新mLstPointF的位置
        mLstPointF[screenWidthHalf] = screenHeightHalf
        // 更新图片位置
        mRectF = RectF(0f, 0f, mBitmap.width.toFloat(), mBitmap.height.toFloat())
        mMatrix.mapRect(mRectF)
        invalidate()

        // A tap without movement skips the coverage check, so upFinger(true) follows only a drag.
        if (hasDrag) {
          mOnUpFingerListener?.upFinger(true)
          hasDrag = false
          // Drawn here, on the UI thread, where no touch changes the points meanwhile.
          isDrawingCacheEnabled = true
          snapshot = drawingCache?.let { Bitmap.createBitmap(it) }
          Thread(mRunnable).start()
        }

      }
    }
    return true
  }

  /**
   * Runs on a worker thread, hence postInvalidate rather than invalidate. It only counts the
   * pixels of the snapshot taken on the UI thread.
   */
  private var mRunnable = Runnable {
    try {
      val width = width
      val height = height
      var wipeArea = 0f
      val totalArea = width * height

      val bitmap: Bitmap = snapshot!!
      val pixels = IntArray(totalArea)
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
      for (i in 0 until width) {
        for (j in 0 until height) {
          // A packed colour of 0 is fully transparent, and only such pixels add to wipeArea.
          if (pixels[j * width + i] == 0) {
            wipeArea++
          }
        }
      }
      Log.v("MoveDrawView", "wipeArea = $wipeArea")
      if (totalArea > 0) {
        // wipeArea is a Float, so this is float division. On a 1080 by 1920 view (2,073,600
        // pixels), 4,000 transparent pixels give about 0.19 and complete, while 4,200 give about
        // 0.20 and do not.
        val percent = wipeArea * 100 / totalArea
        Log.v("MoveDrawView", "percent = $percent")
        // 透明像素占比低于0.2%时视为完成，并请求重绘
        if (percent < 0.2f) {
          mCompleted = true
          postInvalidate()
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * The listener can be replaced at any time. With null, events are dropped because every call
   * site uses a safe call.
   */
  fun setUpFingerListener(upFingerListener: OnUpFingerListener?) {
    mOnUpFingerListener = upFingerListener
  }

  interface OnUpFingerListener {
    fun upFinger(isUp: Boolean)
    fun complete()
  }
}
