/*
 * Draws a handle and a text bubble over a list and keeps the handle in step with it both ways:
 * list scrolls move the handle through the scroll listener, and drags on the handle scroll the
 * list through scrollTo. Both paths place the handle with setHandlePosition from a proportion
 * between 0 and 1. Dragging does nothing until setRecyclerView is called, and calling it again
 * moves the listener to the new list.
 */
package br.com.mibevel.brandspage.libs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.brandspage.R

/**
 * A drag handle along the right edge of a RecyclerView. Dragging it jumps the list to the same
 * proportion of its items and, when the adapter is a [BubbleTextGetter], shows that item's text
 * in a bubble beside the handle.
 */
class RecyclerViewFastScroller @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    interface BubbleTextGetter {
        /**
         * Receives the adapter position the drag landed on; the returned text is shown as it is in
         * the bubble.
         */
        fun getTextToShowInBubble(pos: Int): String
    }

    private val handle = View(context)
    private val bubble = TextView(context)
    private var recyclerView: RecyclerView? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // While dragging, the handle follows the finger, not the list.
            if (handle.isSelected) return
            // The offset runs from 0 to range, so the division gives 0 at the top and 1 at the
            // bottom; a list that fits its view has range 0 and leaves the handle where it is.
            val range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
            if (range > 0) setHandlePosition(recyclerView.computeVerticalScrollOffset().toFloat() / range)
        }
    }

    init {
        val accent = ContextCompat.getColor(context, R.color.colorAccent)

        handle.background = GradientDrawable().apply {
            setColor(accent)
            cornerRadius = dp(4f)
        }
        // The handle is 8 by 48 dp, pinned to the top right; later moves change its y, not its
        // gravity.
        addView(handle, LayoutParams(dp(8f).toInt(), dp(48f).toInt(), Gravity.END or Gravity.TOP))

        bubble.background = GradientDrawable().apply {
            setColor(accent)
            cornerRadius = dp(24f)
        }
        bubble.setTextColor(Color.WHITE)
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        bubble.gravity = Gravity.CENTER
        bubble.visibility = View.INVISIBLE
        // The bubble sits 16 dp in from the right edge, beside the 8 dp handle, and stays
        // invisible until a drag shows it.
        addView(bubble, LayoutParams(dp(48f).toInt(), dp(48f).toInt(), Gravity.END or Gravity.TOP).apply {
            marginEnd = dp(16f).toInt()
        })
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        // Detaching from the earlier list first keeps two lists from moving the same handle.
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only a touch on the handle's strip starts a drag.
                if (event.x < handle.x - dp(16f)) return super.onTouchEvent(event)
                // The selected state is the drag flag: MOVE events are handled only while it is
                // set, and the scroll listener skips updates.
                handle.isSelected = true
                scrollTo(event.y)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!handle.isSelected) return super.onTouchEvent(event)
                scrollTo(event.y)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handle.isSelected = false
                bubble.visibility = View.INVISIBLE
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun scrollTo(y: Float) {
        val list = recyclerView ?: return
        val count = list.adapter?.itemCount ?: 0
        if (count == 0 || height == 0) return

        // Clamping pins the list to its first or last item when the finger goes above or below the
        // view.
        val proportion = (y / height).coerceIn(0f, 1f)
        setHandlePosition(proportion)

        // Example: with 101 items a proportion of 0.5 gives position 50; the value is truncated,
        // so only a proportion of exactly 1 reaches the last item, 100.
        val position = (proportion * (count - 1)).toInt()
        (list.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                ?: list.scrollToPosition(position)

        // If the adapter does not implement BubbleTextGetter, the bubble stays hidden.
        val getter = list.adapter as? BubbleTextGetter ?: return
        bubble.text = getter.getTextToShowInBubble(position)
        bubble.visibility = View.VISIBLE
    }

    private fun setHandlePosition(proportion: Float) {
        // The handle travels the view's height minus its own, so at proportion 1 its bottom meets
        // the view's bottom.
        val handleY = proportion * (height - handle.height)
        handle.y = handleY
        // The bubble's bottom lines up with the handle's bottom but never rises above the top of
        // the view.
        bubble.y = (handleY + handle.height - bubble.height).coerceAtLeast(0f)
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
