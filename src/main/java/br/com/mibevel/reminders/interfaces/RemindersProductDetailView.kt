/*
 * Gives callers the reminders module's product-detail view through the module controller:
 * getInstance asks the REMINDERS module to create an object for REMINDERS_PRODUCT_DETAIL_VIEW and
 * keeps it only if it implements this interface.
 */
package br.com.mibevel.reminders.interfaces

import android.view.View
import android.view.ViewGroup

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Product

interface RemindersProductDetailView {
    
    fun getProductDetailView(parent: ViewGroup, product: Product, hideSeparator: Boolean): View?
    
    companion object {
        const val REMINDERS_PRODUCT_DETAIL_VIEW = "RemindersProductDetailView"
        
        fun getInstance(): RemindersProductDetailView? {
            val any =
                Controller.getModuleInterface(ModuleName.REMINDERS)?.createObject(
                    RemindersProductDetailView.REMINDERS_PRODUCT_DETAIL_VIEW
                    , null
                )
            
            // Null covers both a missing module and one that returns something else.
            return if (any is RemindersProductDetailView) any else null
        }
    }
}
