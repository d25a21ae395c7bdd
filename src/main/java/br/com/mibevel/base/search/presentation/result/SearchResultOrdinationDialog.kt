/*
 * Single-choice dialog for picking a search result order, built on the generic selection dialog
 * with string pairs as options.
 */
package br.com.mibevel.base.search.presentation.result

import android.content.Context
import android.view.View
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.dialog.MibevelSelectionDialogV2

class SearchResultOrdinationDialog(context: Context,
                                   options: List<Pair<String, String>> = listOf(),
                                   selected: Int = -1) : MibevelSelectionDialogV2<Pair<String, String>>(context, options, selected) {

    /**
     * Sets the title and the select button text once, at construction.
     */
    init {
        setTitle(R.string.order_by)
        selectButton.setText(R.string.result_search_order)
    }

    /**
     * Supplies this dialog's holder so that each option row shows the pair's second string.
     */
    override fun creator(view: View): MibevelSelectionDialogV2.Holder<Pair<String, String>> = Holder(view)

    interface Listener : MibevelSelectionDialogV2.Listener<Pair<String, String>>

    class Holder(view: View) : MibevelSelectionDialogV2.Holder<Pair<String, String>>(view) {
        override fun setOption(item: Pair<String, String>) {
            option.text = item.second
        }
    }
}
