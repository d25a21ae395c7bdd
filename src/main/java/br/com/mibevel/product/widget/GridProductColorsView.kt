package br.com.mibevel.product.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Row of a grid product cell kept for the product's colors (adapter_grid_product_colors); the
 * cell only looks it up, so it holds no content of its own.
 */
class GridProductColorsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
