/*
 * Builds the intent that opens the order detail screen, carrying either the whole order as JSON or
 * just its numeric id.
 */
package br.com.mibevel.orders.controller

import android.content.Context
import android.content.Intent

import br.com.mibevel.orders.presentation.detail.OrderDetailActivity
import br.com.mibevel.provider.model.Order
import br.com.mibevel.redirect.utils.RedirectSimpleController

import com.google.gson.Gson

open class OrderDetailController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        with(Intent(context, OrderDetailActivity::class.java)) {
            if (param is Order) {
                putExtra(OrderDetailActivity.ORDER_EXTRA, Gson().toJson(param))
            } else if (param is Int) {
                // Any other param type yields an intent with neither extra, and the detail screen
                // then finishes right away in onCreate.
                putExtra(OrderDetailActivity.ORDER_ID_EXTRA, param)
            }
            return this
        }
    }

}
