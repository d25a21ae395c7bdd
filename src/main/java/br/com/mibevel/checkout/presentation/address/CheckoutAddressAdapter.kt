/*
 * Pages the client's addresses in a ViewPager, with one card per address that shows its text. A
 * card is highlighted when its position equals selected, passes clicks to the listener and can
 * hide its edit icon. The addresses and selected fields are read only when a page is created, so
 * later changes show only on pages built after them.
 */
package br.com.mibevel.checkout.presentation.address

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import br.com.mibevel.base.R
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.utils.ui.extensions.gone

class CheckoutAddressAdapter(var listener: Listener? = null, var disableEditAddress: Boolean = false) : PagerAdapter() {

    interface Listener {
        fun onClickAddress(address: ClientAddress)
    }

    var addresses: List<ClientAddress> = listOf()
    /**
     * No position equals -1, so no card is highlighted until a valid index is set.
     */
    var selected: Int = -1

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Each page's key is its own root view, which is what instantiateItem returns.
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.adapter_checkout_address, container, false)

        val address = addresses[position]
        view.findViewById<TextView>(R.id.checkout_address_adapter_title).text = address.stringAddress
        if (position == selected) {
            val addressContainer = view.findViewById<View>(R.id.checkout_address_adapter_container)
            addressContainer.background = ContextCompat.getDrawable(view.getContext(), R.drawable.checkout_selected_address_background)
        }
        view.setOnClickListener {
            listener?.onClickAddress(address)
        }

        if (disableEditAddress) {
            val editIcon = view.findViewById<View>(R.id.checkout_address_adapter_edit_icon)
            editIcon.gone()
        }
        // The view is attached here, and destroyItem later removes this same instance.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)

    override fun getCount(): Int = addresses.size
}
