package brariria.calculator.photo.vault.widget

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

import brariria.calculator.photo.vault.modules.cal.ScaledNumber

/**
 * The calculator's one-line display. Text too wide for the view is drawn smaller, down to half the
 * layout's text size; what does not fit even then is refused (input) or cut (fraction digits).
 */
class DisplayTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private val maxTextSize = textSize
    private val minTextSize = maxTextSize / 2
    private val measurePaint = TextPaint()

    /**
     * Whether text fits the width at some size between the layout's and half of it; with apply,
     * the display takes that size. Text that fits at some size fits at the smallest, so only the
     * applied size is searched for. Before the first layout (no width yet) everything fits.
     */
    fun fitsWithinWidth(text: String, apply: Boolean): Boolean {
        val available = width - paddingLeft - paddingRight
        var size = if (apply) maxTextSize else minTextSize
        measurePaint.set(paint)
        measurePaint.textSize = size
        while (available > 0 && measurePaint.measureText(text) > available && size > minTextSize) {
            size = maxOf(minTextSize, size - 1f)
            measurePaint.textSize = size
        }
        if (apply) setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        return available <= 0 || measurePaint.measureText(text) <= available
    }

    /** Shows a number grouped by thousands; fraction digits that do not fit are cut off. */
    fun displayNumber(number: ScaledNumber?) {
        var text = number?.toGroupedString() ?: return
        while (text.contains('.') && !fitsWithinWidth(text, false)) {
            text = text.dropLast(1)
        }
        text = text.removeSuffix(".")
        fitsWithinWidth(text, true)
        setText(text)
    }
}
