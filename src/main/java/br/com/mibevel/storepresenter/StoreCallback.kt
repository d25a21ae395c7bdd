/*
 * Holds the callback for a store list request: an error or the StoreLocation list.
 */
package br.com.mibevel.storepresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.StoreLocation

class StoreCallback {
    interface StoresReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<StoreLocation>)
    }
}
