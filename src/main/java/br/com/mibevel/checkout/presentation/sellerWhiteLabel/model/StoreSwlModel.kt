/*
 * Holds one store record that Gson maps from JSON keys such as "CepStart" and "StoreUf", plus a
 * default-store flag declared outside the constructor, so equals, hashCode, copy and toString
 * ignore it.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

data class StoreSwlModel(
        @SerializedName("CepStart")
        var cepStart: String?,
        @SerializedName("CepEnd")
        var cepEnd: String?,
        @SerializedName("StoreCep")
        var storeCep: String?,
        @SerializedName("StoreCity")
        var storeCity: String?,
        @SerializedName("StoreName")
        var storeName: String?,
        @SerializedName("StoreNeighbourhood")
        var storeNeighbourhood: String?,
        @SerializedName("StoreNumber")
        var storeNumber: String?,
        @SerializedName("StoreSc")
        var storeSc: String?,
        @SerializedName("StoreStreet")
        var storeStreet: String?,
        @SerializedName("StoreUf")
        var storeUf: String?,
        @SerializedName("IdSw")
        var idSw: String?,
        @SerializedName("Id")
        var id: String?,
        @SerializedName("AccountId")
        var accountId: String?,
        @SerializedName("AccountName")
        var accountName: String?) {

    /**
     * Backing value for isDefaultStore; it starts false, so the getter never returns null even
     * though the property type is nullable.
     */
    private var misDefaultStore: Boolean = false

    var isDefaultStore: Boolean?
        get() = misDefaultStore
        set(defaultStore) {
            // A null value leaves the current flag unchanged
            defaultStore?.let {
                misDefaultStore = it
            }
        }
}
