/*
 * Drives an address form: it fills fields from an existing address or a postal-code lookup, then
 * saves or removes the address through remote services and reports each outcome back to the view.
 * `init` must run first, because it stores the edited address and the checkout flag that later
 * calls read. Saving from checkout may first check the postal code against seller white-label
 * ranges, and the view then either calls `saveAddress` or `redirectOptionsSellerWhiteLabel`.
 * Outside checkout, a saved or removed address is followed by linking the client token to the cart
 * again.
 */
package br.com.mibevel.client.presentation.address

import android.content.Context
import android.util.Log

import br.com.mibevel.cart.manager.CartAddressManager
import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelRepository.RangeTypes
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.client.presentation.address.utils.ClientInformeActionsExternalApis
import br.com.mibevel.clientpresenter.ClientCallback.ClientAddressReturn
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ClientAddressPresenter(private val view: ClientAddressContract.View) : ClientAddressContract.Presenter {

    override fun init(address: ClientAddress?, isFromCheckout: Boolean) {
        this.address = address
        this.isFromCheckout = isFromCheckout

        // The local copy triggers the one-time parse of the lazy `states` map, and later calls
        // reuse the same map.
        val states = states

        // The combo gets the state names in the map's iteration order, or null when no state
        // configuration is stored.
        view.setStateList(states?.values?.toList())

        // Suppresses the postal code lookup while the fields are filled programmatically
        preventLoadPostalCode = true
        if (address != null) {
            view.fillFields(address)
        }
        preventLoadPostalCode = false

        clientInformeActionsExternalApis.recoverCurrentAddress()
    }

    override fun autoCompletePostalCode(postalCode: String, isFromCheckout: Boolean) {
        // The flag also blocks a second lookup while one is already in flight.
        if (preventLoadPostalCode) {
            return
        }

        // Both callbacks clear the flag, so the next lookup is accepted only after this one
        // answers.
        preventLoadPostalCode = true

        (view as LoadingDialogInterface).showLoadingDialog()
        ClientService.getInstance().getAddressFromCep(ClientAddress().apply { this.postalCode = postalCode }, object : ClientAddressReturn {
            override fun returnSuccess(result: ClientAddress) {
                // This turns the returned region key into the display name the state combo holds.
                // For example, regionId "X" becomes state "Y" when the map has "X" → "Y".
                if (states != null && result.regionId != null && result.regionId.isNotEmpty()) {
                    result.state = states?.get(result.regionId)
                }

                // The typed postal code is kept when the service returns none, so filling does not
                // blank the field.
                if (result.postalCode.isNullOrEmpty()) {
                    result.postalCode = postalCode
                }

                view.dismissLoadingDialog()
                view.fillFields(result)

                // The fields are filled first, even when the lookup fails. A null or empty city
                // counts as "address not found".
                result.city?.let {
                    if (result.city.isEmpty()) {
                        view.showAddressNotFound()
                    }
                } ?: run {
                    view.showAddressNotFound()
                }

                // The flag is cleared after `fillFields`, so the programmatic fill does not start
                // another lookup.
                preventLoadPostalCode = false
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
                preventLoadPostalCode = false
            }
        })
    }

    override fun checkSaveAddress(address: ClientAddress) {
        if (isFromCheckout && managerSwl.hasSellerWhiteLabel()) {
            // A null `canBuyWithoutZip` counts as false, so the range check runs unless it is
            // explicitly true.
            if (managerSwl.returnDefaultPostalCode()?.canBuyWithoutZip != true) {

                (view as LoadingDialogInterface).showLoadingDialog()

                managerSwl.getRangePostalCode(address.postalCode, false, object : ServiceObserver<Any?>(RangePostalCodeSwlModel::class.java) {
                    override fun onSuccess(result: Any?) {
                        val rangePostalCodes = result as RangePostalCodeSwlModel

                        view.dismissLoadingDialog()

                        val type = managerSwl.verifySellerWhiteLabelAddress(address.postalCode, rangePostalCodes)

                        // No range found tells the view there is no store. Each of the three range
                        // results asks the view to confirm losing the cart. Any other value saves
                        // the address directly.
                        when (type) {
                            RangeTypes.NORANGEFOUND -> view.emptySellerWhiteLabel()
                            RangeTypes.JUSTONERANGEFOUND -> view.loseCartBySellerWhiteLabel(type, address)
                            RangeTypes.MORETHANONERANGEFOUND -> view.loseCartBySellerWhiteLabel(type, address)
                            RangeTypes.RANGEFOUND -> view.loseCartBySellerWhiteLabel(type, address)
                            else -> saveAddress(address)
                        }
                    }

                    // On error the address is not saved.
                    override fun onError(error: MibevelError) {
                        view.dismissLoadingDialog()
                        view.showErrorSellerWhiteLabel()
                    }
                })

                // The early return keeps the asynchronous range check from also saving the address
                // at once.
                return
            }
        }

        saveAddress(address)
    }

    override fun redirectOptionsSellerWhiteLabel(type: RangeTypes, address: ClientAddress) {
        (view as LoadingDialogInterface).showLoadingDialog()

        // This reads the range saved by the earlier `getRangePostalCode` call, so it relies on
        // `checkSaveAddress` having run.
        val rangePostalCode = managerSwl.getSavedRangeStoresSellerWhiteLabel()

        // The cart address request is sent without waiting for it. Its errors are ignored, and it
        // runs at the same time as the sales-channel call below.
        CartAddressManager.getInstance().addAddress(address, object : ServiceObserver<Any?>(Cart::class.java) {
            override fun onSuccess(result: Any?) {
                result as Cart

                ExternalApis.sendAddAddress(listOf(address))
            }

            override fun onError(error: MibevelError) {

            }

        })

        // With exactly one range, the first store of the saved list becomes the sales channel. A
        // missing postal code is sent as an empty string.
        if (type == RangeTypes.JUSTONERANGEFOUND) {
            managerSwl.setHeaderSalesChannel(rangePostalCode?.postalCode
                    ?: "", rangePostalCode?.storeList?.get(0), object : ServiceObserver<Any?>(ResponseMessageSwlModel::class.java) {
                override fun onSuccess(result: Any?) {
                    result as ResponseMessageSwlModel

                    // The store is stored locally only after the server accepts the header.
                    managerSwl.saveSellerWhiteLabelStore(rangePostalCode?.storeList?.get(0))

                    view.dismissLoadingDialog()
                    view.goHome()
                }

                override fun onError(error: MibevelError) {
                    Log.e("Error swl", "An error has ocurred when set seller white label id store: ${error.message}")
                    view.dismissLoadingDialog()
                    view.showErrorSellerWhiteLabel()
                }
            })
        } else {
            // For the other range results, the user picks from the stored ranges.
            view.dismissLoadingDialog()
            view.goOthersPostalCodeSwl(rangePostalCode)
        }
    }

    override fun saveAddress(address: ClientAddress) {
        // Copying the ids from the address passed to `init` makes an edit update that record. With
        // no stored token, it creates a new one.
        this.address?.let {
            address.addressId = it.addressId
            address.cartId = it.cartId
            address.clientToken = it.clientToken
        }

        states?.let {
            // This is a reverse lookup from the chosen state name to its key. An unmatched name
            // sets `regionId` to null.
            address.regionId = it.entries.find { entry -> entry.value == address.state }?.key
        }

        // In checkout the address goes only onto the cart, and no client address record is created
        // or updated.
        if (isFromCheckout) {
            (view as LoadingDialogInterface).showLoadingDialog()
            CartAddressManager.getInstance().addAddress(address, object : ServiceObserver<Any?>(Cart::class.java) {
                override fun onSuccess(result: Any?) {
                    result as Cart

                    ExternalApis.sendAddAddress(listOf(address))

                    view.dismissLoadingDialog()
                    view.onSaveSuccess()
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }
            })
            return
        }

        (view as LoadingDialogInterface).showLoadingDialog()

        // The same callback serves both update and registration. On success the loading dialog
        // stays open until the cart relink finishes.
        val callback = object : ClientAddressReturn {
            override fun returnSuccess(result: ClientAddress) {
                ExternalApis.sendAddAddress(listOf(result))
                onUpdateClientAddress(ClientUtils.get()?.getToken())
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        }

        // A token copied from the edited address means the record already exists. Otherwise the
        // current session token is attached and a new record is registered.
        if (!address.clientToken.isNullOrEmpty()) {
            ClientService.getInstance().updateAddress(address, callback)
        } else {
            address.clientToken = ClientUtils.get()?.getToken()
            ClientService.getInstance().registerNewAddress(address, callback)
        }

    }

    override fun removeAddress() {
        // Nothing happens when `init` received no address.
        address?.let {
            (view as LoadingDialogInterface).showLoadingDialog()
            ClientService.getInstance().removeAddress(it, object : ServiceObserver<Any?>(String::class.java) {
                override fun onSuccess(result: Any?) {
                    result as String
                    clientInformeActionsExternalApis.sendInformeOldAddressAndNewAddress()
                    ClientUtils.get()?.setToken(ClientUtils.get()?.getToken().toString())
                    // The client is linked to the cart again in the background; the view only
                    // hears about the removal.
                    ClientUtils.get()?.getToken()?.let { clientToken ->
                        CartClientManager.getInstance().addClient(AddClient().apply { this.token = clientToken }, null)
                    }

                    view.dismissLoadingDialog()
                    view.onRemoveSuccess()
                }


                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }
            })
        }
    }

    /**
     * This links the client token to the cart again after a successful save. A null token only
     * closes the dialog, with no success or error signal.
     */
    private fun onUpdateClientAddress(token: String?) {
        if (token != null) {

            CartClientManager.getInstance().addClient(AddClient().apply {
                this.token = token
            }, object : ServiceObserver<Any?>(Cart::class.java) {
                override fun onSuccess(result: Any?) {
                    result as Cart

                    clientInformeActionsExternalApis.sendInformeOldAddressAndNewAddress()

                    view.dismissLoadingDialog()
                    view.onSaveSuccess()
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                    // The address itself was already saved, so the view still continues even when
                    // the cart link fails.
                    view.onSaveSuccess()
                }
            })

        } else {
            view.dismissLoadingDialog()
        }
    }

    /**
     * The `stateCombo` JSON is parsed into region key → state name. The result is null when that
     * configuration is missing.
     */
    private val states: Map<String, String>? by lazy {
        StoreConfig.getJson(ConfigurationEnum.stateCombo)?.run {
            val type = object : TypeToken<Map<String, String>>() {}.type

            Gson().fromJson(this, type)
        }
    }

    private var address: ClientAddress? = null
    private val context: Context
        get() = MibevelApplication.getInstance() as Context
    private var oldAvailableClientAddress: List<ClientAddress>? = null
    /**
     * When true, `autoCompletePostalCode` returns at once. The flag covers both programmatic
     * filling and a lookup already in progress.
     */
    private var preventLoadPostalCode = false
    /**
     * Set by `init`, this flag picks the cart path or the client-service path in `saveAddress` and
     * enables the white-label check.
     */
    private var isFromCheckout = false
    private val clientInformeActionsExternalApis: ClientInformeActionsExternalApis by lazy { ClientInformeActionsExternalApis.getInstance() }
    private val managerSwl: SellerWhiteLabelManager = SellerWhiteLabelManager.getInstance()
}
