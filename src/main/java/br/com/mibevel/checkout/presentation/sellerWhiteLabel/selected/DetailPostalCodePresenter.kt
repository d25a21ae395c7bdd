/*
 * Validates a chosen postal code and store before going home. If the change could affect a
 * non-empty cart tied to another store, startNavigate asks the view to confirm instead. Otherwise
 * it sends the code and store to the seller white label manager and handles the answer in a
 * ServiceObserver. A VALID response saves the store and either saves or clears the default store
 * before going home. Other responses and service errors go to the view as messages.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

class DetailPostalCodePresenter(
        private val view: DetailPostalCodeContract.View
) : DetailPostalCodeContract.Presenter {

    private val manager = SellerWhiteLabelManager.getInstance()

    override fun startNavigate(
            selectedPostalCode: String,
            store: StoreSwlModel?,
            hasAnotherPostalCode: Boolean,
            navigateDefaultPostalCode: Boolean
    ) {
        // All three conditions must hold to ask. For example, with hasAnotherPostalCode true, two
        // cart items and a store idSw that differs from the saved one, no request is sent.
        if (hasAnotherPostalCode && CartManager.getItemsCount(CartManager.getCart()) > 0 && store?.idSw != this.manager.getSellerWhiteLabelStore()?.idSw) {
            this.view.askForChangePostalCode()
        } else {
            manager.setHeaderSalesChannel(selectedPostalCode, store, object : ServiceObserver<Any>(ResponseMessageSwlModel::class.java) {
                override fun onSuccess(result: Any?) {
                    val responseVal = result as ResponseMessageSwlModel?
                    if (responseVal?.codeDescription == ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                        manager.saveSellerWhiteLabelStore(store)
                        // The default store is saved only when navigateDefaultPostalCode is set.
                        // Otherwise any earlier default is cleared, so a one-off choice does not
                        // stay as the default.
                        if (navigateDefaultPostalCode)
                            manager.saveDefaultSellerWhiteLabelStore(store)
                        else
                            manager.clearDefaultSellerWhiteLabelStore()
                        view.goToHome()
                    } else {
                        // A null response or a null message produces an empty error string.
                        view.showError(responseVal?.message.orEmpty())
                    }

                }

                override fun onError(error: MibevelError) {
                    view.showError(error.message)
                }
            })

        }

    }

    override fun checkAnotherPostalCode() {
        this.view.goToChooseSlw()
    }
}
