/*
 * Image view that rebuilds its matrix on each frame change, scaling the drawable to fill the view,
 * centered horizontally and aligned to the bottom.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView

class BottomCropImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : ImageView(context, attrs, defStyle) {

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        if (drawable == null) {
            return super.setFrame(l, t, r, b)
        }

        // Get image dimensions
        // Scale the image to cover the view, centered horizontally and aligned to the bottom
        val height = b - t
        var ratio = 1f

        val imageWidth = drawable.intrinsicWidth.toFloat()
        val imageHeight = drawable.intrinsicHeight.toFloat()
        val width = (r - l).toFloat()

        // Scales up only when the view exceeds the image on some side, and the larger ratio wins
        // so both sides are covered; otherwise ratio stays 1. Example: image 100x50 in a 200x200
        // view gives ratio 4, scaled 400x200, shifted by -100 horizontally and 0 vertically.
        if (width > imageWidth || height > imageHeight) {
            ratio = Math.max(width / imageWidth, height / imageHeight)
        }

        val scaledWidth = imageWidth * ratio
        val scaledHeight = imageHeight * ratio

        val matrix = imageMatrix
        matrix.setScale(ratio, ratio, 0f, 0f)
        matrix.postTranslate((width - scaledWidth) / 2, height - scaledHeight)
        imageMatrix = matrix

        return super.setFrame(l, t, r, b)
    }
}
