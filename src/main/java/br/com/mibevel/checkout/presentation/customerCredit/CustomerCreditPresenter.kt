/*
 * Presents a customer-credit or gift-card payment on checkout and sends the chosen payment to the
 * cart through CartPaymentManager. init reads the current cart and sets up the view from either a
 * gift card or a payment option, and stores the state that later calls use. setInstallment must
 * run before a credit payment is applied. applyPayment then either sends an installment payment or
 * switches the gift card's in-use flag, and reports the result back to the view.
 */
package br.com.mibevel.checkout.presentation.customerCredit

import br.com.mibevel.cart.manager.CartPaymentManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.manager.CheckoutPaymentRepository
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.AddPayment
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PaymentMethod
import br.com.mibevel.provider.model.PaymentRequest
import br.com.mibevel.provider.utils.ServiceObserver
import com.google.gson.Gson

class CustomerCreditPresenter(val view: CustomerCreditContract.View) : CustomerCreditContract.Presenter {

    /**
     * Shared card holder; applyPayment puts a card in slot 0 before it sends a credit payment.
     */
    private val cardController = CardController.getInstance()

    /**
     * Stays null until setInstallment runs; a credit payment is refused while it is null.
     */
    private var itemInstallment: Installment? = null
    /**
     * Set only when init gets a gift card, so applyPayment checks isInitialized before reading it.
     */
    private lateinit var gift: GiftCard
    private var paymentOptionViewModel: PaymentOptionViewModel? = null
    private var paymentMethod: PaymentMethod? = null
    /**
     * Set only in init's payment-option branch, so it is false until init runs with a payment
     * option.
     */
    private var hasCustomerCredit = false

    override fun init(gift: GiftCard?, paymentOptionViewModel: PaymentOptionViewModel?) {

        // With no cart, init returns and the view is left unset.
        val cart = CartRepository.getInstance().getCart() ?: return
        
        when {
            // If both arguments are non-null, the gift card wins and the payment option is
            // ignored.
            gift != null -> {
                this.gift = gift

                if(gift.isInUse){
                    view.showRemoveButtonText()
                }else{
                    view.showApplyButtonText(false)
                }
                view.showBalance(gift.balance, false, false)
            }
            paymentOptionViewModel != null -> {
                this.paymentOptionViewModel = paymentOptionViewModel
                // Only the first sub-option's method is used; type 13 marks customer credit.
                this.paymentMethod = CheckoutPaymentRepository.instance.getPaymentSubOptions(cart, paymentOptionViewModel)[0].method
                hasCustomerCredit = paymentMethod?.type == 13
                view.showFooter(cart, hasCustomerCredit)
                view.showApplyButtonText(hasCustomerCredit)


                // A missing credit counts as 0. For example, credit 50 against a total of 80 gives
                // false, so showBalance gets true as its last argument.
                val hasBalance = (paymentMethod?.availableCredit ?: 0f) >= cart.total

                view.showBalance(paymentMethod?.availableCredit ?: 0f, hasCustomerCredit, !hasBalance)
            }
        }
    }

    override fun setInstallment(item: Installment) {
        itemInstallment = item
    }

    /**
     * The parameter hides the field of the same name, so the path is chosen by the caller's value,
     * not by what init stored.
     */
    override fun applyPayment(hasCustomerCredit: Boolean) {

        if(hasCustomerCredit){
            if (itemInstallment == null) {
                view.showErrorNoInstallmentSelected()
                return
            }
            val creditCard = CreditCard()
            creditCard.deadLines = itemInstallment?.deadLines
            // The card holds only the installment's deadlines and is stored before the request
            // goes out.
            cardController.setCard(0, creditCard)

            val addPayment = AddPayment()
            addPayment.value = itemInstallment!!.value
            addPayment.methodId = paymentOptionViewModel?.methods?.get(0)?.method?.id.toString()
            addPayment.installment = itemInstallment?.count!!
            addPayment.deadLines = itemInstallment?.deadLines

            view.showLoadingDialog()
            // Both outcomes close the loading dialog before they notify the view.
            CartPaymentManager.getInstance().setPayment(addPayment, object : ServiceObserver<Cart>(Cart::class.java) {
                override fun onSuccess(result: Cart) {
                    view.dismissLoadingDialog()
                    view.onApplySuccess()
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }
            })
        }else{

            // Without a cart, nothing is sent and the view gets no feedback.
            val cart = CartRepository.getInstance().getCart()?: return
            // Opened with a payment option that is not customer credit, there is no gift card to
            // apply or take off.
            if (!::gift.isInitialized) return

            // The balance must cover the cart total only when the card is being applied; removing
            // it skips this check.
            if(!gift.isInUse){
                if(gift.balance < cart.total){
                    view.showErrorDoNotHasBalance()
                    return
                }
            }

            // Assign object with inUse flag
            val gson = Gson()
            // A JSON round trip copies the card, so flipping the flag leaves the stored gift
            // unchanged until the server answers.
            val parsedGiftCard = gson.fromJson(gson.toJson(gift), GiftCard::class.java)
            // The request asks for the opposite of the current state: apply if unused, remove if
            // in use.
            parsedGiftCard.isInUse = !gift.isInUse
            val giftCards = listOf(parsedGiftCard)

            val paymentRequest = PaymentRequest()
            paymentRequest.giftCards = giftCards

            view.showLoadingDialog()
            CartPaymentManager.getInstance().setPayment(paymentRequest, object : ServiceObserver<Cart>(Cart::class.java) {
                override fun onSuccess(result: Cart) {
                    view.dismissLoadingDialog()
                    view.onApplySuccess()
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }
            })
        }

    }

    override fun openInstallmentOptions() {
        // Options come from the first method only; if there are none, nothing opens.
        val availableInstallment = paymentOptionViewModel?.methods?.get(0)?.method?.availableInstallments
        availableInstallment?.let{
            // The second argument is passed as -1.
            view.openInstallmentOptions(it, -1)
        }
    }

    override fun hasCustomerCredit(): Boolean {
        return hasCustomerCredit
    }

}
