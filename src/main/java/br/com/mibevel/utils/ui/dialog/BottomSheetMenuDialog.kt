/*
 * Shows a bottom sheet menu: show() builds one row per MenuItem from the items list, tinting each
 * icon and title with the item's color, and a row click runs the item's own lambda, then the
 * dialog Listener, then dismisses. The dialog also records in onCreate whether the window first
 * had FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, clears it while visible and adds it back in onStop only
 * if it was set at first. MenuItem.Builder fills one MenuItem through chained setters, resolving
 * resource ids through its optional Context.
 */
package br.com.mibevel.utils.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.utils.ui.R

import com.google.android.material.bottomsheet.BottomSheetDialog

open class BottomSheetMenuDialog : BottomSheetDialog {

    /**
     * Delegates to this(context) first, so the content view is already set when items and listener
     * are stored.
     */
    constructor(context: Context, items: List<MenuItem>, listener: Listener?) : this(context) {
        this.items.addAll(items)
        this.listener = listener
    }

    constructor(context: Context, items: List<MenuItem>) : this(context, items, null)

    constructor(context: Context, listener: Listener) : this(context) {
        this.listener = listener
    }

    constructor(context: Context) : super(context) {
        setContentView(R.layout.dialog_bottom_sheet_menu)
    }

    /**
     * Read only in show(), so changes made after showing appear only on the next show() call.
     */
    val items: MutableList<MenuItem> = ArrayList()
    var listener: Listener? = null

    /**
     * Looked up lazily on first use; the !! throws if the inflated layout lacks this id.
     */
    private val parent by lazy { findViewById<ViewGroup>(R.id.dialog_bottom_sheet_menu_parent)!! }
    private var hasWindowDrawsSystemBarBackgrounds = false

    override fun onCreate(savedInstanceState: Bundle?) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Read before super.onCreate so the stored value reflects the window's flag before the
            // base class sets up the window.
            hasWindowDrawsSystemBarBackgrounds = (window?.attributes?.flags?.and(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    ?: 0) == WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        }
        super.onCreate(savedInstanceState)
        // Clears the flag again when the window did not have it originally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !hasWindowDrawsSystemBarBackgrounds)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    override fun onStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        super.onStart()
    }

    override fun onStop() {
        // Puts the flag back only when the window had it before onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasWindowDrawsSystemBarBackgrounds)
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        super.onStop()
    }

    override fun show() {
        // Clearing first keeps repeated show() calls from duplicating rows.
        parent.removeAllViews()
        val inflater = LayoutInflater.from(context)
        for (item in items) {
            val view = inflater.inflate(R.layout.dialog_bottom_sheet_menu_item, parent, false)
            parent.addView(view)
            val title = view.findViewById<TextView>(R.id.dialog_bottom_sheet_menu_item_title)
            val icon = view.findViewById<ImageView>(R.id.dialog_bottom_sheet_menu_item_icon)
            icon.setImageDrawable(item.icon)
            icon.setColorFilter(item.color)
            title.text = item.title
            title.setTextColor(item.color)
            // Runs the item lambda, then the dialog listener, then dismisses, in that order.
            view.setOnClickListener {
                item.listener?.invoke()
                listener?.onClickMenuItem(item)
                dismiss()
            }
        }
        super.show()
    }

    interface Listener {
        fun onClickMenuItem(item: MenuItem)
    }

    /**
     * As a data class, equality and hashCode cover all four properties, including the listener
     * lambda.
     */
    data class MenuItem @JvmOverloads constructor(
            var icon: Drawable? = null,
            var title: CharSequence = "",
            var listener: (() -> Unit)? = null,
            @ColorInt var color: Int = Color.BLACK
    ) {

        class Builder constructor(var context: Context? = null) {

            /**
             * The builder mutates this single instance and build() returns it, so setters called
             * after build() still change the returned item.
             */
            val item = MenuItem()

            fun setIcon(icon: Drawable?): Builder {
                item.icon = icon
                return this
            }

            /**
             * With a null context this does nothing and the current icon is kept.
             */
            fun setIcon(@DrawableRes icon: Int): Builder {
                context?.apply {
                    item.icon = ContextCompat.getDrawable(context!!, icon)
                }
                return this
            }

            fun setTitle(title: CharSequence?): Builder {
                item.title = title ?: ""
                return this
            }

            /**
             * With a null context the title becomes empty.
             */
            fun setTitle(@StringRes title: Int): Builder {
                item.title = context?.getString(title) ?: ""
                return this
            }

            fun setColor(@ColorInt color: Int): Builder {
                item.color = color
                return this
            }

            fun setColor(color: MibevelColor?): Builder {
                // A null MibevelColor falls back to black.
                item.color = color?.formattedColor ?: Color.BLACK
                return this
            }

            fun setColorRes(@ColorRes color: Int): Builder {
                context?.run {
                    item.color = ContextCompat.getColor(context!!, color)
                }
                return this
            }

            fun setListener(listener: (() -> Unit)?): Builder {
                item.listener = listener
                return this
            }

            fun build(): MenuItem {
                return item
            }
        }
    }
}
