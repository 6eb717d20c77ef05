/*
 * Represents an exact decimal as an unscaled BigInteger times ten to an exponent. It is normalized
 * at construction: trailing zeros move into the exponent, and zero always has exponent 0. Addition
 * and subtraction align both operands to the smaller exponent. Multiplication multiplies the
 * digits and adds the exponents, while division keeps 64 extra decimal digits. Equality compares
 * numeric value, not representation; the formatting methods turn the pair back into text, and
 * Factory builds zeros with isFlagged set.
 */
package brariria.calculator.photo.vault.modules.cal

import java.math.BigInteger
import java.math.MathContext
import kotlin.math.absoluteValue

/**
 * The value is unscaled × 10^exponent; for example (1200, -2) is stored as (12, 0), which is 12.
 */
class ScaledNumber constructor(unscaledValue: BigInteger, exponent: Int = 0) {

    /**
     * Together with exponent, this can be reassigned only inside the class, and divideInPlace is
     * the one method that does so after init.
     */
    var unscaled: BigInteger
        private set

    var exponent: Int
        private set

    /**
     * Trailing zeros move into the exponent: 1200 with exponent -3 becomes 12 with exponent -1,
     * which is 1.2. Zero is kept apart, so every zero shares the form (0, 0).
     */
    init {
        if (unscaledValue == 0.toBigInteger()) {
            unscaled = unscaledValue
            this.exponent = 0
        } else {
            val trailingZeroCount = unscaledValue.trailingZeroCount()
            val trimDivisor = 10.toBigInteger().pow(trailingZeroCount)
            unscaled = unscaledValue / trimDivisor
            this.exponent = exponent + trailingZeroCount
        }
    }

    constructor(unscaledValue: Int, exponent: Int) : this(unscaledValue.toBigInteger(), exponent)

    operator fun plus(other: ScaledNumber): ScaledNumber {
        // Aligning to the smaller exponent keeps the result exact: 1.5 (15, -1) + 20 (2, 1) gives
        // 15 + 2×100 = 215 at exponent -1, which is 21.5.
        val commonExponent = minOf(this.exponent, other.exponent)
        val alignedThis = this.unscaled * 10.toBigInteger().pow(this.exponent - commonExponent)
        val alignedOther = other.unscaled * 10.toBigInteger().pow(other.exponent - commonExponent)
        return ScaledNumber(alignedThis + alignedOther, commonExponent)
    }

    /**
     * Uses the same alignment as plus, so the difference is exact; equals depends on this.
     */
    operator fun minus(other: ScaledNumber): ScaledNumber {
        val commonExponent = minOf(this.exponent, other.exponent)
        val alignedThis = this.unscaled * 10.toBigInteger().pow(this.exponent - commonExponent)
        val alignedOther = other.unscaled * 10.toBigInteger().pow(other.exponent - commonExponent)
        return ScaledNumber(alignedThis - alignedOther, commonExponent)
    }

    operator fun times(other: ScaledNumber): ScaledNumber {
        // Exact: 1.5 (15, -1) × 20 (2, 1) gives (30, 0), which normalizes to (3, 1), or 30.
        return ScaledNumber(this.unscaled * other.unscaled, this.exponent + other.exponent)
    }

    /**
     * Scales the dividend by 10^64 before integer division, so the quotient keeps 64 decimal
     * digits, truncated toward zero. For example, 1/3 gives 64 threes at exponent -64. A zero
     * divisor makes BigInteger division throw ArithmeticException.
     */
    operator fun div(other: ScaledNumber): ScaledNumber {
        val steps = 64
        val expansion = 10.toBigInteger().pow(steps)
        val expandedThis = expansion * this.unscaled
        val result = expandedThis / other.unscaled
        return ScaledNumber(result, this.exponent - other.exponent - steps)
    }

    /**
     * Changes this object itself, so every holder of the reference sees the quotient.
     */
    fun divideInPlace(other: ScaledNumber) {
        val result = this / other
        this.exponent = result.exponent
        this.unscaled = result.unscaled
    }

    operator fun unaryMinus(): ScaledNumber {
        return ScaledNumber(-this.unscaled, this.exponent)
    }

