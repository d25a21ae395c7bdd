/*
 * Loads the signed-in client's addresses, offers them as options, and saves the chosen one as the
 * group's shipping address. init stores the group and must run before onSelectOption or a load
 * result, because both read it. The fetched list is kept in options so the index returned by the
 * view maps back to an address object.
 */
package br.com.mibevel.subscription.presentation.choose.address

import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.base.ClientUtils

class SubscriptionChooseAddressPresenter(private val view: SubscriptionChooseAddressContract.View) :
    SubscriptionChooseAddressContract.Presenter {

    private lateinit var subscription: DTOSubscriptionGroup
    private var options: List<ClientAddress> = emptyList()

    override fun init(subscription: DTOSubscriptionGroup) {
        this.subscription = subscription
        load()
    }

    override fun reload() {
        load(true)
    }

    override fun onSelectOption(position: Int) {
        // position is the radio id set by the view, which equals the index in the most recently
        // fetched list.
        val address = options[position]
        view.showLoadingDialog()
        SubscriptionManager.getInstance().updateSubscriptionAddress(
            subscription.id!!,
            address,
            object : ServiceObserver<DTOSubscriptionGroup?>(DTOSubscriptionGroup::class.java){
                override fun onSuccess(result: DTOSubscriptionGroup?) {
                    view.dismissLoadingDialog()
                    // The returned group is asserted non-null and handed to the view, which
                    // finishes with it as its result.
                    view.onSelectComplete(result!!)
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()
                    view.showError(error)
                }

            }
        )
    }

    private fun load(forceLast: Boolean = false) {
        val clientData = ClientUtils.get()
        // Without client data there is nothing to fetch, so the screen closes.
        if (clientData == null) {
            view.close()
            return
        }

        view.showLoadingDialog()
        ClientService.getInstance().getAddresses(clientData, object: ClientCallback.AddressesReturn{
            override fun returnSuccess(result: List<ClientAddress>) {
                view.dismissLoadingDialog()
                options = result
                view.setOptionsList(
                    result.map { it.stringAddress ?: "" },
                    if (!forceLast) result.indexOfFirst { it.addressId == subscription.shipping?.addressId }
                    else result.size - 1
                )
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
                // A failed fetch shows the error and then closes the screen.
                view.close()
            }

        })

    }
}
