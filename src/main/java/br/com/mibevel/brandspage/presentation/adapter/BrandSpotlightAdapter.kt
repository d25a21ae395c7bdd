/*
 * Shows spotlight brands as cards with a name and a logo loaded through Glide. A tap passes the
 * brand to the contract view and logs a search-by-brand event tagged with the spotlight value.
 * Unlike the full list, there are no headers or filtering, so each position maps straight to
 * brandList.
 */
package br.com.mibevel.brandspage.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.presentation.brandspotlight.BrandSpotlightContract
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.service.MibevelApplication

import com.bumptech.glide.Glide

class BrandSpotlightAdapter(
        val view: BrandSpotlightContract.View
) : RecyclerView.Adapter<BrandSpotlightAdapter.Holder>() {

    /**
     * Replacing the list redraws every card, with no diffing.
     */
    var brandList: List<Brand> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_brand_spotlight, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return brandList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = brandList[position]
        with(holder.itemView) {
            val tvName = findViewById<TextView>(R.id.tv_name)
            tvName.text = item.name

            val imvLogo = findViewById<ImageView>(R.id.iv_logo)
            // Glide is bound to the application instance rather than the row's context, so loads
            // follow the application's lifecycle, not the screen's; fitCenter scales the logo to
            // fit inside the view.
            Glide.with(MibevelApplication.getInstance())
                    .load(item.imageUrl)
                    .fitCenter()
                    .into(imvLogo)

            // The listener is reset on every bind, so a recycled card always reports its current
            // item.
            findViewById<LinearLayout>(R.id.ll_all).setOnClickListener {
                view.onBrandClick(item)
                ExternalApis.searchResultByBrand(item.id.toString(), item.name, context.getString(R.string.event_parameter_value_spotlight_brands_name))
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

}
