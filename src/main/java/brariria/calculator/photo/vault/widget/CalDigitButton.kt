package brariria.calculator.photo.vault.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A key of the calculator pad (fragment_cal). Its text is what the key stands for: a digit key's
 * text is read back as the digit.
 */
open class CalDigitButton(context: Context?, attrs: AttributeSet?) : TextView(context, attrs)
