/*
 * Sets out the contract between the digital payment screen and its presenters. A presenter starts
 * an operation for an order, polls payment status by transaction and payment id, and exposes the
 * payload and order it holds. The view shows the QR code, the operation code, the countdown and
 * the outcome dialogs.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import android.content.Context
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface DigitalsPaymentContract {
    interface Presenter {
        /**
         * timeRemainingParam and paymentType let the screen resume a countdown and choose how the
         * payment is handled.
         */
        fun init(appPayLoadParam: AppPayLoad?, timeRemainingParam: Long, orderParam: Order?, paymentType: Int)
        fun startOperation(order: Order?)
        fun checkStatusPayment(transactionId: String?, paymentId: String?)
        fun getAppPayload(): AppPayLoad?
        fun getOrder(): Order?
    }

    /**
     * Loading dialogs and error display come from the inherited interfaces.
     */
    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun setOrder(order: Order)
        fun setQrCode(qrCode: String?)
        fun getRemainingTime(): Long
        fun showOperationFailed()
        fun showOperationSucceeded(order: Order?)
        fun showOperationError()
        fun getContext(): Context
        fun showOperationCode(pixCode: String?)
        fun countDownTimer(fullTime: Long)
        fun showAlertDialog()
    }

    /**
     * A reduced presenter with no payment type and no startOperation; it can only poll status and
     * return the order.
     */
    interface SecondaryPresenter {
        fun init(appPayLoadParam: AppPayLoad?, timeRemainingParam: Long, orderParam: Order?)
        fun checkStatusPayment(transactionId: String?, paymentId: String?)
        fun getOrder(): Order?
    }
}
