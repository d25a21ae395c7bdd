/*
 * Sets up a page indicator whose selected dot takes the store theme's primary button color and
 * whose unselected dots use a fixed translucent color. The dot radius comes from the piv_radius
 * attribute, defaulting to 3. The indicator animates with a sliding, interactive animation.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

class MibevelPageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : PageIndicatorView(context, attrs, defStyleAttr) {

    /**
     * Read again on every access. In the layout editor the mocked theme is used instead of the
     * store singleton.
     */
    private val theme: MibevelTheme
        get() = if (isInEditMode) {
            StoreTheme.getMockedTheme()
        } else {
            StoreTheme.getInstance().mibevelTheme
        }

    init {
        val array = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.PageIndicatorView,
            0,
            0
        )
        setSelectedColor(theme.getButtonPrimaryColor().formattedColor)
        unselectedColor = Color.parseColor("#33000000")
        setRadius(array.getInt(R.styleable.PageIndicatorView_piv_radius, 3))
        // Recycled once the radius is read, since nothing else in the array is used.
        array.recycle()
        setPadding(2)
        animationType = AnimationType.SLIDE
        setInteractiveAnimation(true)
    }
}
