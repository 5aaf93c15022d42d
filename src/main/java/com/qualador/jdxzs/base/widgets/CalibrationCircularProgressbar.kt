/*
 * Draws 100 radial ticks round the largest circle that fits inside the padding. Each assignment to
 * progress invalidates the view, and onDraw then colours the ticks again.
 */
package com.qualador.jdxzs.base.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.screen.DisplayUtils
import kotlin.math.min

/**
 * The standard run's progress ring: a calibration of ticks round a circle, the ticks up to
 * [progress] (0..100) drawn bright.
 */
class CalibrationCircularProgressbar(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = DisplayUtils.dpToPx(2f).toFloat()
        strokeCap = Paint.Cap.ROUND
    }
    private val tickLength = DisplayUtils.dpToPx(10f).toFloat()
    private val rect = RectF()

    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is half the smaller padded side, so the ring stays circular in a view that is
        // not square.
        val radius = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius)
        // This is the count of lit ticks. Progress 37.5 gives 37.5*100/100 = 37 after truncation.
        // Any value over 100 lights every tick, and a negative value lights none.
        val done = (progress * TICKS / 100).toInt()
        for (i in 0 until TICKS) {
            paint.color = if (i < done) Color.WHITE else Color.argb(0x4D, 0xFF, 0xFF, 0xFF)
            canvas.save()
            // Each tick is drawn at the top of the circle, then rotated about the centre by 3.6
            // degrees per step. save and restore stop the rotations from adding up.
            canvas.rotate(i * 360f / TICKS, cx, cy)
            canvas.drawLine(cx, rect.top, cx, rect.top + tickLength, paint)
            canvas.restore()
        }
    }

    companion object {
        private const val TICKS = 100
    }
}
