/*
 * A custom FrameLayout that shows one selectable gift: a title, a thumbnail image and a checkbox.
 * The layout is inflated in init, and the three views are looked up lazily on first use.
 * setGiftItem copies a CartItem's selection, name and image into those views. The two checkbox
 * methods let the owner listen to the checkbox and set its state directly.
 */
package br.com.mibevel.gift.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.gift.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.drawable.DashedBackgroundDrawable
import br.com.mibevel.utils.ui.extensions.getPx
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class SelectableGiftView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    def: Int = 0
) : FrameLayout(context, attrs, def) {

    /**
     * Lazy lookups only work because init inflates the layout first; touching these before
     * inflation would give null from findViewById.
     */
    private val title: TextView by lazy { findViewById<TextView>(R.id.selectable_gift_title) }
    private val image: ImageView by lazy { findViewById<ImageView>(R.id.selectable_gift_image) }
    private val check: MibevelCheckBox by lazy { findViewById<MibevelCheckBox>(R.id.selectable_gift_check) }

    init {
        View.inflate(context, R.layout.widget_selectable_gift, this)
        // The dashed border is an optional store setting, applied once at construction to the
        // inflated parent view, not to this FrameLayout itself.
        if (StoreConfig.getBoolean(ConfigurationEnum.showDashedStrokeInGift)) {
            val view = findViewById<View>(R.id.selectable_gift_parent)
            view.background = DashedBackgroundDrawable()
        }
    }

    fun setGiftItem(item: CartItem) {
        check.isChecked = item.isSelected
        title.text = item.name
        // The same 40.getPx() value is passed for both width and height. url is null when the item
        // has no image.
        val url = item.image?.getUrl(40.getPx(), 40.getPx())
        // A null URL and an empty URL are handled alike: both show the placeholder without calling
        // Glide.
        if ((url ?: "").isEmpty()) {
            image.setImageResource(R.drawable.placeholder)
        } else
            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                    .into(image)
    }

    /**
     * Forwards the listener to the inner checkbox. Passing null is allowed.
     */
    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        check.setOnCheckedChangeListener(listener)
    }

    fun setChecked(checked: Boolean) {
        check.isChecked = checked
    }
}
