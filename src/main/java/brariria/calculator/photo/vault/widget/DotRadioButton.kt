package brariria.calculator.photo.vault.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.RadioButton

import app.common.KeyboardUtils

/**
 * A tab RadioButton that can draw a red dot (as RedDotView does) at the top right of its centre.
 */
class DotRadioButton(context: Context?, attrs: AttributeSet?) : RadioButton(context, attrs) {

    var dotVisible: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint().apply {
        isAntiAlias = true
        color = Color.RED
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!dotVisible) return
        val radius = KeyboardUtils.dpToPx(context, 4.0f).toFloat()
        val cx = width / 2.0f + KeyboardUtils.dpToPx(context, 14.0f)
        val cy = radius + KeyboardUtils.dpToPx(context, 4.0f)
        canvas.drawCircle(cx, cy, radius, paint)
    }
}
