package br.com.mibevel.checkout.presentation.base

import br.com.mibevel.base.widget.MibevelCheckoutController
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.utils.ui.MibevelBaseFragment

/**
 * Base of the checkout step fragments. The host activity drives the steps, so it must implement
 * MibevelCheckoutController.Listener.
 */
abstract class CheckoutBaseFragment : MibevelBaseFragment(), CheckoutBaseContract.View {

    protected val checkoutController: MibevelCheckoutController.Listener
        get() = activity as MibevelCheckoutController.Listener

    val cardController: CardController
        get() = CardController.getInstance()

    override fun goToNextStep() {
        checkoutController.nextStep()
    }

    override fun updateCheckoutStep() {
        checkoutController.updateSteps()
    }
}
