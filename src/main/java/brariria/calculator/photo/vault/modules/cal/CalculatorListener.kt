package brariria.calculator.photo.vault.modules.cal

/**
 * Callbacks from CalculatorEngine; showClearLabel receives a string resource id such as digit_c or
 * digit_ac.
 */
interface CalculatorListener {
    fun showClearLabel(resourceId: Int)
    fun onReset()
    fun onOperatorChanged(operator: Operator?)
}
