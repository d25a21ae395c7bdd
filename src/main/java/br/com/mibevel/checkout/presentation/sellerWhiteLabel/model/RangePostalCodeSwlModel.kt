/*
 * Gson fills this from a postal code lookup response: address fields, the stores and a nested
 * message whose code gives the outcome.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

data class RangePostalCodeSwlModel(
        @SerializedName("PostalCode") var postalCode: String?,
        @SerializedName("Street") var street: String?,
        @SerializedName("Neighbourhood") var neighbourhood: String?,
        @SerializedName("City") var city: String?,
        @SerializedName("State") var state: String?,
        @SerializedName("StoreList") var storeList: ArrayList<StoreSwlModel>?,
        @SerializedName("ResponseMessage") var responseMessageSwl: ResponseMessageSwlModel?
)
