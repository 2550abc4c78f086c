/*
 * Drags the last child sideways with a ViewDragHelper, between 0 and minus the first child's
 * width, to uncover the first child. onInterceptTouchEvent lets the helper decide when to take a
 * gesture, and onTouchEvent then passes it every event. On release the row settles fully open or
 * fully closed, and computeScroll moves that animation on frame by frame. Locking closes the row
 * at once and stops new drags.
 */
package com.quarivo.mobilepro.ui.components.dap

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

/**
 * Card row whose main view (the last child) can be swiped to the left to reveal the view behind
 * it (the first child, e.g. a delete button). A locked layout does not swipe.
 */
class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var locked = false

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = !locked && child == mainView

        // Only leftward movement is allowed, and no farther than the view behind is wide; with a
        // single child the width is 0, so the row cannot move.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            left.coerceIn(-revealWidth(), 0)

        override fun getViewHorizontalDragRange(child: View): Int = revealWidth()

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // A leftward fling opens and a rightward one closes; with no fling, the position
            // decides: with a 200 px back view, left -120 opens and -80 closes.
            val open = xvel < 0 || (xvel == 0f && releasedChild.left < -revealWidth() / 2)
            dragHelper.settleCapturedViewAt(if (open) -revealWidth() else 0, releasedChild.top)
            // Starts the computeScroll loop that plays the settle.
            postInvalidateOnAnimation()
        }
    })

    private val mainView: View?
        get() = if (childCount > 0) getChildAt(childCount - 1) else null

    private fun revealWidth(): Int = if (childCount > 1) getChildAt(0).width else 0

    fun setLocked(locked: Boolean) {
        this.locked = locked
        // A row locked while open snaps shut, so it is not left showing its back view.
        if (locked) close(false)
    }

    fun close(animate: Boolean) {
        val main = mainView ?: return
        if (animate) {
            dragHelper.smoothSlideViewTo(main, 0, main.top)
            postInvalidateOnAnimation()
        } else {
            // Stops any running settle first, so it cannot move the view again after it has been
            // reset.
            dragHelper.abort()
            // Shifts the view back by its own offset: left -150 moves by +150 to 0.
            main.offsetLeftAndRight(-main.left)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        dragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming here after a drag is captured.
        return true
    }

    override fun computeScroll() {
        // true means the view is still moving, so another frame is requested.
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }
}
