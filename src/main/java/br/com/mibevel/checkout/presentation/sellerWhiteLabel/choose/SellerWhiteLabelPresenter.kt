/*
 * Handles the seller white-label postal code choice by calling the shared SellerWhiteLabelManager
 * and turning its asynchronous ServiceObserver results into view calls. checkDefaultPostalCode
 * checks the stored default code, and checkPostalCode looks up a typed code and routes to a
 * single-store or several-store screen. navigateWithoutPostalCode switches the sales channel to
 * the default store. Each request opens the loading dialog first and closes it inside its
 * callback, so the view must still accept calls when the response arrives.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose

import android.util.Log

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

class SellerWhiteLabelPresenter(private val view: SellerWhiteLabelContract.View) : SellerWhiteLabelContract.Presenter {

    /**
     * This is a singleton, so stores saved here are seen by any other code that calls getInstance.
     */
    private var manager: SellerWhiteLabelManager = SellerWhiteLabelManager.getInstance()


    override fun navigateWithoutPostalCode(selectedPostalCode: String, canBuyWithoutPostalCode: Boolean, canDeleteCart: Boolean) {

        view.showLoadingDialog()
        // A cart with items blocks the switch unless the caller allows deleting the cart. For
        // example, 2 items with canDeleteCart false closes the loader, asks the view to confirm
        // and returns without a request.
        if (CartManager.getItemsCount(CartManager.getCart()) > 0 && !canDeleteCart) {
            view.dismissLoadingDialog()
            view.askForChangePostalCode(canBuyWithoutPostalCode)
            return
        }

        val defaultPostalCodeName = manager.returnDefaultPostalCode()?.defaultSellerWhiteLabelName
        val defaultPostalCodeId = manager.returnDefaultPostalCode()?.defaultSellerWhiteLabelId
        // This store carries only the default name and id, and every address and account field is
        // null.
        val defaultSellerWhiteLabelStore = StoreSwlModel(
                storeName = defaultPostalCodeName,
                idSw = defaultPostalCodeId,
                cepStart = null, cepEnd = null, storeCep = null, storeCity = null, storeNeighbourhood = null, storeNumber = null,
                storeSc = null, storeStreet = null, storeUf = null, id = null, accountId = null, accountName = null
        )

        manager.setHeaderSalesChannel(
                selectedPostalCode,
                defaultSellerWhiteLabelStore,
                object : ServiceObserver<ResponseMessageSwlModel>(ResponseMessageSwlModel::class.java) {
                    override fun onError(error: MibevelError) {
                        view.showError(error.message!!)
                        view.dismissLoadingDialog()
                    }

                    override fun onSuccess(result: ResponseMessageSwlModel?) {
                        // Only a VALID response commits the store. If canBuyWithoutPostalCode is
                        // true, the remembered default is cleared; otherwise the same store is
                        // saved as the default again.
                        if (result?.codeDescription == ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                            manager.saveSellerWhiteLabelStore(defaultSellerWhiteLabelStore)
                            if (canBuyWithoutPostalCode) {
                                manager.clearDefaultSellerWhiteLabelStore()
                            } else {
                                manager.saveDefaultSellerWhiteLabelStore(defaultSellerWhiteLabelStore)
                            }
                            view.goHome()
                            view.dismissLoadingDialog()
                        } else {
                            view.showError(result?.message!!)
                            view.dismissLoadingDialog()
                        }
                    }
                }
        )
    }

    override fun checkDefaultPostalCode() {
        // If the default postal code, id or name is null or empty, there is no usable default, so
        // the no-postal-code state is hidden and nothing is requested.
        if (manager.returnDefaultPostalCode()?.defaultStorePostalCode.isNullOrEmpty() ||
                manager.returnDefaultPostalCode()?.defaultSellerWhiteLabelId.isNullOrEmpty() ||
                manager.returnDefaultPostalCode()?.defaultSellerWhiteLabelName.isNullOrEmpty()) {
            view.hideNoPostalCode()
            return
        }
        // The lookup is skipped, and the view left unchanged, when the manager's
        // isCheckSellerWhiteLabel returns true.
        if (manager.isCheckSellerWhiteLabel()) return
        view.showLoadingDialog()
        // This passes true for the stored default, while checkPostalCode passes false for a typed
        // code.
        manager.getRangePostalCode(
                manager.returnDefaultPostalCode()?.defaultStorePostalCode,
                true,
                object : ServiceObserver<RangePostalCodeSwlModel>(RangePostalCodeSwlModel::class.java) {
                    // A failed default lookup only hides the state and logs the failure, and no
                    // error message reaches the view.
                    override fun onError(error: MibevelError) {
                        view.hideNoPostalCode()
                        view.dismissLoadingDialog()
                        Log.i("Error Swl", "Error in default postal code:" + error.message)
                    }

                    override fun onSuccess(result: RangePostalCodeSwlModel?) {
                        when (result?.storeList.isNullOrEmpty()) {
                            true -> {
                                view.hideNoPostalCode()
                                view.dismissLoadingDialog()
                            }
                            else -> {
                                // Only the first store in the list is saved as the selected store
                                // before the no-postal-code state is shown.
                                manager.saveSellerWhiteLabelStore(result?.storeList?.get(0))
                                view.showNoPostalCode()
                                view.dismissLoadingDialog()

                            }
                        }

                    }
                })

    }

    /**
     * Looks up a code entered by the user, with none of the default-field or flag checks that
     * checkDefaultPostalCode makes.
     */
    override fun checkPostalCode(postalCode: String?) {
        view.showLoadingDialog()
        manager.getRangePostalCode(
                postalCode,
                false,
                object : ServiceObserver<RangePostalCodeSwlModel>(RangePostalCodeSwlModel::class.java) {
                    // A failure closes the loader, logs it and shows the error message to the view.
                    override fun onError(error: MibevelError) {
                        view.dismissLoadingDialog()
                        error.message?.let { view.showError(it) }
                        Log.i("Error Swl", "Error get postal code:" + error.message)
                    }

                    override fun onSuccess(result: RangePostalCodeSwlModel?) {
                        when (result?.storeList.isNullOrEmpty()) {
                            true -> {
                                view.dismissLoadingDialog()
                                // With no stores, the typed code is copied onto the result so the
                                // selected-store screen still receives it.
                                result?.postalCode = postalCode
                                view.goToSelectedPostalCode(result)
                            }
                            else -> {
                                view.dismissLoadingDialog()
                                // For example, 3 stores opens the screen with other options, while
                                // exactly 1 store opens the selected-store screen directly.
                                when (result?.storeList!!.size > 1) {
                                    true -> view.goToOthersPostalCode(result)
                                    else -> view.goToSelectedPostalCode(result)
                                }
                            }
                        }
                    }
                })
    }
}
