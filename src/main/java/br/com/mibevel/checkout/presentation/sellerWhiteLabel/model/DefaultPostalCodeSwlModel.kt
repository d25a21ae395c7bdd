/*
 * Carries default store postal code and seller settings, filled by Gson from JSON keys.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON can leave its value null.
 */
data class DefaultPostalCodeSwlModel(
    @SerializedName("EntityName") var entityName: String?,
    @SerializedName("DefaultStorePostalcode") var defaultStorePostalCode: String?,
    @SerializedName("CanBuyWithoutZip") var canBuyWithoutZip: Boolean?,
    @SerializedName("DefaultSellerWhiteLabelId") var defaultSellerWhiteLabelId: String?,
    @SerializedName("DefaultSellerWhiteLabelName") var defaultSellerWhiteLabelName: String?
)