    /**
     * Because it subtracts, (12, 0) equals any ScaledNumber with the value 12, whatever its
     * representation; isFlagged is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ScaledNumber) {
            return (this - other).unscaled == 0.toBigInteger()
        }
        return false
    }

    /**
     * Set by Factory.error; ordinary arithmetic results start unflagged.
     */
    var isFlagged: Boolean = false

    /** Digits after the decimal point: 12.34 has 2, 1200 has 0. */
    fun decimalCount(): Int = if (exponent < 0) -exponent else 0

    /** The numeric value, scaled to decimalCount() places: 1200 gives 1200, 12.34 gives 12.34. */
    fun value(): java.math.BigDecimal = java.math.BigDecimal(unscaled, -exponent).setScale(decimalCount())

    fun setLabel(label: String?) {
        // Does nothing
    }

    /**
     * BigDecimal.pow with a MathContext accepts negative exponents, so (12, -1) prints as 1.2
     * followed by the raw pair.
     */
    override fun toString(): String {
        val amount = (this.unscaled.toBigDecimal() * (toBigDecimal(10).pow(this.exponent, MathContext.DECIMAL128)))
        return "$amount ($unscaled, $exponent)"
    }

    /**
     * Fractional values (negative exponent) give an empty string; otherwise the digits are
     * expanded, so (12, 2) gives "1200".
     */
    fun toPlainString(): String {
        return if (exponent < 0) {
            ""
        } else {
            (unscaled * 10.toBigInteger().pow(exponent)).toString(10)
        }
    }

    /**
     * extraZeros is the number of digits before the decimal point. At zero or below, a leading
     * "0." is built: (5, -3) has extraZeros -2 and gives "0.005". Between 1 and the digit count, a
     * point is inserted: (1234, -2) gives "12.34". Otherwise zeros are appended: (12, 2) gives
     * "1200".
     */
    fun toGroupedString(): String {
        val absUnscaled = unscaled.abs()
        val extraZeros = absUnscaled.digitCount() + exponent
        val result = StringBuilder()

        if (unscaled < BigInteger.ZERO) {
            result.append('-')
        }

        val basePart =
            if (extraZeros <= 0) {
                "0." + generateSequence(0, { it }).take(extraZeros.absoluteValue).joinToString("") + absUnscaled
            } else if (extraZeros > 0 && extraZeros < absUnscaled.digitCount()) {
                StringBuilder(absUnscaled.toString()).insert(unscaled.digitCount() + exponent, '.')
            } else if (extraZeros >= absUnscaled.digitCount()) {
                absUnscaled.toString() + generateSequence(0, { it }).take(exponent).joinToString("")
            } else {
                unscaled.toString()
            }

        result.append(basePart)
        // The '-' sign, if present, sits in front, so a point is never at index 0.
        val decimalPointIndex = result.indexOf('.')

        // The output starts as the fraction part including its '.', and whole-part characters are
        // then prepended one at a time.
        val formatted = if (decimalPointIndex > 0) {
            StringBuilder(result.substring(decimalPointIndex))
        } else {
            StringBuilder()
        }

        // Keeps the '-' sign, which the loop below walks as its last character.
        val wholePart = if (decimalPointIndex < 0) {
            result
        } else {
            result.subSequence(0, decimalPointIndex)
        }

        var count = 0
        var index = 0

        // Walk the whole part from its last digit, putting a comma before every third digit
        for (char in wholePart.reversed()) {
            formatted.insert(0, char)
            if (++count == 3) {
                // No comma is placed before a group that starts the number or that only a '-'
                // precedes. So 123456 gives "123,456", and -123456 gives "-123,456".
                if (index != wholePart.length - 1 && (index != wholePart.length - 2 || wholePart[0] != '-')) {
                    formatted.insert(0, ',')
                }
                count = 0
            }
            index++
        }

        return formatted.toString()
    }

    companion object Factory {
        /**
         * Returns a zero with isFlagged set; the label is handed to setLabel.
         */
        fun error(label: String?): ScaledNumber {
            val number = fromInt(0)
            number.isFlagged = true
            number.setLabel(label)
            return number
        }
    }
}
