/*
 * Builds a full-width dialog around one Banner read as JSON from StoreConfig. openStartUpBanner is
 * the only way to create it, since the constructor is private. The image loads through Glide; a
 * tap on it closes the dialog before following the banner's redirect, while the close view only
 * dismisses.
 */
package br.com.mibevel.base.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatDialog

import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Banner
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.service.singleton.StoreConfig

import com.bumptech.glide.Glide
import com.google.gson.Gson

/**
 * Start-up advertisement: the banner set in the store configuration, shown over the home. A tap
 * on the image follows the banner's redirect.
 */
class AdvertisementsBannerDialog private constructor(context: Context, banner: Banner) : AppCompatDialog(context) {

    init {
        setContentView(R.layout.dialog_advertisements_banner)
        // Set after setContentView so the window spans the screen width and wraps its content
        // height.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val image = findViewById<ImageView>(R.id.advertisements_banner_image)!!
        Glide.with(context).load(banner.image).into(image)
        image.setOnClickListener {
            dismiss()
            // A banner without a redirect only closes on tap.
            banner.redirect?.let { RedirectEvaluator.evaluate(context, it) }
        }
        findViewById<View>(R.id.advertisements_banner_close)!!.setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * Like the app upgrade dialog, the banner is offered once per process.
         */
        private var isStartedUp: Boolean = false

        @JvmStatic
        fun openStartUpBanner(activity: Activity) {
            if (isStartedUp)
                return
            // The flag is set before the configuration is read, so a missing or imageless banner
            // also uses up the single attempt.
            isStartedUp = true
            val banner = StoreConfig.getJson(ConfigurationEnum.advertisementsBanner)
                    ?.let { Gson().fromJson(it, Banner::class.java) }
            // Without an image there is nothing to show, so no dialog is built.
            if (banner == null || banner.image.isNullOrEmpty())
                return
            AdvertisementsBannerDialog(activity, banner).show()
        }
    }
}
