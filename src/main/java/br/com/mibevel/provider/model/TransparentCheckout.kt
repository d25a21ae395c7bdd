/*
 * Maps a checkout entry from JSON whose integer type is one of the codes in Type; type defaults to
 * 0, which equals Type.ERROR.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class TransparentCheckout(
        @SerializedName("Id")
        var id: String? = null,
        @SerializedName("Type")
        var type: Int = 0,
        @SerializedName("Url")
        var url: String? = null,
    @SerializedName("SellerMerchantName")
        var sellerMerchantName: String? = null
) {
    /**
     * Integer codes for type, numbered 0 to 6 with no gaps.
     */
    object Type {
        const val ERROR = 0
        const val MERCADO_PAGO = 1
        const val SAFETY_PAY = 2
        const val PAY_PAL = 3
        const val BANK_REDIRECT = 4
        const val PIX = 5
        const val AME = 6
    }
}
