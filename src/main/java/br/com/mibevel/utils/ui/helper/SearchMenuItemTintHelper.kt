/*
 * Recolors the search UI attached to a menu item. tint() casts the item's action view to an
 * appcompat SearchView and continues only if that cast succeeds. It then reads one navigation bar
 * item color from the store theme and applies it to the search text field, the close button and
 * the item's own icon. Each helper receives that color from tint() instead of reading the theme
 * again. Drawables are mutated before they are filtered.
 */
package br.com.mibevel.utils.ui.helper

import android.content.Context
import android.graphics.PorterDuff
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.SearchView

import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R

/**
 * This object helps to tint items in SearchView / MenuItem.
 * @see #tint(MenuItem)
 */
object SearchMenuItemTintHelper {

    /**
     * Receives a [MenuItem] and tint its [SearchView] according to the
     * client needs.
     */
    fun tint(searchMenu: MenuItem?) {
        // A null item, a null action view or an action view of another type all end here with
        // nothing tinted.
        val view = searchMenu?.actionView as? SearchView
        if (view != null) {
            val color = getColor(view.context)
            val editText = view.findViewById<View>(R.id.search_src_text) as? EditText
            setTextFieldColors(editText, color)
            tintCloseButtonOf(view, color)
            tintMenuIcon(searchMenu, color)
        }
    }

    private fun getColor(context: Context): MibevelColor {
        return StoreTheme.getInstance(context).mibevelTheme.getNavigationBarItensColor()
    }

    private fun tintTextFieldOf(searchMenuView: SearchView, color: MibevelColor) {
        val mSearchSrcTextView = searchMenuView.findViewById<View>(R.id.search_src_text) as? EditText
        mSearchSrcTextView?.also {
            color.clone().apply {
                a = a - 0.2f
            }.also { ret ->
                it.setHintTextColor(ret.formattedColor)
            }

            it.setTextColor(color.formattedColor)
        }
    }

    private fun setTextFieldColors(editText: EditText?, color: MibevelColor): EditText? {
        editText?.also {
            // The hint gets a clone with alpha lowered by 0.2, so it stands apart from the typed
            // text, which uses color as given.
            color.clone().apply {
                a = a - 0.2f
            }.also { ret ->
                it.setHintTextColor(ret.formattedColor)
            }

            it.setTextColor(color.formattedColor)
        }

        return editText
    }


    private fun tintCloseButtonOf(searchMenuView: SearchView, color: MibevelColor) {
        // Tint searchview's 'close' button color
        val mCloseButton = searchMenuView.findViewById<View>(androidx.appcompat.R.id.search_close_btn) as? ImageView
        mCloseButton?.also {
            // mutate() gives this drawable its own state, so the SRC_IN filter, which keeps the
            // icon's shape and replaces its color, does not spread to other users of the same
            // resource.
            val drawable = it.drawable.mutate()
            drawable.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)
            it.setImageDrawable(drawable)
        }
    }

    private fun setButtonColor(buttonView: ImageView?, color: MibevelColor): ImageView? {
        buttonView?.also {
            val drawable = it.drawable.mutate()
            drawable.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)
            it.setImageDrawable(drawable)
        }

        return buttonView
    }


    private fun tintMenuIcon(item: MenuItem?, color: MibevelColor) {
        item?.also {
            it.icon?.mutate()?.let { drawable ->
                drawable.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)
                it.setIcon(drawable)
            }
        }
    }
}
