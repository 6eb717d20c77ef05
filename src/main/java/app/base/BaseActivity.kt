/*
 * Abstract FragmentActivity base for the app's activities; it adds no code.
 */
package app.base

abstract class BaseActivity : androidx.fragment.app.FragmentActivity()
