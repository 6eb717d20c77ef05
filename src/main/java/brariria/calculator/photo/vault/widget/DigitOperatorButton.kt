package brariria.calculator.photo.vault.widget

import android.content.Context
import android.util.AttributeSet

/**
 * An operator key (÷ × − +) that stays highlighted while its operator is the pending one. The
 * highlight is the selected state, drawn by the key's background and text colour selectors.
 */
class DigitOperatorButton(context: Context?, attrs: AttributeSet?) : CalDigitButton(context, attrs) {

    fun animatePress() {
        isSelected = true
    }

    fun animateRelease() {
        isSelected = false
    }
}
