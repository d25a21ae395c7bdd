package br.com.mibevel.utils.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that fits its image and lets the user zoom it (pinch or double tap, up to
 * [MAX_ZOOM] times) and pan it while zoomed. While zoomed it keeps the touches from its parent
 * (e.g. a pager).
 */
class TouchImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val baseMatrix = Matrix()
    private val zoomMatrix = Matrix()
    private val drawMatrix = Matrix()
    private var zoom = 1f
    private var doubleTapListener: GestureDetector.OnDoubleTapListener? = null
    // The super constructor may set an image before these fields exist.
    private var ready = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (zoom <= 1f) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean =
                doubleTapListener?.onSingleTapConfirmed(e) ?: false

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (doubleTapListener?.onDoubleTap(e) == true) return true
            // Toggles between the fitted image and a 2x zoom on the tapped point.
            if (zoom > 1f) zoomBy(1f / zoom, e.x, e.y) else zoomBy(2f, e.x, e.y)
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean =
                doubleTapListener?.onDoubleTapEvent(e) ?: false
    })

    init {
        scaleType = ScaleType.MATRIX
        ready = true
    }

    /**
     * Gets single and double taps first; returning true from onDoubleTap skips the zoom toggle.
     */
    fun setOnDoubleTapListener(listener: GestureDetector.OnDoubleTapListener?) {
        doubleTapListener = listener
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (ready) resetZoom()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetZoom()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        parent?.requestDisallowInterceptTouchEvent(zoom > 1f || event.pointerCount > 1)
        return true
    }

    private fun resetZoom() {
        val drawable = drawable
        zoom = 1f
        zoomMatrix.reset()
        baseMatrix.reset()
        if (drawable != null && width > 0 && height > 0 && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            baseMatrix.setRectToRect(
                    RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat()),
                    RectF(0f, 0f, width.toFloat(), height.toFloat()),
                    Matrix.ScaleToFit.CENTER)
        }
        applyMatrix()
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        val newZoom = (zoom * factor).coerceIn(1f, MAX_ZOOM)
        zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY)
        zoom = newZoom
        applyMatrix()
    }

    // Keeps the zoomed image covering the view, or centred on an axis where it is smaller.
    private fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(zoomMatrix)

        val drawable = drawable
        if (drawable != null) {
            val rect = RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
            drawMatrix.mapRect(rect)
            val dx = correction(rect.left, rect.right, width.toFloat())
            val dy = correction(rect.top, rect.bottom, height.toFloat())
            zoomMatrix.postTranslate(dx, dy)
            drawMatrix.postTranslate(dx, dy)
        }
        imageMatrix = drawMatrix
    }

    private fun correction(start: Float, end: Float, size: Float): Float = when {
        end - start <= size -> (size - (end - start)) / 2f - start
        start > 0f -> -start
        end < size -> size - end
        else -> 0f
    }

    companion object {
        private const val MAX_ZOOM = 4f
    }
}
