/*
 * Builds the intent that opens the order list screen; param is ignored, so every call gives the
 * same plain intent.
 */
package br.com.mibevel.orders.controller

import android.content.Context
import android.content.Intent

import br.com.mibevel.orders.presentation.list.OrderListActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

class OrderListController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        return Intent(context, OrderListActivity::class.java)
    }
}
