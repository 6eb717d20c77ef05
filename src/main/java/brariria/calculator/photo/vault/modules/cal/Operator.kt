package brariria.calculator.photo.vault.modules.cal

/**
 * Arithmetic operators CalculatorEngine applies between left and right operands.
 */
enum class Operator {
    DIVIDE, MULTIPLY, MINUS, PLUS
}
