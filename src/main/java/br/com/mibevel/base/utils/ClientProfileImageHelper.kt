/*
 * Loads a client's profile picture into one ImageView with Glide, using the client's local image
 * file when there is one and otherwise its remote URL. A local file is loaded with memory and disk
 * caching turned off, so each load reads the file rather than a cached copy. With no client, or
 * with neither source available, only the optional placeholder resource is set; without a
 * placeholder the view is left as it was. An optional callback runs once the image is ready.
 */
package br.com.mibevel.base.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView

import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.base.ClientUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class ClientProfileImageHelper(private val image: ImageView, private val client: ClientData?) {
    /**
     * Drawable resource id. It stays null when the two-argument constructor is used, and then no
     * placeholder is applied at all.
     */
    private var placeHolder: Int? = null

    constructor(image: ImageView, client: ClientData?, placeHolder: Int) : this(image, client) {
        this.placeHolder = placeHolder
    }

    @JvmOverloads fun apply(success: (() -> Unit)? = null) {
        if (client == null){
            showPlaceHolder()
            return
        }

        val file = ClientUtils.getClientImageFile(client)
        val url = ClientUtils.getClientImage(client)
        var requestBuilder: RequestBuilder<Drawable>

        when {
            file != null -> {
                requestBuilder = Glide.with(image).load(file)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
            }
            url != null -> {
                requestBuilder = Glide.with(image).load(url)
            }
            else -> {
                showPlaceHolder()
                return
            }
        }

        // The placeholder is shown while the request is still loading.
        if(placeHolder != null){
            requestBuilder = requestBuilder.apply(RequestOptions.placeholderOf(placeHolder!!))
        }

        if (success != null) {
            // Calls success once the image is ready; failures are left to Glide
            requestBuilder = requestBuilder.addListener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?,
                                             dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    success()
                    // Returning false lets Glide still put the drawable into the view after the
                    // callback runs.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                          isFirstResource: Boolean): Boolean {
                    return false
                }
            })
        }

        requestBuilder.into(image)
    }

    /**
     * Does nothing when no placeholder was given, so the view keeps whatever image it already had.
     */
    private fun showPlaceHolder() {
        placeHolder?.let {
            image.setImageResource(it)
        }
    }
}
