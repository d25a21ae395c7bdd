/*
 * Forwards this FrameLayout's own touch events to one descendant view and optionally also runs the
 * normal FrameLayout handling. The target is named by id in XML attributes and looked up on the
 * first touch rather than in init. It is cached after that.
 */
package br.com.mibevel.utils.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import br.com.mibevel.utils.ui.R

class TouchChild @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private var child : View? = null
    private var preventParent : Boolean = true

    private var childId : Int = 0

    init {
        attrs?.let {
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.TouchChild,
                0, 0).apply {

                try {
                    // An id of 0 means no target, so child stays null and the event reaches only
                    // the parent path.
                    childId = getResourceId(R.styleable.TouchChild_tc_child, 0)
                    preventParent = getBoolean(R.styleable.TouchChild_tc_prevent_parent, true)
                } finally {
                    recycle()
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        if(null == child && childId != 0) {
            child = findViewById(childId)
        }

        child?.let {
            // This moves the event onto the child's centre wherever the user pressed. A 200x80
            // child gets every event at (100, 40). The event itself is mutated, so super also sees
            // the new coordinates.
            event?.setLocation(it.width.toFloat() / 2, it.height / 2.toFloat())
        }

        // The child always receives the event first
        val childHandled = child?.onTouchEvent(event) ?: false

        // preventParent defaults to true, so by default only the child's result counts.
        return if (preventParent) {
            //Handle event only in child, completely ignore parent
            childHandled
        } else {
            //Handle event in child and parent
            super.onTouchEvent(event) || childHandled
        }
    }
}
