/*
 * Shows one order and lets the user print its bank slip, open its tracking page or add all of its
 * products to the cart again. onCreate hands the order to the presenter, either as JSON or as an
 * id. The presenter answers through showOrder, which stores the order and builds the list adapter
 * with this activity as its listener. printInvoice and openOrderTracking read that stored order,
 * so they work only after showOrder. The permission answer for a download comes back through
 * onRequestPermissionsResult, matched by REQUEST_PERMISSION.
 */
package br.com.mibevel.orders.presentation.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.CartProductNotificationInterface
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.orders.R
import br.com.mibevel.orders.utils.BankSlipDownload
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone

open class OrderDetailActivity : MibevelBaseActivity(), OrderDetailContract.View,
        OrderDetailAdapter.Listener {

    companion object {
        const val ORDER_EXTRA = "order"
        const val ORDER_ID_EXTRA = "order_id"

        /**
         * Passed to the downloader and compared in onRequestPermissionsResult to send the answer
         * back to it.
         */
        const val REQUEST_PERMISSION = 7254
    }

    private lateinit var order: Order
    protected lateinit var order_detail_buy_again: Button
    private lateinit var order_detail_list: RecyclerView
    protected val notification: CartProductNotificationInterface by lazy { CartProductActivityHelper.getNotification(this) }
    /**
     * Open so that a subclass can supply a different presenter.
     */
    protected open var presenter: OrderDetailContract.Presenter =
            OrderDetailPresenter(this, notification)

    private val downloader by lazy {
        BankSlipDownload(this, this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        setDisplayHomeAsUpEnabled(true)
        // Placeholder with an empty id until showOrder sets the real one.
        title = getString(R.string.title_order, "")

        order_detail_buy_again = findViewById(R.id.order_detail_buy_again)
        order_detail_list = findViewById(R.id.order_detail_list)
        // The order comes either serialized as JSON or only by its id
        if (intent != null && !intent.hasExtra(ORDER_EXTRA)) {
            // The JSON extra wins when both are present, and with neither the screen closes. The
            // id defaults to 0 and reaches init as a string, so 42 becomes "42".
            if (intent != null && !intent.hasExtra(ORDER_ID_EXTRA)) {
                finish()
                return
            }

            presenter.init(intent.getIntExtra(ORDER_ID_EXTRA, 0).toString())
        } else {
            // A null JSON string skips init, and no order is loaded.
            intent.getStringExtra(ORDER_EXTRA)?.run {
                presenter.init(this)
            }
        }

        // Store configuration can hide the buy-again button, but its click listener is still
        // attached below.
        if (StoreConfig.getBoolean(ConfigurationEnum.hideBuyAgainInOrders)) {
            order_detail_buy_again.gone()
        }

        order_detail_buy_again.setOnClickListener { addAllProductsToCart() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION) {
            // Only the downloader's request is handled here, and the grant results are not passed
            // to it.
            downloader.onPermissionResult()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // Initialized on each resume and disposed on each pause, so screen tracking follows
        // visibility.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_order))
    }

    override fun onPause() {
        ExternalApis.dispose(this)
        super.onPause()
    }

    override fun printInvoice() {
        // Needs the order stored by showOrder, because the lateinit property throws if it is read
        // first.
        downloader.download(order, REQUEST_PERMISSION)
    }

    override fun openOrderTracking() {
        val url = Uri.parse(order.openInBrowserUrl)
        startActivity(Intent(Intent.ACTION_VIEW, url))
    }

    override fun showOrder(order: Order) {
        // Stored before the adapter is created, since the adapter's listener callbacks read it.
        this.order = order
        title = getString(R.string.title_order, order.orderId)
        order_detail_list.run {
            layoutManager = LinearLayoutManager(context)
            // Each call sets a new layout manager and adapter, so calling showOrder again rebuilds
            // the whole list.
            adapter = OrderDetailAdapter(context, order, this@OrderDetailActivity)
        }
    }

    private fun addAllProductsToCart() {
        // Only delegates to the presenter; the stored order is not passed along.
        presenter.addAllProductsToCart()
    }
}
