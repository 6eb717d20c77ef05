/*
 * Iterates over a ViewGroup's children; iterator() resets the shared index, which restarts any
 * iterator already handed out.
 */
package app.common

import android.view.View
import android.view.ViewGroup

class ChildViewIterable(private val group: ViewGroup) : Iterable<View> {
    var index = 0
    override fun iterator(): Iterator<View> {
        index = 0
        return ChildViewIterator(this, group)
    }
}
