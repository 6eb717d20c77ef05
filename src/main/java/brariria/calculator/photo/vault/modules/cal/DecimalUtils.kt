/*
 * Small helpers for decimal arithmetic: they turn an Int into a BigDecimal or a ScaledNumber, and
 * read digit facts from a BigInteger's base-10 string.
 */
package brariria.calculator.photo.vault.modules.cal

import java.math.BigDecimal
import java.math.BigInteger

internal fun toBigDecimal(value: Int): BigDecimal {
    return BigDecimal(value)
}

/**
 * Counts the '0' characters at the end of the decimal string, so 1200 gives 2; zero itself gives
 * 1, which is why ScaledNumber's init handles zero separately.
 */
internal fun BigInteger.trailingZeroCount(): Int {
    var count = 0

    // Convert to string and count zeros from the end
    val numStr = this.toString()
    for (i in numStr.length - 1 downTo 0) {
        if (numStr[i] == '0') {
            count++
        } else {
            break
        }
    }

    return count
}

internal fun BigInteger.digitCount(): Int {
    // The length of the decimal string, less one for a leading '-', so both 123 and -123 give 3.
    return this.toString().length - if (this.toString().contains("-")) 1 else 0
}

fun fromInt(value: Int): ScaledNumber {
    return ScaledNumber(value, 0)
}
