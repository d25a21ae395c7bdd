package br.com.mibevel.checkout.presentation.digitalsPayment

import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.DigitalPaymentStatus
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order

import java.util.concurrent.CountDownLatch

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Pix paid from another device: the order is already placed, so this only runs the countdown and
 * polls the payment status.
 */
class PixAnotherMobilePresenter(private val view: DigitalsPaymentContract.View) : DigitalsPaymentContract.SecondaryPresenter {

    companion object {
        private const val PAYMENT_TYPE_PIX = 21
    }

    private var order: Order? = null

    /**
     * Set once a final status (finished or failed) arrives, which ends the polling.
     */
    @Volatile
    private var isFinalStatus = false

    private val digitalPaymentStatusReturn = object : CartCallback.CartDigitalPaymentStatusReturn {
        override fun returnSuccess(result: DigitalPaymentStatus) {
            if (result.status.contains("finished")) {
                isFinalStatus = true
                view.showOperationSucceeded(order)
            } else if (result.status.contains("failed")) {
                isFinalStatus = true
                view.showOperationFailed()
            }
        }

        override fun returnError(error: MibevelError) {
            // A failed status request is retried on the next poll.
        }
    }

    override fun init(appPayLoadParam: AppPayLoad?, timeRemainingParam: Long, orderParam: Order?) {
        order = orderParam
        view.countDownTimer(timeRemainingParam)
        checkStatusPayment(appPayLoadParam?.transactionId, appPayLoadParam?.paymentId)
    }

    override fun getOrder(): Order? = order

    override fun checkStatusPayment(transactionId: String?, paymentId: String?) {
        if (transactionId == null || paymentId == null) return
        doAsync {
            var timeRemaining: Long = 0
            var firstTime = true

            // Same polling as DigitalsPaymentPresenter: every 10 seconds while more than 30
            // seconds remain and no final status arrived.
            while (firstTime || timeRemaining > 30000 && !isFinalStatus) {
                CartService.getInstance(view.getContext()).returnDigitalPaymentStatus(transactionId, paymentId, digitalPaymentStatusReturn,
                        order?.transparentCheckout?.sellerMerchantName, PAYMENT_TYPE_PIX, order?.orderId)
                Thread.sleep(10000)
                firstTime = false
                val remainingRead = CountDownLatch(1)
                uiThread {
                    timeRemaining = view.getRemainingTime()
                    remainingRead.countDown()
                }
                remainingRead.await()
            }
        }
    }
}
