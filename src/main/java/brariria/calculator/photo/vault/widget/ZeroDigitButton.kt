/*
 * A CalDigitButton variant that, after each measure, sets its right padding to half its measured
 * width plus 0.75 dp and clears the other three paddings. This pushes its content into the left
 * half.
 */
package brariria.calculator.photo.vault.widget

import android.content.Context
import android.util.AttributeSet

import app.common.KeyboardUtils

class ZeroDigitButton(context: Context?, attrs: AttributeSet?) :
    CalDigitButton(
        context,
        attrs
    ) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val padding = KeyboardUtils.viewDpToPx(this, 0.75f)
        setPadding(0, 0, (measuredWidth / 2) + padding, 0)
    }
}
