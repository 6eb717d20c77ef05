/*
 * A ScrollView that measures normally, then clips its height to 130 dp while keeping the measured
 * width. Taller content scrolls within that cap.
 */
package brariria.calculator.photo.vault.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

import app.common.KeyboardUtils

class LimitHeightScrollView(context: Context?, attrs: AttributeSet?) : ScrollView(context, attrs) {

    private val maxHeight: Int
        get() = KeyboardUtils.dpToPx(context, 130.0f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (measuredHeight > maxHeight) {
            setMeasuredDimension(measuredWidth, maxHeight)
        }
    }
}
