/*
 * Declares the view and presenter pair for the checkout profile step. The presenter takes three
 * calls: start, email change and next click. In return it drives the view through visibility,
 * enabled-state, email and error callbacks. Loading, error and toast behaviour comes from the
 * shared interfaces the view extends.
 */
package br.com.mibevel.checkout.presentation.profile

import br.com.mibevel.checkout.presentation.base.CheckoutBaseContract
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface CheckoutProfileContract {

    interface View: CheckoutBaseContract.View, LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {

        fun closeDueToUnexpectedState()
        fun setLoginPlaceHolderVisibility(visible: Boolean)
        fun setClientFieldsVisibility(visible: Boolean)
        fun setEmailEnabled(enabled: Boolean)
        fun setClientFieldsEnabled(enabled: Boolean)
        fun showEmail(email: String)
        fun showInvalidEmailError()
        fun showRequiredEmailError()
        fun showEmailOptions(emails: List<String>)
        /**
         * The client may be null, because the presenter passes the cart's client through as it is.
         */
        fun showClientData(client: ClientData?)
        fun setCompanyFieldsVisibility(visible: Boolean)
    }

    interface Presenter {

        fun init()
        fun changeEmail(email: String)
        fun onNextClick(client: ClientData)
    }
}
