/*
 * A marker base class that adds nothing to UuidFragment's random id and disposables.
 */
package app.base

abstract class RootFragment : UuidFragment()
