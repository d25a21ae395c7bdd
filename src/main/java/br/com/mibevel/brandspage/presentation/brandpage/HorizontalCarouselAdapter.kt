/*
 * Feeds a fixed list of brand products into a RecyclerView carousel, inflating one item_product
 * row per product. Each row shows the first image of the product's first item, loaded through
 * Glide, with GlideListenerHelper controlling the row's loading view.
 */
package br.com.mibevel.brandspage.presentation.brandpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.model.BrandProductDataResponse
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.ui.helper.GlideListenerHelper

import com.bumptech.glide.Glide

class HorizontalCarouselAdapter(val context: Context, private val brandProductList: List<BrandProductDataResponse>) :
    RecyclerView.Adapter<HorizontalCarouselAdapter.ViewHolder>() {

    /**
     * Obtained once from the constructor context and reused for every row.
     */
    val mLayoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still provides layout params.
        val view = mLayoutInflater.inflate(R.layout.item_product, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return brandProductList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val current = brandProductList[position]
        // Looked up again on every bind, because the ViewHolder keeps no view references.
        val loadingView = holder.itemView.findViewById<View>(R.id.loading) as View

        // Shows the first image of the first item, hiding the loading view once Glide finishes
        Glide.with(MibevelApplication.getInstance() as Context)
            .load(current.items?.firstOrNull()?.images?.firstOrNull()?.imageUrl ?: "")
            .listener(GlideListenerHelper.dismissLoading(loadingView))
            .into(holder.itemView.findViewById<ImageView>(R.id.adapter_grid_product_image))
    }

    /**
     * Holds only itemView, so child views are found by id at bind time.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
