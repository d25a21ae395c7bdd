/*
 * Groups available payment methods under one PaymentType code for Gson.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaymentMethodList
{

    @Expose
    @SerializedName ("PaymentType")
    var PaymentType: Int?  = null

    // Without @Expose, Gson set to require that annotation ignores this field.
    @SerializedName ("PaymentOrder")
    var PaymentOrder: Int? = null

    @Expose
    @SerializedName ("AvailablePaymentList")
    var AvailablePaymentList: ArrayList<PaymentMethod>? = null

}
