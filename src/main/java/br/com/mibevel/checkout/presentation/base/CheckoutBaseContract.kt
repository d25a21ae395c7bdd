package br.com.mibevel.checkout.presentation.base

interface CheckoutBaseContract {

    /**
     * Step navigation shared by every checkout step screen.
     */
    interface View {
        fun goToNextStep()
        fun updateCheckoutStep()
    }
}
