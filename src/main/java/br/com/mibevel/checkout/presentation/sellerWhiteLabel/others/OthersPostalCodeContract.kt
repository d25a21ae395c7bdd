/*
 * Pairs a view, which adds navigation, error and confirmation callbacks to the loading and
 * error-handler interfaces, with a presenter that takes a single navigation request.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.others

import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface OthersPostalCodeContract {
  interface View: LoadingDialogInterface, ErrorHandlerInterface {
    fun goHome()
    fun showError(error: String)
    fun askForChangePostalCode()
  }

  interface Presenter {
    /**
     * When omitted, hasAnotherPostalCode defaults to false; every call in the activity passes it
     * explicitly.
     */
    fun startNavigate(selectedPostalCode: String, storeSwlModel: StoreSwlModel?, hasAnotherPostalCode: Boolean = false)
  }
}
