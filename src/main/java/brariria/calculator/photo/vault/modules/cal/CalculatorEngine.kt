/*
 * Runs a keypad calculator as a state machine over CalcState. Digit keys build text in
 * inputBuffer, operator and equals keys parse it into ScaledNumber operands, and evaluate combines
 * leftOperand and rightOperand with the stored operator into result. States go LEFT_INPUT,
 * OPERATOR_INPUT, RIGHT_INPUT and then INIT after equals, and an operator pressed in RIGHT_INPUT
 * evaluates first, so chained operations accumulate in leftOperand. Percent produces pendingInput,
 * which parseInput prefers over the buffer. A flagged result blocks the digit, operator, percent
 * and sign keys until clear resets everything.
 */
package brariria.calculator.photo.vault.modules.cal

import app.common.Logger
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.widget.DisplayTextView
import java.math.BigInteger
import kotlin.math.abs

class CalculatorEngine(val display: DisplayTextView) {

    private var operator: Operator? = null
    private var leftOperand: ScaledNumber? = null
    private var rightOperand: ScaledNumber? = null
    private var result: ScaledNumber? = null
    /**
     * Value made by percent. While it is set, parseInput returns it instead of reading
     * inputBuffer, and the next digit discards it.
     */
    private var pendingInput: ScaledNumber? = null
    /**
     * True after one clear press, so a second clear in a row resets everything. Digit, operator
     * and equals presses set it back to false.
     */
    private var clearPending = false

    var listener: CalculatorListener? = null

    /**
     * Starts in LEFT_INPUT. resetAll and equals move it to INIT, where the next digit begins a
     * fresh calculation.
     */
    private var state: CalcState = CalcState.LEFT_INPUT

    private val inputBuffer = StringBuilder()

    /**
     * The buffer itself is untouched because appendToCopy works on a copy.
     */
    private fun canAppend(key: Any?): Boolean {
        return display.fitsWithinWidth(formatInput(inputBuffer.appendToCopy(key)), false)
    }

    /**
     * Shows the formatted buffer and asks the listener for the digit_c label whenever the display
     * shows anything other than 0.
     */
    private fun updateDisplay() {
        val dt = formatInput(inputBuffer)
        display.fitsWithinWidth(dt, true)
        display.setText(dt)
        if (display.getText() != "0") {
            listener?.showClearLabel(R.string.digit_c)
        }
    }

    private fun showPendingValue() {
        display.displayNumber(pendingInput)
        if (display.getText() != "0") {
            listener?.showClearLabel(R.string.digit_c)
        }
    }

    /**
     * An exponent whose magnitude is above 100, such as 101 or -101, flags the result itself. A
     * flagged result shows ERROR, and the keys check that flag to stop working.
     */
    private fun showResult() {
        result?.let {
            if (abs(it.exponent) > 100) {
                it.isFlagged = true
            }

            if (it.isFlagged) {
                display.setText("ERROR")
            } else {
                display.displayNumber(result)
            }
        }
    }

    /**
     * Leaves state INIT with everything empty, redraws 0 and tells the listener through onReset.
     */
    private fun resetAll() {
        pendingInput = null
        leftOperand = null
        rightOperand = null
        result = null
        operator = null
        clearPending = false
        state = CalcState.INIT
        inputBuffer.clearBuilder()
        updateDisplay()
        listener?.onReset()
    }

    /**
     * A missing operand counts as 0, so 5 with PLUS and no right operand gives 5. A zero divisor
     * yields an error value from ScaledNumber.Factory instead of a division. Nothing happens
     * without an operator or once result is flagged.
     */
    private fun evaluate() {
        if (result?.isFlagged == true)
            return

        val op: Operator = operator ?: return
        if (leftOperand == null) leftOperand = fromInt(0)
        if (rightOperand == null) rightOperand = fromInt(0)
        val l = leftOperand!!
        val r = rightOperand!!

        result = when (op) {
            Operator.PLUS -> l + r
            Operator.MINUS -> l - r
            Operator.MULTIPLY -> l * r
            Operator.DIVIDE -> {
                if (r == fromInt(0)) {
                    Logger.log("0 be dived.")
                    ScaledNumber.Factory.error("0 can't be divided")
                } else {
                    l / r
                }
            }
        }
        showResult()
    }

