/*
 * Adds a card that opens the favorites screen and appears only when the store configuration
 * enables it. On construction it inflates its layout and sets its visibility from StoreConfig. On
 * click it reports a shortcut event through ExternalApis before starting FavoriteActivity. It also
 * sets its own layout params, margins and card styling.
 */
package br.com.mibevel.favorite.presentation

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import br.com.mibevel.base.R
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.getPx

/**
 * [FavoriteView] is a card shown on the cart screen.
 * - It redirects you to the FavoriteActivity after OnClick.
 * - It is only visible when the store config enables it.
 */

class FavoriteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : CardView(context, attrs, defStyle) {

    init {

        View.inflate(context, R.layout.widget_favorite, this)

        // Visibility is read once, at construction; a configuration change later does not affect a
        // card that already exists.
        visibility = if (StoreConfig.getBoolean(ConfigurationEnum.showFavoriteOnCartScreen)) View.VISIBLE else View.GONE

        this.setOnClickListener {

            ExternalApis.sendShortcuts("wishlist_shortcut", "cart", "FavoriteActivity")

            val intent = Intent(context, FavoriteActivity::class.java)
            context.startActivity(intent)
        }

        layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        // The cast holds because FrameLayout.LayoutParams extends ViewGroup.MarginLayoutParams.
        val params = layoutParams as ViewGroup.MarginLayoutParams

        // Eight converted to pixels by getPx is used for the top, left and right margins; no
        // bottom margin is set.
        val px = 8.getPx()

        params.topMargin = px
        params.leftMargin = px
        params.rightMargin = px
        cardElevation = 1.getPx().toFloat()
        // The card gets square corners and a one-pixel-unit elevation.
        radius = 0.toFloat()
    }

}
