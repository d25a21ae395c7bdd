/*
 * Shows a one-button information dialog whose title and description come from store configuration,
 * each falling back to a bundled string resource when the configuration returns null.
 */
package br.com.mibevel.base.dialog

import android.content.Context

import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.dialog.MibevelDialog

class ProductRetailStoreOnlyDialog {
    companion object {

        fun showRetailStoreOnlyAlert(context: Context) {
            val dialog = MibevelDialog(context, MibevelDialog.Type.INFORMATION)
            // The Elvis operator picks the resource string only when the configured value is null;
            // an empty configured string is still used.
            val title = StoreConfig.getString(ConfigurationEnum.changeRetailStoreOnlyDialogTitle) ?: context.getString(R.string.dialog_restricted_sell_title)
            val description = StoreConfig.getString(ConfigurationEnum.changeRetailStoreOnlyDialogDescription) ?: context.getString(R.string.dialog_restricted_sell_description)
            dialog.setTitle(title)
            dialog.setDescription(description)
            dialog.setOkText(android.R.string.ok)
            dialog.show()
        }
    }
}
