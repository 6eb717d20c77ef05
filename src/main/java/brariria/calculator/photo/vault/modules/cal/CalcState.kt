/*
 * Lists four calculator input phases: initial, left operand, operator and right operand.
 */
package brariria.calculator.photo.vault.modules.cal

internal enum class CalcState {
    INIT,
    LEFT_INPUT,
    OPERATOR_INPUT,
    RIGHT_INPUT
}
