package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of /cart/webview (CartService.getWebview).
 */
class Webview {

    /**
     * Checkout page that WebviewActivity opens.
     */
    @SerializedName("Url")
    var url: String? = null
}
