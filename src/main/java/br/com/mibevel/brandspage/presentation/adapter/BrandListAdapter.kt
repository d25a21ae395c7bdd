/*
 * Displays brands in a RecyclerView, inserting a letter header row before each run of brands that
 * share an initial, and supplies the fast scroller's bubble text. Setting brandList rebuilds
 * filteredBrandList, the list actually bound, together with headerItems, the set that marks which
 * rows are headers. The two must change together because getItemViewType, onCreateViewHolder and
 * onBindViewHolder all read a row's header status from that set. filterItems either swaps in a
 * plain list of matches with no headers or, for empty text, restores the list with headers.
 */
package br.com.mibevel.brandspage.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Collections
import java.util.IdentityHashMap

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.brandspage.R
import br.com.mibevel.brandspage.domain.Brand
import br.com.mibevel.brandspage.libs.HeaderItemViewType
import br.com.mibevel.brandspage.libs.RecyclerViewFastScroller
import br.com.mibevel.brandspage.presentation.brandlist.BrandListContract
import br.com.mibevel.brandspage.utils.unaccent
import br.com.mibevel.externalapis.ExternalApis

class BrandListAdapter(
    val view: BrandListContract.View
): RecyclerView.Adapter<BrandListAdapter.Holder>(
), RecyclerViewFastScroller.BubbleTextGetter {

    /**
     * Reassigning rebuilds the displayed list with headers, so after new data arrives the
     * unfiltered list is shown even if a filter text was active.
     */
    var brandList: List<Brand> = listOf()
        set(value) {
            field = value
            setFilteredListAddingHeaders(value)
            notifyDataSetChanged()
        }

    /**
     * Only reassignment triggers notifyDataSetChanged; calling add on the list in place does not
     * notify by itself.
     */
    private var filteredBrandList: MutableList<Brand> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // The header entries currently inserted, matched by identity
    private val headerItems: MutableSet<Brand> = Collections.newSetFromMap(IdentityHashMap<Brand, Boolean>())

    // Inserts a header entry (a copy of the brand named after its initial) before each new initial
    private fun setFilteredListAddingHeaders(list: List<Brand>) {
        // Starts empty so the first brand always gets a header, since sortedChar is never empty. A
        // header is added whenever the initial differs from the previous brand's, so the input
        // must be sorted: Absolut, Amarula, Bacardi gives A, Absolut, Amarula, B, Bacardi, while
        // the order A, B, A would give two A headers.
        var firstChar = ""
        headerItems.clear()
        filteredBrandList = mutableListOf()
        list.forEach {
            // Names must be non-empty after unaccent, since first() throws otherwise; digits,
            // symbols and all other non-letters share the "#" group.
            val sortedChar = if (Character.isLetter(it.name.unaccent().first())) {
                Character.toUpperCase(it.name.unaccent().first()).toString()
            } else {
                "#"
            }

            if (!sortedChar.equals(firstChar, true)) {
                // The header must be an object distinct from the brand, because headerItems tracks
                // it by identity and renaming it must not change the real brand's name.
                val header = it.clone().apply { name = sortedChar }
                headerItems.add(header)
                filteredBrandList.add(header)
                firstChar = sortedChar
            }
            filteredBrandList.add(it)
        }
    }


    /**
     * Non-empty text keeps brands whose name contains it, ignoring case, in brandList order and
     * with no headers, so every row binds as a clickable brand. headerItems is left as it is, but
     * none of its entries can appear in a list built from brandList. Empty text restores the list
     * with headers.
     */
    fun filterItems(text: String) {
        val filteredList = brandList.filter { it.name.contains(text, true) }.toMutableList()

        if (text.isNotEmpty()) {
            filteredBrandList = filteredList.toMutableList()
        } else {
            setFilteredListAddingHeaders(brandList)
        }
    }

    /**
     * viewType 0 inflates item_brand and any other value inflates the header layout;
     * getItemViewType supplies the value for each row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            if(viewType == 0){
                LayoutInflater.from(parent.context).inflate(R.layout.item_brand, parent, false)
            } else {
                LayoutInflater.from(parent.context).inflate(R.layout.item_brand_header, parent, false)
            }
        )
    }

    override fun getItemCount(): Int {
        return filteredBrandList.size
    }

    /**
     * Both layouts must contain tv_name; only brand rows look up ll_all and get a click listener,
     * and header and brand rows never share a holder type.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = filteredBrandList[position]
        with(holder.itemView) {
            val tvName = findViewById<TextView>(R.id.tv_name)
            tvName.text = item.name

            if (getItemViewType(position) == HeaderItemViewType.DEFAULT.index) {
                findViewById<LinearLayout>(R.id.ll_all).setOnClickListener {
                    view.onBrandClick(item)
                    // Logs the brand id and name with the all-brands event value.
                    ExternalApis.searchResultByBrand(item.id.toString(), item.name, context.getString(R.string.event_parameter_value_all_brands_name))
                }
            }
        }
    }

    // Header entries are the ones inserted by setFilteredListAddingHeaders
    override fun getItemViewType(position: Int): Int {
        return if(filteredBrandList[position] !in headerItems) HeaderItemViewType.DEFAULT.index else HeaderItemViewType.HEADER.index
    }

    /**
     * Uses the raw first character of the stored name, so unlike the headers it is not unaccented
     * or upper-cased; a "#" header row shows "#", and an empty name throws.
     */
    override fun getTextToShowInBubble(pos: Int): String {
        return filteredBrandList[pos].name.first().toString()
    }

    /**
     * Holds no cached views; onBindViewHolder looks them up with findViewById on every bind.
     */
    class Holder(view: View): RecyclerView.ViewHolder(view)

}
