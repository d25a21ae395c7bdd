/*
 * Loads a URL into an ImageView through Glide and can report the loaded drawable to a callback.
 * The listener only observes the request. Both of its methods return false, so Glide still applies
 * the result to the view itself.
 */
package br.com.mibevel.utils.ui.extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

fun ImageView.load(url: String, onLoadFinished: ((Drawable?) -> Unit)? = null) {
    Glide
            .with(context)
            .load(url)
            .listener(
                    object : RequestListener<Drawable> {
                        override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResourceReady: Boolean
                        ): Boolean {
                            // The callback runs only on success. A failed load never calls
                            // onLoadFinished, so a caller waiting on it gets no signal when
                            // loading fails.
                            onLoadFinished?.invoke(resource)
                            return false
                        }
                        override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResourceReady: Boolean
                        ): Boolean {
                            return false
                        }
                    }
            )
            .into(this)
}
