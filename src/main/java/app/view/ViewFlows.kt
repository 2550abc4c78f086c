package app.view

import android.view.View
import android.view.ViewGroup

object ViewFlows {
    /**
     * Yields the view itself first, then its descendants depth-first, so every parent comes before
     * its children.
     */
    fun viewTree(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) {
            yieldAll(view.descendants())
        }
    }

    // Depth-first walk over every child of this group, excluding the group itself
    private fun ViewGroup.descendants(): Sequence<View> =
        (0 until childCount)
            .asSequence()
            .map { getChildAt(it) }
            .flatMap { viewTree(it) }
}
