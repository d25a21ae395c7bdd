/*
 * Declares the presenter and view roles for confirming a selected postal code and store. The view
 * navigates, asks about a change or shows errors, and gets loading and error handling from the
 * inherited interfaces.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected

import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface DetailPostalCodeContract {
    interface Presenter {
        fun checkAnotherPostalCode()
        /**
         * Callers that omit hasAnotherPostalCode pass false, which skips the change-confirmation
         * branch in the presenter.
         */
        fun startNavigate(
                selectedPostalCode: String,
                store: StoreSwlModel?,
                hasAnotherPostalCode: Boolean = false,
                navigateDefaultPostalCode: Boolean
        )
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface {
        fun goToChooseSlw()
        fun goToHome()
        fun askForChangePostalCode()
        fun showError(error: String)
    }
}
