/*
 * Drives a checkout screen that pays an order through a digital payment app. It either resumes a
 * payment whose app payload is already known or places the order itself, then shows the QR code,
 * the operation code and a countdown, and polls the payment status. Order placement results flow
 * through placeOrderReturn into startOperation, which either starts the polling or retries by
 * re-adding the client and placing the order again, up to a bounded count. Polling runs on a
 * background thread and stops once digitalPaymentStatusReturn sets the shared isSuccessOperation
 * flag or little time remains.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import android.util.Log

import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.DigitalsPaymentType
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.DigitalPaymentStatus
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.PlaceOrder
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.formatter.DateFormatter

import java.util.Calendar
import java.util.concurrent.CountDownLatch

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DigitalsPaymentPresenter(private val view: DigitalsPaymentContract.View) : DigitalsPaymentContract.Presenter {
    private var appPayLoad: AppPayLoad? = null
    private var order: Order? = null
    /**
     * Counts retries made by startOperation when no payment authorization is available; it starts
     * at 1 and is reset to 0 after the error is shown.
     */
    private var digitalPaymentCount = 1
    private var paymentType = DigitalsPaymentType.NONE
    /**
     * Volatile because the status callback writes it and the polling loop on a background thread
     * reads it; true means a final status (finished or failed) arrived, not only success.
     */
    @Volatile var isSuccessOperation = false

    private var placeOrderReturn = object : CartCallback.OrderReturn {
        override fun returnSuccess(result: Order) {
            try {
                // The payment flow below does not depend on this refresh: its errors are only
                // logged or ignored, and startOperation runs either way.
                CartRepository.getInstance().forceGetCart(object : ServiceObserver<Cart>(Cart::class.java) {
                    override fun onSuccess(value: Cart) {
                        if (result.cart != null) {
                            ExternalApis.sendAddAddress(value.shipping.availableAddresses)
                            // Copies the freshly fetched cart id onto the order's cart before
                            // saving it, so the stored cart carries that id.
                            result.cart.id = value.id
                            CartManager.saveCart(result.cart)
                        }
                    }
                    override fun onError(error: MibevelError) {

                    }
                })
            }catch (e: Exception){
                Log.e("Error in D.P","Fail to forceGetCart after PlaceOrder attempt: ${e.message}")
            }
            order = result
            startOperation(order!!)
            view.dismissLoadingDialog()
        }

        override fun returnError(mibevelError: MibevelError) {
            // A failed placement goes into the retry path of startOperation.
            startOperation(null)
            view.dismissLoadingDialog()
        }
    }

    private var digitalPaymentStatusReturn = object : CartCallback.CartDigitalPaymentStatusReturn {
        override fun returnSuccess(result: DigitalPaymentStatus) {
            // Empty or missing statuses leave the flag unchanged, so polling keeps going.
            if(result.status.isNullOrEmpty()) return
            else if (result.status.contains("finished")) {
                isSuccessOperation = true
                view.showOperationSucceeded(order)
            } else if (result.status.contains("failed")) {
                // Failure is also a final status, so it sets the flag too and ends the polling
                // loop.
                isSuccessOperation = true
                view.showOperationFailed()
            }
        }

        override fun returnError(mibevelError: MibevelError) {
            // An error response clears the flag, so polling continues while time allows.
            isSuccessOperation = false
        }
    }

    override fun init(appPayLoadParam: AppPayLoad?, timeRemainingParam: Long, orderParam: Order?, paymentType: Int) {
        this.paymentType = paymentType
        view.showLoadingDialog()

        // Without both ids there is nothing to resume, so the order is placed now with the cart id
        // and stored cards; otherwise the given payload and order are shown as they are and
        // polling starts at once.
        if (appPayLoadParam?.paymentId.isNullOrEmpty() || appPayLoadParam?.transactionId.isNullOrEmpty()) {
            val cardController = CardController.getInstance()
            val placeOrder = PlaceOrder()
            placeOrder.cartId = CartManager.getCartId()
            placeOrder.creditCards = cardController.getArrayCards()

            try {
                CartService.getInstance(view.getContext()).placeOrder(placeOrder, placeOrderReturn)
            }catch (e: Exception){
                Log.e("Error in D.P","Fail to PlaceOrder first attempt: ${e.message}")
                // A throwing first placement is routed into the retry path; this attempt itself
                // does not raise digitalPaymentCount.
                startOperation(null)
            }
        } else {
            order = orderParam
            appPayLoad = appPayLoadParam
            view.setQrCode(appPayLoad?.qRCodeBase64Image)
            view.showOperationCode(appPayLoad?.code)
            view.countDownTimer(timeRemainingParam)
            view.dismissLoadingDialog()
            checkStatusPayment(appPayLoadParam?.transactionId, appPayLoadParam?.paymentId)
        }
    }

    override fun getAppPayload(): AppPayLoad? = appPayLoad
    override fun getOrder(): Order? = order
    override fun startOperation(order: Order?) {
        if (!order?.paymentAuthorizationAppCollection.isNullOrEmpty() && order != null) {
            var transactionId = ""
            var paymentId = ""

            // Each authorization entry overwrites appPayLoad and the ids, so with several entries
            // the last one is polled and its screen values remain.
            order.paymentAuthorizationAppCollection.forEach {
                appPayLoad = it.appPayload
                transactionId = it.appPayload.transactionId ?: ""
                paymentId = it.appPayload.paymentId ?: ""

                if(paymentType == DigitalsPaymentType.AME){
                    view.setOrder(order)
                    // AME payments use a fixed countdown value instead of one derived from the
                    // payload.
                    view.countDownTimer(300000)
                }else {
                    view.setQrCode(it.appPayload?.qRCodeBase64Image)
                    view.showOperationCode(it.appPayload?.code)
                    var minutes: Long = DateFormatter.TimeUnit.MINUTES.value
                    // The countdown defaults to the MINUTES unit value, replaced by the largest
                    // unit value of the difference between expiresAt and now when an expiry is
                    // given; the result is multiplied by 10 before being passed on.
                    if (it.appPayload?.expiresAt != null) minutes = DateFormatter.Diff(it.appPayload.expiresAt, Calendar.getInstance().time).maximumTimeUnit.value
                    view.countDownTimer(minutes * 10)
                }
            }

            view.dismissLoadingDialog()

            checkStatusPayment(transactionId, paymentId)
        } else {
            // With the counter at 1, calls at 1 and 2 retry (raising it to 2 and 3) and the next
            // call, at 3, shows the error; after the reset to 0 the next cycle allows three
            // retries.
            if (digitalPaymentCount > 2) {
                view.dismissLoadingDialog()
                view.showOperationError()
                digitalPaymentCount = 0
            } else {
                digitalPaymentCount++
                try {
                    // Re-adds the stored client to the cart before placing a new order; each error
                    // branch recurses into startOperation(null), which advances the counter so the
                    // recursion ends.
                    CartClientManager.getInstance().addClient(CartManager.getClient(), object : ServiceObserver<Cart>(Cart::class.java){
                        override fun onSuccess(value: Cart) {
                            val cardController = CardController.getInstance()
                            val placeOrder = PlaceOrder()
                            placeOrder.cartId = CartManager.getCartId()
                            placeOrder.creditCards = cardController.getArrayCards()
                            CartService.getInstance(view.getContext()).placeOrder(placeOrder, placeOrderReturn)
                        }

                        override fun onError(error: MibevelError) {
                            Log.e("Error in D.P","Fail to addClient: ${error.message}")
                            startOperation(null)
                        }
                    })
                }catch (e: Exception){
                    Log.e("Error in D.P","Fail to addClient or PlaceOrder attempt: ${e.message}")
                    startOperation(null)
                }
            }
        }
    }

    override fun checkStatusPayment(transactionId: String?, paymentId: String?) {
        // A null id means there is no payment to query, so no polling thread is started.
        if (transactionId == null || paymentId == null) return
        doAsync {
            var timeRemaining: Long = 0
            var firstTime = true

            // Polls the status every 10 seconds while more than 30 seconds remain and no final status arrived
            while (firstTime || timeRemaining > 30000 && !isSuccessOperation) {
                // Each round fires a status request whose result arrives via
                // digitalPaymentStatusReturn; the loop does not wait for it, so the flag tested in
                // the condition may reflect an earlier round.
                CartService.getInstance(view.getContext()).returnDigitalPaymentStatus(transactionId, paymentId, digitalPaymentStatusReturn,
                        order?.transparentCheckout?.sellerMerchantName, paymentType, order?.orderId)
                Log.i("Digital Payment Status", "Final Time: $timeRemaining")
                Thread.sleep(10000)
                // The remaining time comes from the view, so it is read on the UI thread, and the
                // latch holds this thread until that read is done before the condition is tested;
                // for example 45000 ms left with no final status gives another round, while 25000
                // ms ends it.
                val latch = CountDownLatch(1)
                val posted = uiThread {
                    timeRemaining = view.getRemainingTime()
                    firstTime = false
                    latch.countDown()
                }
                // Waiting only when the block was posted avoids blocking forever on a countDown
                // that would never run.
                if (posted) latch.await()
            }
        }
    }
}
