/*
 * Groups four callback interfaces, each pairing returnError with a returnSuccess typed to one
 * result: a string, device info, a postal code range response or a message.
 */
package br.com.mibevel.environmentpresenter

import br.com.mibevel.provider.model.DeviceInfo
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PostalCodeRangeResponse
import br.com.mibevel.provider.model.ReturnMessage

/**
 * Holds no state and serves only as a namespace, referenced as EnvironmentCallback.StringReturn
 * and so on.
 */
class EnvironmentCallback {
    interface StringReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: String)
    }

    interface DeviceInfoReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: DeviceInfo)
    }

    interface PostalCodeRangeReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: PostalCodeRangeResponse)
    }

    interface MessageReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ReturnMessage)
    }
}
