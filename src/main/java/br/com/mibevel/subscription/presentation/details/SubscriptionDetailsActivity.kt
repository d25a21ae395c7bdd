/*
 * Shows one subscription group and routes each change through SubscriptionManager, the presenter
 * or a choose screen. onCreate decodes the group from the intent extra, wires the rows, swipe
 * removal and buttons, then hands the group to the presenter. The view methods
 * setSubscriptionDetail and setProducts fill the screen. Setting changes open a choose screen with
 * the group as JSON and, on return, feed the updated group to onSubscriptionUpdated; order and
 * item removal instead reload the group by id. The subscription field is replaced on each detail
 * update, so later actions use the newest copy.
 */
package br.com.mibevel.subscription.presentation.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.models.dto.DTOSubscriptionProduct
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity
import br.com.mibevel.subscription.presentation.choose.address.SubscriptionChooseAddressActivity
import br.com.mibevel.subscription.presentation.choose.creditcard.SubscriptionChooseCreditCardActivity
import br.com.mibevel.subscription.presentation.choose.frequency.SubscriptionChooseFrequencyActivity
import br.com.mibevel.subscription.presentation.choose.payday.SubscriptionChoosePayDayActivity
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

/**
 * One subscription group: its state, delivery and payment settings, and products. From here the
 * client manages it (skip, pause, cancel), changes a setting, removes an item or orders now. Any
 * change sets RESULT_OK so the list reloads.
 */
class SubscriptionDetailsActivity : MibevelBaseActivity(), SubscriptionDetailsContract.View, SubscriptionDetailsDialog.Listener {

    private val presenter: SubscriptionDetailsContract.Presenter = SubscriptionDetailsPresenter(this)
    private val adapter = SubscriptionDetailsAdapter()
    /**
     * Set in onCreate before anything reads it, then replaced by setSubscriptionDetail, so
     * openChoose, swipes and orders act on the newest group.
     */
    private lateinit var subscription: DTOSubscriptionGroup

