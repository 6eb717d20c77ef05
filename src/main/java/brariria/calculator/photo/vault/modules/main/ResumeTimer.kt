/*
 * Holds CalculatorActivity's last resume time; VaultMainActivity reads it, then zeroes it.
 */
package brariria.calculator.photo.vault.modules.main

object ResumeTimer {
    var resumeTimeMillis: Long = 0
}
