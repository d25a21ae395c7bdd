/*
 * Nests one callback interface per client request, each pairing a failure method that takes
 * MibevelError with a success method typed to that request's result.
 */
package br.com.mibevel.clientpresenter

import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.ClientToken
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order

/**
 * Holds the result callbacks for client requests. Each interface is one request's outcome: the
 * typed result on success, or a MibevelError on failure.
 */
class ClientCallback {
    interface ClientReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ClientData)
    }

    /**
     * Requests that return several records, here addresses and below orders, deliver them as one
     * List in a single success call.
     */
    interface AddressesReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<ClientAddress>)
    }

    interface OrdersReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<Order>)
    }

    interface OrderReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: Order)
    }

    interface ClientTokenReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ClientToken)
    }

    interface ClientAddressReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ClientAddress)
    }

    /**
     * Shaped like StringReturn but a separate type, so an implementation of one cannot be passed
     * where the other is expected.
     */
    interface RegisterClientSalesChannelReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: String)
    }

    interface StringReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: String)
    }

}
