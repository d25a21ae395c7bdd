/*
 * Sets a menu item's icon from either a Drawable or a drawable resource. The given activity tints
 * the item only after the new icon is in place.
 */
package br.com.mibevel.utils.ui.extensions

import android.graphics.drawable.Drawable
import android.view.MenuItem
import androidx.annotation.DrawableRes
import br.com.mibevel.utils.ui.MibevelBaseActivity

fun MenuItem.setIcon(activity: MibevelBaseActivity, icon: Drawable) {
    setIcon(icon)
    activity.tintNavigationIcon(this)
}

fun MenuItem.setIcon(activity: MibevelBaseActivity, @DrawableRes icon: Int) {
    setIcon(icon)
    activity.tintNavigationIcon(this)
}
