/*
 * Places an already measured view with its top-left corner at the given point, sized to its
 * measured width and height.
 */
package brariria.calculator.photo.vault.widget

import android.view.View

object ViewLayouter {
    fun layoutAt(view: View, left: Int, top: Int) {
        placeChild(view, left, top)
    }

    private fun placeChild(child: View, left: Int, top: Int) {
        child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
    }
}
