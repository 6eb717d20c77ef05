/*
 * Draws a light grey full ring as the track and an orange arc over it whose sweep is the stored
 * fraction of 360 degrees. setProgress stores the clamped fraction and requests a redraw, and
 * onDraw sizes the ring to the view's current bounds.
 */
package brariria.calculator.photo.vault.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that shows a fraction from 0 (empty) to 1 (full), drawn clockwise from the top; used for
 * the time left on the video voucher.
 */
class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * The stroke is 4dp, for example 12 px at density 3.
     */
    private val strokeWidthPx = 4f * resources.displayMetrics.density

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
        color = Color.LTGRAY
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
        strokeCap = Paint.Cap.ROUND
        color = Color.rgb(0xFF, 0x98, 0x00)
    }

    private val oval = RectF()

    private var progress: Float = 0f

    /** Values outside 0..1 are clamped. */
    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The oval is inset by half the stroke, because a stroke is centred on its path; otherwise
        // its outer half would spill past the padding and be clipped.
        val half = strokeWidthPx / 2
        oval.set(
            paddingLeft + half, paddingTop + half,
            width - paddingRight - half, height - paddingBottom - half
        )
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // -90 degrees starts at the top. For example, progress 0.25 sweeps 90 degrees clockwise to
        // the right-hand side.
        canvas.drawArc(oval, -90f, 360f * progress, false, progressPaint)
    }
}
