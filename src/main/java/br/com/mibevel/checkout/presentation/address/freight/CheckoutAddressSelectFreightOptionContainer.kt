/*
 * Wraps the four views of one option box. showPlaceHolder and showContents switch between the
 * placeholder and the title with description. visible and gone show or hide the whole box
 * separately from that switch, and isVisible reflects only the box.
 */
package br.com.mibevel.checkout.presentation.address.freight

import android.view.View
import android.widget.TextView

import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible

/**
 * A tappable option box that shows a placeholder until it has contents, like the date and hour
 * boxes of CheckoutDateAndTimeSelectionView.
 */
class CheckoutAddressSelectFreightOptionContainer(val box: View, val placeHolder: View, val title: TextView, val description: TextView) {

    /**
     * Reads only the box, so it is true even while the placeholder is showing.
     */
    val isVisible: Boolean
        get() = box.visibility == View.VISIBLE

    fun showPlaceHolder() {
        placeHolder.visible()
        title.gone()
        description.gone()
    }

    fun showContents() {
        placeHolder.gone()
        title.visible()
        description.visible()
    }

    fun setTitle(text: CharSequence?) {
        title.text = text
    }

    fun setDescription(text: CharSequence?) {
        description.text = text
    }

    fun visible() = box.visible()

    fun gone() = box.gone()

    fun setOnClickListener(listener: View.OnClickListener?) {
        box.setOnClickListener(listener)
    }
}
