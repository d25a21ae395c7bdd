/*
 * Handles a chosen postal code and seller store through the shared SellerWhiteLabelManager
 * singleton. It either asks the view to confirm a change or calls the manager's sales-channel
 * service with a loading dialog. The dialog is dismissed on valid, invalid and error outcomes.
 * Only a VALID response saves the store, clears the default store and navigates home.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.others

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

class OthersPostalCodePresenter(val view: OthersPostalCodeContract.View) : OthersPostalCodeContract.Presenter {

    private val manager = SellerWhiteLabelManager.getInstance()

    override fun startNavigate(selectedPostalCode : String, storeSwlModel: StoreSwlModel?, hasAnotherPostalCode : Boolean) {
        // Confirmation is asked only when another postal code exists, the cart has items and the
        // chosen store's idSw differs from the saved one; a null storeSwlModel gives a null idSw.
        if (hasAnotherPostalCode && CartManager.getItemsCount(CartManager.getCart()) > 0 && storeSwlModel?.idSw != manager.getSellerWhiteLabelStore()?.idSw) {
            view.askForChangePostalCode()
        } else {
            // This cast throws ClassCastException unless the view implements
            // LoadingDialogInterface.
            val loadingDialog = view as LoadingDialogInterface
            loadingDialog.showLoadingDialog()
            manager.setHeaderSalesChannel(selectedPostalCode, storeSwlModel, object : ServiceObserver<ResponseMessageSwlModel>(ResponseMessageSwlModel::class.java) {
                override fun onSuccess(result: ResponseMessageSwlModel?) {
                    if (result?.codeDescription == ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                        manager.saveSellerWhiteLabelStore(storeSwlModel)
                        manager.clearDefaultSellerWhiteLabelStore()
                        view.dismissLoadingDialog()
                        view.goHome()
                    } else {
                        view.dismissLoadingDialog()
                        // A null result or message shows an empty string.
                        view.showError(result?.message ?: "")
                    }
                }
                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    val message: String = error.message
                    view.showError(message)
                }
            })
        }
    }

}
