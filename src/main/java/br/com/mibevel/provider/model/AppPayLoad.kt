/*
 * Gson-mapped payload with a code, a Base64 QR image, an expiry date and payment and transaction
 * ids, all nullable; expiresAt defaults to a fixed placeholder date, not null.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

import java.util.Date

data class AppPayLoad(
    @SerializedName("Code")
    val code: String? = null,
    @SerializedName("QRCodeBase64Image")
    val qRCodeBase64Image: String? = null,
    @SerializedName("ExpiresAt")
    val expiresAt: Date? = Date("01/01/1900"),
    @SerializedName("PaymentId")
    val paymentId: String? = null,
    @SerializedName("TransactionId")
    val transactionId: String? = null
)
