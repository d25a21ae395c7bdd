/*
 * Renders the rows of a single-line string list used to pick a pick-up store. Each entry becomes
 * one TextView inflated from a highlight layout, and its color depends on its position and on the
 * theme held by the StoreTheme singleton.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.selectstore

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.mibevel.checkout.pickuppoint.R
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme

class PickUpPointSelectStoreAdapter(context: Context, strings: MutableList<String>) :
    ArrayAdapter<String>(context, R.layout.adapter_highlight_single_line, strings) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_highlight_single_line, parent, false)
        (view as TextView).run {
            // The first entry is drawn in gray, the rest in the store theme color
            setTextColor(if (position == 0) ContextCompat.getColor(this@PickUpPointSelectStoreAdapter.context, R.color.gray) else textColor)
            text = getItem(position)
        }
        return view
    }

    /**
     * Read from the StoreTheme singleton on every access rather than stored, so each row that is
     * bound picks up the theme in effect at that moment.
     */
    private val textColor: Int
        get() = mibevelTheme.mibevelColor.formattedColor

    private val mibevelTheme: MibevelTheme
        get() = StoreTheme.getInstance().mibevelTheme

}
