/*
 * Shows one album cover as a clickable card with an image, a title and a loading indicator from an
 * inflated layout. setAlbumItem stores the item, starts an asynchronous Glide image load and sets
 * the title. A click sends the stored item to the listener.
 */
package br.com.mibevel.album.lookbook.presentation.cover

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.album.lookbook.R
import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.utils.ui.extensions.gone

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class LookBookCoverWidget @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Stays null until setAlbumItem runs; while it is null, or while no listener is set, clicks do
     * nothing.
     */
    private var item: AlbumItem? = null
    interface Listener {
        fun onItemClick(item: AlbumItem)
    }

    var listener: Listener? = null

    init {
        inflate(context, R.layout.widget_look_book_cover, this)
        setOnClickListener {
            item?.let {
                listener?.onItemClick(it)
            }
        }
    }

    fun setAlbumItem(item: AlbumItem) {
        this.item = item

        val image = findViewById<ImageView>(R.id.look_book_cover_item_image)
        val loading = findViewById<View>(R.id.look_book_cover_item_loading)

        // Glide ties the request to the image view, so a later setAlbumItem call on the same
        // widget replaces the earlier load.
        Glide.with(image)
                .load(item.cover)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                    ): Boolean {
                        // The indicator is hidden on failure as well as on success. Returning
                        // false lets Glide update the target as usual.
                        loading.gone()
                        return false
                    }

                    override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                    ): Boolean {
                        loading.gone()
                        return false
                    }
                })
                .into(image)

        // The title is set at once, without waiting for the image load to finish.
        val title = findViewById<TextView>(R.id.look_book_cover_item_title)
        title.text = item.name
    }
}
