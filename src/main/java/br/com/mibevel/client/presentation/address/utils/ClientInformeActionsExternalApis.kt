package br.com.mibevel.client.presentation.address.utils

import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.base.ClientUtils

import com.google.gson.Gson

/**
 * Keeps the client's address list from before a change, and after the change tells the external
 * apis whether the list changed (an address added or removed) or an address was edited.
 */
class ClientInformeActionsExternalApis {

    private var oldAddresses: List<ClientAddress>? = null

    fun setCurrentAvailableClientAddress(addresses: List<ClientAddress>?) {
        oldAddresses = addresses
    }

    fun recoverCurrentAddress() {
        loadAddresses { oldAddresses = it }
    }

    fun sendInformeOldAddressAndNewAddress() {
        loadAddresses { newAddresses ->
            val old = oldAddresses
            oldAddresses = newAddresses
            // Without the list from before there is nothing to compare.
            if (old == null) return@loadAddresses

            if (old.size != newAddresses.size) {
                ExternalApis.sendChangeAddress()
            } else if (Gson().toJson(old) != Gson().toJson(newAddresses)) {
                ExternalApis.sendEditAddress()
            }
        }
    }

    // Reports only success: a failed load leaves the kept list as it is.
    private fun loadAddresses(onLoad: (List<ClientAddress>) -> Unit) {
        val client = ClientUtils.get() ?: return
        ClientService.getInstance().getAddresses(client, object : ClientCallback.AddressesReturn {
            override fun returnSuccess(result: List<ClientAddress>) {
                onLoad(result)
            }

            override fun returnError(error: MibevelError) = Unit
        })
    }

    companion object {
        private val instance = ClientInformeActionsExternalApis()

        fun getInstance(): ClientInformeActionsExternalApis = instance
    }
}
