/*
 * Builds the HTTP header map attached to outgoing requests, reading every value from
 * MibevelServiceConfig at call time, and defines extension helpers that run a block only for
 * non-empty text. Device type, device id, session key and app version are always put, with an
 * empty string when a config value is null. Scope, sales channel, delivery info and telesales
 * fields are put only when present and non-empty, using ifNotEmpty to skip blank values.
 */
package br.com.mibevel.servicev2

import br.com.mibevel.service.singleton.MibevelServiceConfig

object HeadersRepository {
    @JvmStatic
    fun getHeader(): HashMap<String, String> {
        // A fresh map is built on every call, so config changes show up in the next request.
        val headers: HashMap<String, String> = HashMap()
        headers.apply {

            put("mibevel-device-type", "2")

            put("mibevel-device-id", MibevelServiceConfig.deviceId ?: "")
            put("SessionKey", MibevelServiceConfig.sessionKey ?: "")

            put("mibevel-app-version", MibevelServiceConfig.versionName ?: "")

            MibevelServiceConfig.scope?.ifNotEmpty {
                put("mibevel-scope", it)
            }
            // The channel header is added only when both salesChannel and its channel are non-null
            // and the channel is non-empty.
            MibevelServiceConfig.salesChannel?.let {
                it.channel?.ifNotEmpty {
                    put("mibevel-saleschannel", it)
                }
            }
            MibevelServiceConfig.deliveryInfo?.ifNotEmpty {
                put("mibevel-delivery-info", it)
            }

            // Each telesales field is checked on its own, so a set email with an empty password
            // sends only the email header.
            MibevelServiceConfig.teleSalesCredentials?.let {
                it.email?.ifNotEmpty {
                    put("mibevel-telesale-email", it)
                }
                it.password?.ifNotEmpty {
                    put("mibevel-telesale-password", it)
                }
                it.utm?.ifNotEmpty {
                    put("mibevel-utm-source", it)
                }
            }
        }
        return headers
    }
}

/**
 * Example: "" skips the block, while "abc" passes "abc" to it.
 */
fun <T : CharSequence> T.ifNotEmpty(positive: (T) -> Unit) {
    if (this.isNotEmpty())  positive(this)
}

fun <T : CharSequence> T.ifNotEmpty(positive: (T) -> Unit,negative : (T) -> Unit) {
    if (this.isNotEmpty())  positive(this)
    else negative(this)
}

/**
 * Both null and "" skip positive, so positive always receives a non-empty value.
 */
fun <T : CharSequence> T?.ifNotNullOrEmpty(positive: (T) -> Unit) {
    if (!this.isNullOrEmpty())  positive(this)
}

fun <T : CharSequence> T?.ifNotNullOrEmpty(positive: (T) -> Unit,negative : (T?) -> Unit) {
    if (!this.isNullOrEmpty())  positive(this)
    else negative(this)
}
