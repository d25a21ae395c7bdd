/*
 * Recycler view whose measured height is capped by an optional maxHeight attribute, read once at
 * construction.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.utils.ui.R

class LimitedRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var maxHeight: Int = 0

    init {
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.LimitedRecyclerView).apply {
                maxHeight = getDimensionPixelSize(R.styleable.LimitedRecyclerView_maxHeight, 0)
                recycle()
            }
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        val height = measuredHeight - 1
        // Caps only when maxHeight is positive and below the measured height; the default of 0
        // leaves measuring unchanged. Example: measured 500 with maxHeight 300 gives 300, while
        // maxHeight 600 keeps 500.
        if (maxHeight in 1..height) {
            setMeasuredDimension(measuredWidth, maxHeight)
        }
    }
}
