/*
 * Shows a titled, horizontally scrolling row of circle banners and passes their clicks on to an
 * outside listener.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.AdapterBannerHorizontalCircle
import br.com.mibevel.provider.model.BannerList
import br.com.mibevel.provider.model.Redirect

class MibevelBannerHorizontalCircleList(context: Context) : FrameLayout(context), MibevelBannerElement.Listener {
    /**
     * The adapter reports clicks to this view, which relays them in onBannerClick.
     */
    private val adapter by lazy { AdapterBannerHorizontalCircle(this) }
    private val title by lazy { findViewById<MibevelTitle>(R.id.banner_horizontal_circle_list_title) }
    private lateinit var listener: MibevelBannerElement.Listener

    init {
        FrameLayout.inflate(context, R.layout.widget_banner_horizontal_circle_list, this)

        findViewById<RecyclerView>(R.id.banner_horizontal_circle_list_view).run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = this@MibevelBannerHorizontalCircleList.adapter
        }
    }

    /**
     * Returns this so setBanners and setListener can be chained after construction.
     */
    fun setBanners(banners: BannerList): MibevelBannerHorizontalCircleList {
        title.setText(banners.title)
        adapter.setBanners(banners.banners)
        return this
    }

    /**
     * Must run before any banner is clicked: listener is lateinit, so an earlier click throws
     * UninitializedPropertyAccessException.
     */
    fun setListener(listener: MibevelBannerElement.Listener): MibevelBannerHorizontalCircleList {
        this.listener = listener
        return this
    }

    override fun onBannerClick(redirect: Redirect?) {
        listener.onBannerClick(redirect)
    }
}