    /**
     * Each view is looked up on first use, after setContentView; the !! turns a missing view id
     * into an immediate exception.
     */
    private val status by lazy { findViewById<TextView>(R.id.subscription_details_status)!! }
    private val nextPurchase by lazy { findViewById<TextView>(R.id.subscription_details_next_purchase)!! }
    private val frequency by lazy { findViewById<TextView>(R.id.subscription_details_frequency)!! }
    private val address by lazy { findViewById<TextView>(R.id.subscription_details_address)!! }
    private val payment by lazy { findViewById<TextView>(R.id.subscription_details_payment)!! }
    private val payDay by lazy { findViewById<TextView>(R.id.subscription_details_pay_day)!! }
    private val placeOrderButton by lazy { findViewById<MibevelButton>(R.id.subscription_details_place_order)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_details)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_subscription_details)

        // Opened without a readable group there is nothing to show.
        val extra = try {
            // A missing extra becomes empty text, for which Gson returns null; malformed text
            // throws and is caught. Both cases end in finish.
            Gson().fromJson(intent?.getStringExtra(EXTRA_SUBSCRIPTION_GROUP) ?: "", DTOSubscriptionGroup::class.java)
        } catch (e: Exception) {
            null
        }
        // A group without id is refused too, since placeOrder, removeItem and reload all read
        // subscription.id with !!.
        if (extra?.id == null) {
            finish()
            return
        }
        subscription = extra

        // The list view is optional in the layout; without it, no adapter or swipe handling is
        // attached.
        findViewById<RecyclerView>(R.id.subscription_details_list)?.let { list ->
            list.layoutManager = LinearLayoutManager(this)
            list.adapter = adapter
            // Attached to the same list so swipes on product rows reach RemoveItemTouchCallback.
            ItemTouchHelper(RemoveItemTouchCallback()).attachToRecyclerView(list)
        }

        // Each row opens its own choose screen under its own request code, so onActivityResult can
        // tell the four answers apart.
        findViewById<View>(R.id.subscription_details_frequency_row)?.setOnClickListener {
            openChoose(SubscriptionChooseFrequencyActivity::class.java, REQUEST_CHANGE_FREQUENCY)
        }
        findViewById<View>(R.id.subscription_details_address_row)?.setOnClickListener {
            openChoose(SubscriptionChooseAddressActivity::class.java, REQUEST_CHANGE_ADDRESS)
        }
        findViewById<View>(R.id.subscription_details_payment_row)?.setOnClickListener {
            openChoose(SubscriptionChooseCreditCardActivity::class.java, REQUEST_CHANGE_PAYMENT)
        }
        findViewById<View>(R.id.subscription_details_pay_day_row)?.setOnClickListener {
            openChoose(SubscriptionChoosePayDayActivity::class.java, REQUEST_CHANGE_PAY_DAY)
        }
        findViewById<View>(R.id.subscription_details_manage)?.setOnClickListener {
            // The dialog is built from the latest status and skipped flag, and reports the chosen
            // action through the Listener methods below.
            SubscriptionDetailsDialog(this, this, subscription.status, subscription.skipped).show()
        }
        placeOrderButton.setOnClickListener { confirmPlaceOrder() }

        // First fill of the screen, from the group passed in the intent.
        presenter.init(subscription)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CHANGE_FREQUENCY, REQUEST_CHANGE_ADDRESS, REQUEST_CHANGE_PAYMENT, REQUEST_CHANGE_PAY_DAY -> {
                // The choose screens return the updated group as JSON.
                if (resultCode == Activity.RESULT_OK) {
                    // Unreadable or missing data falls back to reading the group again by id. A
                    // result other than RESULT_OK changes nothing.
                    val updated = try {
                        Gson().fromJson(data?.getStringExtra(SubscriptionChooseActivity.SUBSCRIPTION_EXTRA) ?: "", DTOSubscriptionGroup::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    if (updated != null) onSubscriptionUpdated(updated) else reload()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun setProducts(products: List<DTOSubscriptionProduct>) {
        adapter.setProducts(products)
    }

    /**
     * Called with each new group, which also becomes the group later actions use.
     */
    override fun setSubscriptionDetail(detail: DTOSubscriptionGroup) {
        subscription = detail
        adapter.setSubscriptionDetail(detail)

        // ACTIVE hides the label; the other two states show it with their own text and colour.
        when (detail.status) {
            DTOSubscriptionGroup.Status.ACTIVE -> status.gone()
            DTOSubscriptionGroup.Status.CANCELED -> showStatus(R.string.label_subscription_status_canceled, R.color.subscription_canceled_color)
            DTOSubscriptionGroup.Status.PAUSED -> showStatus(R.string.label_subscription_status_paused, R.color.subscription_paused_color)
        }

        // When the formatter gives empty text, the next-payment line is hidden below.
        val next = DateFormatter.format(this, detail.schedule?.next ?: "", DateFormatter.Type.DATE_ONLY)
        // A skipped purchase or a subscription that is not running has no next payment to show.
        if (next.isEmpty() || detail.skipped || detail.status != DTOSubscriptionGroup.Status.ACTIVE) {
            nextPurchase.gone()
        } else {
            nextPurchase.text = getString(R.string.label_subscription_next_payment_at, next)
            nextPurchase.visible()
        }

        // Missing parts show as empty text rather than the word null.
        frequency.text = detail.plan?.frequency?.name ?: ""
        address.text = detail.shipping?.stringAddress ?: ""
        payment.text = detail.purchase?.method?.let {
            // Asterisks are stripped from the masked number, so ****1234 shows as 1234 after the
            // system name.
            getString(R.string.label_subscription_credit_card_concat, it.systemName, it.account?.cardNumber?.replace("*", ""))
        } ?: ""
        payDay.text = detail.purchase?.purchaseDay ?: ""

        // Ordering now only makes sense for a running subscription.
        placeOrderButton.isEnabled = detail.status == DTOSubscriptionGroup.Status.ACTIVE
    }

    override fun onSubscriptionUpdated(subscription: DTOSubscriptionGroup) {
        // RESULT_OK tells the opening screen to reload its list, and it stays set even if nothing
        // else changes afterwards.
        setResult(Activity.RESULT_OK)
        // The group returned by the update carries the current products too.
        presenter.init(subscription)
    }

    override fun onCancelSubscriptionClick() {
        // Cancelling asks for confirmation first; the dialog closes before the call starts.
        MibevelDialog(this, MibevelDialog.Type.WARNING).apply {
            setTitle(R.string.dlg_manage_subscription_cancel_signature)
            setDescription(R.string.subscription_details_cancel_description)
            setCancelText(R.string.label_cancel)
            setOnCancelClickListener { dismiss() }
            setOnOkClickListener {
                dismiss()
                presenter.cancelSubscription()
            }
        }.show()
    }

    /**
     * Skip, unskip, pause and resume go straight to the presenter, with no confirmation step.
     */
    override fun onSkipNextPurchaseClick() {
        presenter.skipNextPayment()
    }

    override fun onUnSkipNextPurchaseClick() {
        presenter.unSkipNextPayment()
    }

    override fun onPauseSubscriptionClick() {
        presenter.pauseSubscription()
    }

    override fun onResumeSubscriptionClick() {
        presenter.resumeSubscription()
    }

    private fun showStatus(@StringRes text: Int, @ColorRes color: Int) {
        status.setText(text)
        status.setTextColor(ContextCompat.getColor(this, color))
        status.visible()
    }

    /**
     * The chooser gets the whole current group as JSON under SUBSCRIPTION_EXTRA and answers
     * through onActivityResult with the matching request code.
     */
    private fun openChoose(screen: Class<out SubscriptionChooseActivity>, requestCode: Int) {
        Intent(this, screen).apply {
            putJsonExtra(SubscriptionChooseActivity.SUBSCRIPTION_EXTRA, subscription)
        }.also { startActivityForResult(it, requestCode) }
    }

    private fun confirmPlaceOrder() {
        MibevelDialog(this, MibevelDialog.Type.INFORMATION).apply {
            setTitle(R.string.subscription_details_place_order)
            setDescription(R.string.subscription_details_place_order_description)
            setCancelText(R.string.label_cancel)
            setOnCancelClickListener { dismiss() }
            setOnOkClickListener {
                dismiss()
                placeOrder()
            }
        }.show()
    }

    private fun placeOrder() {
        showLoadingDialog()
        // On success the loading dialog is not dismissed here; reload's own callbacks dismiss it
        // once the group arrives or fails.
        SubscriptionManager.getInstance().placeOrder(subscription.id!!, object : ServiceObserver<Any?>(Any::class.java) {
            override fun onSuccess(result: Any?) {
                Toast.makeText(this@SubscriptionDetailsActivity, R.string.subscription_details_place_order_success, Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                // The next purchase date moves after an order, so the group is read again.
                reload()
            }

            override fun onError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }

    private fun confirmRemoveItem(item: DTOSubscriptionProduct) {
        MibevelDialog(this, MibevelDialog.Type.WARNING).apply {
            setTitle(R.string.subscription_details_remove_item)
            // A product without a sku name shows an empty name in the message.
            setDescription(getString(R.string.subscription_details_remove_item_description, item.sku?.name ?: ""))
            setCancelText(R.string.label_cancel)
            setOnCancelClickListener { dismiss() }
            setOnOkClickListener {
                dismiss()
                removeItem(item)
            }
        }.show()
    }

    private fun removeItem(item: DTOSubscriptionProduct) {
        // A product without a subscriptionId ends here after the confirmation, with no call and no
        // message.
        val itemId = item.subscriptionId ?: return
        showLoadingDialog()
        SubscriptionManager.getInstance().removeItem(subscription.id!!, itemId, object : ServiceObserver<Any?>(Any::class.java) {
            override fun onSuccess(result: Any?) {
                // As with placeOrder, the loading dialog stays up until reload finishes.
                setResult(Activity.RESULT_OK)
                reload()
            }

            override fun onError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }

    /**
     * Reads the group again after a change whose reply is not the group itself.
     */
    private fun reload() {
        showLoadingDialog()
        SubscriptionManager.getInstance().getSubscription(subscription.id!!, object : ServiceObserver<DTOSubscriptionGroup?>(DTOSubscriptionGroup::class.java) {
            override fun onSuccess(result: DTOSubscriptionGroup?) {
                dismissLoadingDialog()
                // A null group keeps the screen as it was; only the loading dialog goes away.
                if (result != null) presenter.init(result)
            }

            override fun onError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }

    /**
     * Swiping a product row asks to remove that item; the footer with the totals does not swipe.
     */
    private inner class RemoveItemTouchCallback : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Only product holders swipe; any other holder type returns 0, which allows no swipe
            // direction.
            return if (viewHolder is SubscriptionDetailsAdapter.Holder) super.getSwipeDirs(recyclerView, viewHolder) else 0
        }

        /**
         * No drag directions are given, and reordering is refused here as well.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // The adapter position is used directly as the index into subscription.products, so
            // product rows must come first and in the same order.
            val position = viewHolder.adapterPosition
            // The row comes back at once; the item leaves the list only after the removal succeeds.
            adapter.notifyItemChanged(position)
            // getOrNull turns a position outside the products, such as -1 for a row being laid
            // out, into no dialog. For example, position 2 asks about products[2].
            subscription.products?.getOrNull(position)?.let { confirmRemoveItem(it) }
        }
    }

    companion object {
        /**
         * The key SubscriptionListActivity puts the group under, as JSON.
         */
        const val EXTRA_SUBSCRIPTION_GROUP = "ExtraSubscriptionGroup"

        /**
         * Four distinct codes, 0x151 to 0x154 (337 to 340), say which chooser answered; any other
         * code goes to the base class.
         */
        private const val REQUEST_CHANGE_FREQUENCY = 0x151
        private const val REQUEST_CHANGE_ADDRESS = 0x152
        private const val REQUEST_CHANGE_PAYMENT = 0x153
        private const val REQUEST_CHANGE_PAY_DAY = 0x154
    }
}