    /**
     * Examples: "" gives "0", "-" gives "-0", "-." gives "-0.", "-1234.5" gives "-1,234.5".
     * digitSeen turns 1 once any digit is seen, so only a dot with no digit before it gets a
     * "0" inserted ahead of it.
     */
    private fun formatInput(sequence: CharSequence?): String {
        if (sequence.isNullOrEmpty()) return "0"
        val s = sequence.toString()

        if (s == "-") return "-0"

        val sb = StringBuilder()
        // Without a dot, the full length serves as the dot position, so integer input is grouped
        // the same way.
        val dotIndex = sequence.indexOf(".").let { if (it == -1) sequence.length else it }

        var digitSeen = 0

        for ((i, c) in sequence.withIndex()) {
            sb.append(c)

            if (c =='-') continue

            if (c == '.' && digitSeen == 0) {
                // Inserts the digit 0 just before the dot that was appended.
                sb.insert(sb.length - 1, 0)
                continue
            }

            if (c in "0123456789") {
                digitSeen = 1
            }

            // 千分位逻辑
            if (i <= dotIndex && (dotIndex - i - 1) % 3 == 0) {
                // A comma follows digit i when the count of integer digits after it is a multiple
                // of three; in 1234 the 1 has three after it. The last integer digit, where i + 1
                // == dotIndex, gets none.
                if (dotIndex != i + 1) sb.append(',')
            }
        }

        return sb.toString()
    }

    /**
     * Drops the operands, result and operator but keeps state and the buffer. A digit calls it to
     * start over after a result.
     */
    private fun resetOperands() {
        clearPending = false
        leftOperand = null
        rightOperand = null
        result = null
        operator = null
    }

    /**
     * Handles clearing logic
     */
    fun onClearPressed() {
        // An error can only be cleared, and one press resets everything and shows AC.
        if (result?.isFlagged == true) {
            resetAll()
            listener?.showClearLabel(R.string.digit_ac)
            return
        }

        // double clear -> full reset
        if (clearPending) {
            resetAll()
        } else {
            when (state) {
                CalcState.OPERATOR_INPUT -> { // pressed 'clear' when after an operator is pressed -> reset current input
                    updateDisplay()
                    state = CalcState.RIGHT_INPUT
                }

                // Discards the partly typed right operand, goes back to waiting after the operator
                // and re-sends that operator to onOperatorChanged.
                CalcState.RIGHT_INPUT -> {
                    state = CalcState.OPERATOR_INPUT
                    listener?.onOperatorChanged(operator)
                    inputBuffer.clearBuilder()
                    pendingInput = null
                    updateDisplay()
                }

                else -> { // reset all values
                    resetAll()
                }
            }
            // After any first clear the key shows AC, and the next clear press does a full reset.
            listener?.showClearLabel(R.string.digit_ac)
            // set double clear to true
            clearPending = true
        }
    }

    /**
     * Input a digit
     */
    fun onDigitPressed(digit: Int) {
        if (result?.isFlagged == true) {
            return
        }

        // A new digit replaces any percent value.
        pendingInput = null
        clearPending = false

        when (state) {
            CalcState.INIT -> {
                // there's some result. now user starts a new digit -> reset previous data
                resetOperands()
                state = CalcState.LEFT_INPUT
            }

            CalcState.OPERATOR_INPUT -> { // operator is pressed. start right input
                state = CalcState.RIGHT_INPUT
            }

            else -> {}
        }

        // A negative digit means the decimal point, since onDecimalPressed passes -1. The key is
        // dropped if the result would not fit the display.
        if (!canAppend(if (digit < 0) "." else digit)) return

        if (digit == 0 && !inputBuffer.contains(".") && // ignore extra leading zeros
            (inputBuffer.toString() == "0" || inputBuffer.toString() == "-0")
        ) {
            return
        }

        // A lone 0 or -0 is replaced, not extended, so 5 after 0 gives 5 and after -0 gives -5. A
        // dot after 0 leaves "." which formatInput shows as 0.
        if (inputBuffer.toString() == "-0" || inputBuffer.toString() == "0") {
            inputBuffer.deleteCharAt(inputBuffer.length - 1)
        }
        inputBuffer.appendValue(if (digit >= 0) digit else ".")
        updateDisplay()
    }

    fun onDecimalPressed() {
        onDigitPressed(-1)
    }

    fun onEqualsPressed() {
        clearPending = false
        when (state) {
            // Repeated equals: the last result becomes the left operand and the stored operator
            // and right operand are applied again, so 2 + 3 = = gives 8.
            CalcState.INIT -> {
                if (operator != null) {
                    leftOperand = result
                    evaluate()
                }
            }

            // Equals straight after an operator uses the left operand on both sides, so 4 × =
            // gives 16.
            CalcState.OPERATOR_INPUT -> {
                rightOperand = leftOperand
                evaluate()
            }

            // With no operator pending, the typed number simply becomes the result.
            CalcState.LEFT_INPUT -> {
                result = parseInput()
            }

            CalcState.RIGHT_INPUT -> {
                rightOperand = parseInput()
                evaluate()
            }

            else -> {}
        }
        // After this the next digit starts fresh through INIT, while an operator continues from
        // result.
        inputBuffer.clearBuilder()
        state = CalcState.INIT
    }

