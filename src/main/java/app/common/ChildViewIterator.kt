/*
 * Steps through the group's children using the index stored on its ChildViewIterable, and reads
 * childCount again on every hasNext call.
 */
package app.common

import android.view.View
import android.view.ViewGroup

class ChildViewIterator(private val iterable: ChildViewIterable, private val group: ViewGroup) : Iterator<View> {
    override fun hasNext(): Boolean {
        return iterable.index < group.childCount
    }

    override fun next(): View {
        return group.getChildAt(iterable.index++)
    }
}
