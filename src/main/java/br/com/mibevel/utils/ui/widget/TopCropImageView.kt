/*
 * An ImageView that uses a matrix to scale its drawable so it fills the frame, anchored to the top
 * edge and centered horizontally; the matrix is rebuilt each time the frame is set.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class TopCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ImageView(context, attrs, defStyle) {

	init {
		scaleType = ImageView.ScaleType.MATRIX
	}

	override fun setFrame(frameLeft: Int, frameTop: Int, frameRight: Int, frameBottom: Int): Boolean {

		if (drawable == null) {
			return super.setFrame(frameLeft, frameTop, frameRight, frameBottom)
		}

		val frameHeight = (frameBottom - frameTop).toFloat()
		val drawableWidth = drawable.intrinsicWidth.toFloat()
		val drawableHeight = drawable.intrinsicHeight.toFloat()

		// scale up only when the frame is larger than the drawable in some direction
		var scale = 1F
		val frameWidth = (frameRight - frameLeft).toFloat()
		if (frameWidth > drawableWidth || frameHeight > drawableHeight) {
			// For example, a 400x300 frame with a 200x100 drawable gives scale max(2, 3) = 3 and a
			// scaled width of 600. A drawable larger than the frame in both directions keeps scale
			// 1 and is never shrunk.
			scale = Math.max(frameWidth / drawableWidth, frameHeight / drawableHeight)
		}

		val drawableWidthScaled = drawableWidth * scale

		// anchor to the top and center horizontally
		val m = imageMatrix
		m.setScale(scale, scale, 0f, 0f)
		// Continuing the example, the shift is (400 - 600) / 2 = -100, which crops 100 px from
		// each side.
		m.postTranslate((frameWidth - drawableWidthScaled) / 2, 0f)

		imageMatrix = m

		return super.setFrame(frameLeft, frameTop, frameRight, frameBottom)
	}
}
