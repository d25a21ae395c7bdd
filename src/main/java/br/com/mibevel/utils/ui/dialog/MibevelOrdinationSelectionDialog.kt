/*
 * Shows the ordering options from the store's orderBy configuration as a selection list and
 * reports the key of the chosen option. The configuration JSON is parsed into a map whose values
 * are displayed. When the positive button is clicked, the key at the same position is passed to
 * the callback given to setOnOrdinationSelected.
 */
package br.com.mibevel.utils.ui.dialog

import android.content.Context

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.R

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MibevelOrdinationSelectionDialog(context: Context) : MibevelSelectionDialog(context, null) {

    private var onOrdinationSelected: ((String) -> Unit)? = null

    private val ordinations: Map<String, String>?

    private val valuesToSelect: MutableList<String>

    init {
        // If there is no orderBy config, ordinations stays null and the list is empty.
        ordinations = StoreConfig.getJson(ConfigurationEnum.orderBy)?.let { json ->
            val mapType = object : TypeToken<Map<String, String>>() {}.type
            Gson().fromJson<Map<String, String>>(json, mapType)
        }
        // Keys and values of one map iterate in the same order, so index i here matches keys index
        // i below.
        valuesToSelect = ordinations?.values?.toMutableList() ?: mutableListOf()
        setTitle(context.getString(R.string.order_by))
        selectionList = valuesToSelect
        init()
    }

    fun setOnOrdinationSelected(onOrdinationSelected: ((String) -> Unit)?) {
        this.onOrdinationSelected = onOrdinationSelected
    }

    /**
     * The caller's text is ignored, and the button always shows the ordenation string.
     */
    override fun setOnPositiveButton(text: String, listener: (index: Int, selectedValue: String) -> Unit) {
        super.setOnPositiveButton(context.getString(R.string.ordenation), listener)
    }

    override fun onPositiveButtonClicked(index: Int, value: String) {
        super.onPositiveButtonClicked(index, value)
        ordinations?.keys?.let {
            // For example, with keys [price, name], index 1 passes "name" to the callback.
            val key = it.toList()[index]
            onOrdinationSelected?.invoke(key)
        }
    }

}
