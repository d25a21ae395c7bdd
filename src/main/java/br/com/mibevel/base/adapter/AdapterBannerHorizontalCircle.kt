package br.com.mibevel.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelBannerElement
import br.com.mibevel.provider.model.Banner

/**
 * Round banners with their names below, in one scrolling row. Loading, click tracking and the
 * redirect go through MibevelBannerElement.
 */
class AdapterBannerHorizontalCircle(private val listener: MibevelBannerElement.Listener) :
    RecyclerView.Adapter<AdapterBannerHorizontalCircle.Holder>() {

    private var banners: List<Banner> = emptyList()

    fun setBanners(banners: List<Banner>?) {
        this.banners = banners ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_banner_horizontal_circle, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val banner = banners[position]
        val size = holder.itemView.resources.getDimensionPixelSize(R.dimen.banner_circle_size)

        // The element sizes the slot, loads the image and forwards clicks to the listener.
        MibevelBannerElement(holder.itemView.context, holder.slot, banner, listener, size, size)
        holder.name.text = banner.name
    }

    override fun getItemCount() = banners.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val slot: View = view.findViewById(R.id.banner_circle_slot)
        val name: TextView = view.findViewById(R.id.banner_circle_name)

        init {
            // The slot's oval background is also its outline, so the image is cut to a circle.
            slot.clipToOutline = true
        }
    }
}
