/*
 * Declares the view and presenter roles for choosing a seller white-label postal code. The
 * presenter checks codes and switches the sales channel, then drives the view through loading,
 * error and navigation callbacks.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose

import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface SellerWhiteLabelContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface {

        fun showDialog(canBuyWithoutZip: Boolean)
        fun goToOthersPostalCode(rangePostalCode: RangePostalCodeSwlModel?)
        fun goToSelectedPostalCode(rangePostalCode: RangePostalCodeSwlModel?)
        fun showNoPostalCode()
        fun hideNoPostalCode()
        fun goHome()
        fun askForChangePostalCode(canBuyWithoutPostalCode: Boolean)
        fun showError(error: String)
    }

    interface Presenter {

        fun checkDefaultPostalCode()
        fun checkPostalCode(postalCode: String?)
        /**
         * When the cart has items and canDeleteCart is false, the presenter asks the view to
         * confirm a postal code change instead of switching.
         */
        fun navigateWithoutPostalCode(selectedPostalCode: String, canBuyWithoutPostalCode: Boolean = false, canDeleteCart: Boolean)
    }
}
