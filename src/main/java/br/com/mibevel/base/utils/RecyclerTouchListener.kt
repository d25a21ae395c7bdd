/*
 * Watches touches passing to a RecyclerView without consuming them: a gesture detector decides
 * whether the events form a tap or a long press, and the row under the touch and its adapter
 * position go to the click listener. Taps are reported from the interception step, long presses
 * from the detector's own callback.
 */
package br.com.mibevel.base.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.interfaces.RecyclerClickListener

/**
 * Turns taps and long presses on the rows of a RecyclerView into RecyclerClickListener calls.
 */
class RecyclerTouchListener(context: Context, recyclerView: RecyclerView, private val clickListener: RecyclerClickListener?) : RecyclerView.OnItemTouchListener {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Returning true here makes the detector's onTouchEvent return true on the up event of
            // a tap, which is the signal onInterceptTouchEvent waits for.
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return
            clickListener?.onLongClick(child, recyclerView.getChildAdapterPosition(child))
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child))
        }
        // False leaves every event to the list, so it still scrolls and its rows still get their
        // own touches.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
