/*
 * Shows a gift with its description and image. The init step inflates the layout and gives the
 * container a dashed background when the store setting asks for it. setProductGift then fills the
 * text and loads the image with Glide into the inflated views.
 */
package br.com.mibevel.product.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.product.R
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.drawable.DashedBackgroundDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

@SuppressLint("ViewConstructor")
class MibevelProductGift(context: Context) : FrameLayout(context) {

    init {
        View.inflate(context, R.layout.widget_mibevel_product_gift, this)

        // Read once at construction, so a later change to the setting does not affect views that
        // already exist.
        if (StoreConfig.getBoolean(ConfigurationEnum.showDashedStrokeInGift)) {
            val view : LinearLayout = findViewById(R.id.product_gift_container)
            view.background = DashedBackgroundDrawable()
        }
    }

    fun setProductGift(productGift: ProductGift) {
        val view : TextView = findViewById(R.id.product_gift_description)
        view.text = productGift.description

        // Glide is tied to the application instance rather than this view's context, so the load
        // is not bound to an activity lifecycle.
        Glide.with(MibevelApplication.getInstance())
            .load(productGift.image)
            .apply(RequestOptions().placeholder(R.drawable.placeholder))
            .into(findViewById<ImageView>(R.id.product_gift_image))
    }

}
