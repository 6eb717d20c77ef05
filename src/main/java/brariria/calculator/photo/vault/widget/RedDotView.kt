/*
 * Draws a red, anti-aliased 4 dp circle centred in the view, and measures the view as a square. An
 * exact width spec is reused for both sides; otherwise the view takes 12 dp.
 */
package brariria.calculator.photo.vault.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import app.common.KeyboardUtils

class RedDotView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Each view gets its own lazy holder, so each view creates one Paint on its first draw.
     */
    private val paintHolder = lazy(PaintProvider)

    /**
     * The radius stays 4 dp however large the view is measured.
     */
    private val circleRadius: Float
        get() = KeyboardUtils.dpToPx(context, 4.0f).toFloat()

    private val defaultSize: Int
        get() = KeyboardUtils.dpToPx(context, 12.0f)

    private val paint: Paint by paintHolder

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A null canvas draws nothing.
        canvas?.drawCircle(width / 2.0f, height / 2.0f, circleRadius, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the width mode is checked. For example, an exact 20 dp width yields 20 × 20 dp,
        // while any other width mode yields 12 × 12 dp.
        val preferSize = if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(widthMeasureSpec)) {
            widthMeasureSpec
        } else {
            View.MeasureSpec.makeMeasureSpec(defaultSize, View.MeasureSpec.EXACTLY)
        }

        super.onMeasure(preferSize, preferSize)
    }

    private object PaintProvider : Function0<Paint> {
        override fun invoke(): Paint = Paint().apply {
            isAntiAlias = true
            color = Color.RED
        }
    }
}
