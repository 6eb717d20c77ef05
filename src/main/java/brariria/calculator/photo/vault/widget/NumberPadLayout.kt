/*
 * Lays out a calculator keypad as a four-column grid of square cells with a 0.75 dp gap. onMeasure
 * sizes each child to a quarter of the width minus three gaps. The child at index 16 is made two
 * cells plus one gap wide. onLayout places children row by row and shifts those after index 16 one
 * column right. The height is fixed at five rows, and five rows of four cells hold exactly 19
 * children when index 16 spans two cells.
 */
package brariria.calculator.photo.vault.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import app.common.KeyboardUtils

class NumberPadLayout(context: Context, attributeSet: AttributeSet) : ViewGroup(context, attributeSet) {
    /**
     * This gap, in pixels, is used both between columns and between rows.
     */
    val margin = KeyboardUtils.viewDpToPx(this, 0.75f)
    /**
     * Child order alone decides which view becomes the double-width key.
     */
    val ZERO_BUTTON_INDEX = 16

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // When the bounds are unchanged, layout is skipped and children keep their previous
        // positions.
        if (!changed) {
            return
        }
        val n = childCount
        if (n > 0) {
            var childIndex = -1
            do {
                childIndex++
                val childView = getChildAt(childIndex)
                // children after the zero button move one column right, as the zero button spans two columns
                val column = if (childIndex > ZERO_BUTTON_INDEX) childIndex % 4 + 1 else childIndex % 4
                // Child coordinates are relative to this view, so the left and top arguments are
                // unused. For example, 400 px width and a 2 px margin give 98 px cells, so child
                // 17 lands at column 2, row 4, with left 200 and top 400.
                val row = childIndex / 4
                ViewLayouter.layoutAt(childView,
                        left = column * (childView.measuredWidth + margin),
                        top = row * (childView.measuredHeight + margin))
            } while (childIndex < n - 1)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Integer division drops the remainder, so up to 3 px on the right stay unused.
        val maxButtonWidth = (width - margin * 3) / 4
        // Using this spec for both width and height makes every regular key square.
        val properWidthSpec = View.MeasureSpec.makeMeasureSpec(maxButtonWidth, View.MeasureSpec.EXACTLY)
        val n = childCount
        if (n > 0) {
            var childIndex = -1
            do {
                childIndex++
                val childView = getChildAt(childIndex)
                fun measureToProperSize() {
                    if (childIndex == ZERO_BUTTON_INDEX) {
                        // This key is two cells plus the gap between them wide and one cell high.
                        // For example, 98 px cells with a 2 px gap give 198 px.
                        val widthSpecOfZeroButton = View.MeasureSpec.makeMeasureSpec(maxButtonWidth * 2 + margin, View.MeasureSpec.EXACTLY)
                        childView.measure(widthSpecOfZeroButton, properWidthSpec)
                    } else {
                        childView.measure(properWidthSpec, properWidthSpec)
                    }
                }
                measureToProperSize()
            } while (childIndex < n - 1)
        }
        // el.width + 4 * (el.width + margin)
        val layoutHeight = maxButtonWidth * 5 + margin * 4
        setMeasuredDimension(width, layoutHeight)
    }
}