    /**
     * Reads the buffer as an unscaled integer plus minus the count of digits after the dot. For
     * example, "-12.34" has dotIndex 3 and scale 2, giving ScaledNumber(-1234, -2).
     */
    fun parseInput(): ScaledNumber {
        if (pendingInput != null) {
            return pendingInput!!
        }
        // Empty input or a lone dot reads as 0. A lone "-" and "-." are handled below as -0.
        if (inputBuffer.isEmpty() || inputBuffer.toString() == ".") {
            return fromInt(0)
        }
        val dotIndex = inputBuffer.indexOf(".")
        if (dotIndex == -1) { // no dot
            return if (inputBuffer.toString() == "-") { //treat single '-' as '-0'
                ScaledNumber(BigInteger("-0"))
            } else {
                ScaledNumber(BigInteger(inputBuffer.toString()))
            }
        } else {
            val intPart = StringBuilder(inputBuffer).deleteCharAt(dotIndex)
            val scale = inputBuffer.length - 1 - dotIndex
            return ScaledNumber(
                if (inputBuffer.toString() == "-.")//treat '-.' as '-0.'
                    BigInteger("-0") else BigInteger(intPart.toString()), -scale
            )
        }
    }

    fun onOperatorPressed(op: Operator) {
        if (result?.isFlagged == true) {
            return
        }
        clearPending = false
        when (state) {
            // After equals or a reset, the previous result becomes the left operand, or 0 when
            // there is none.
            CalcState.INIT -> {
                leftOperand = result
                result = null
                rightOperand = null
                if (leftOperand == null) leftOperand = fromInt(0)
            }

            CalcState.LEFT_INPUT -> {
                leftOperand = parseInput()
            }

            CalcState.RIGHT_INPUT -> {
                rightOperand = parseInput()
                // evaluate with the previous operator first
                evaluate()
                // So 2 + 3 × leaves 5 as the left operand. Operators apply left to right with no
                // precedence.
                leftOperand = result
            }

            else -> {}
        }

        inputBuffer.clearBuilder()
        pendingInput = null
        // A second operator pressed in a row reaches only this point and replaces the stored one.
        operator = op
        state = CalcState.OPERATOR_INPUT
    }

    fun onPercentPressed() {
        if (result?.isFlagged == true) {
            return
        }
        when (state) {
            CalcState.INIT -> {
                // The result object is passed to divideInPlace and shown again without being
                // reassigned.
                result?.let {
                    it.divideInPlace(fromInt(100))
                    showResult()
                }
            }

            // Percent right after an operator takes a percent of the left operand as the
            // right-hand value, so 200 + % makes it 2.
            CalcState.OPERATOR_INPUT -> {
                state = CalcState.RIGHT_INPUT
                pendingInput = leftOperand!! / fromInt(100)
                showPendingValue()
                inputBuffer.clearBuilder()
            }

            // Typed value divided by 100 becomes pendingInput and the buffer is emptied, so the
            // next operator or equals reads pendingInput. For example, 50 % gives 0.5.
            CalcState.LEFT_INPUT, CalcState.RIGHT_INPUT -> {
                pendingInput = parseInput() / fromInt(100)
                showPendingValue()
                inputBuffer.clearBuilder()
            }

            else -> {}
        }
    }

    fun onToggleSignPressed() {
        if (result?.isFlagged == true) {
            return
        }
        when (state) {
            CalcState.INIT -> {
                // With no result yet, the sign goes on the buffer and typing continues as the left
                // operand.
                if (result == null) {
                    if (inputBuffer.startsWith("-")) inputBuffer.deleteCharAt(0) else inputBuffer.insert(
                        0,
                        "-"
                    )
                    state = CalcState.LEFT_INPUT
                    updateDisplay()
                } else {
                    result = -result!!
                    showResult()
                }
            }

            // The buffer was cleared by the operator, so this starts a right operand of just "-",
            // shown as -0.
            CalcState.OPERATOR_INPUT -> {
                if (inputBuffer.startsWith("-")) inputBuffer.deleteCharAt(0) else inputBuffer.insert(
                    0,
                    "-"
                )
                state = CalcState.RIGHT_INPUT
                updateDisplay()
            }

            CalcState.LEFT_INPUT, CalcState.RIGHT_INPUT -> {
                // A percent value is negated directly because its buffer was already emptied.
                if (pendingInput != null) {
                    pendingInput = -pendingInput!!
                    showPendingValue()
                } else {
                    //dose not exist -123-12345
                    if (inputBuffer.startsWith("-")) inputBuffer.deleteCharAt(0) else inputBuffer.insert(
                        0,
                        "-"
                    )
                    updateDisplay()
                }
            }

            else -> {}
        }
    }
}
