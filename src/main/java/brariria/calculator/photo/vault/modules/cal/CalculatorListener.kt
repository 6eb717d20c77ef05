package brariria.calculator.photo.vault.modules.cal

/**
 * Callbacks from CalculatorEngine; showMessage receives a string resource id such as digit_c or
 * digit_ac.
 */
interface CalculatorListener {
    fun showMessage(i: Int)
    fun onReset()
    fun onOperatorChanged(operator: Operator?)
}
