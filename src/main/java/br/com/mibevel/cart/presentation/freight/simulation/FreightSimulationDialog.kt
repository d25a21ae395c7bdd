/*
 * Fills a dialog with the freight simulation for one postal code. Everything is built once in
 * init: the title carries the postal code, and the close view dismisses the dialog. Each group
 * adds an optional header, followed by one row per available freight. Each row's price and
 * delivery text come from FreightFormatter.
 */
package br.com.mibevel.cart.presentation.freight.simulation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import br.com.mibevel.cart.R
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * Lists the freight options simulated for a postal code, group by group. Groups are headed by
 * their seller, or their products, only when there is more than one.
 */
class FreightSimulationDialog(context: Context, postalCode: String, freights: List<FreightByGroup>) : AppCompatDialog(context) {

    init {
        setContentView(R.layout.dialog_freight_simulation)
        // Lets the dialog span the full width, with its height following the content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        findViewById<TextView>(R.id.freight_simulation_title)?.text = context.getString(R.string.freight_simulation_title, postalCode)
        findViewById<View>(R.id.freight_simulation_close)?.setOnClickListener { dismiss() }

        // The list container is required; the assertion throws if the layout lacks it.
        val list = findViewById<LinearLayout>(R.id.freight_simulation_list)!!
        val inflater = LayoutInflater.from(context)
        for (group in freights) {
            // A single group gets no header; with two or more groups, each one is headed.
            if (freights.size > 1) {
                val header = inflater.inflate(R.layout.adapter_freight_simulation_group, list, false) as TextView
                // A seller group with a null sellerName also falls back to its product names,
                // which are joined with ", ".
                header.text = (group as? FreightBySellerV2)?.sellerName ?: group.products.joinToString { it.name }
                list.addView(header)
            }
            for (freight in group.available) {
                val row = inflater.inflate(R.layout.adapter_freight_simulation, list, false)
                row.findViewById<TextView>(R.id.freight_simulation_row_description).text = freight.description
                row.findViewById<TextView>(R.id.freight_simulation_row_price).text = FreightFormatter.formatFreightPriceSimulation(context, freight)
                val delivery = FreightFormatter.formatFreightDelivery(context, freight)
                val deliveryView = row.findViewById<TextView>(R.id.freight_simulation_row_delivery)
                // An empty delivery text hides its view instead of leaving a blank line.
                if (delivery.isEmpty()) deliveryView.gone() else deliveryView.text = delivery
                list.addView(row)
            }
        }
    }
}
