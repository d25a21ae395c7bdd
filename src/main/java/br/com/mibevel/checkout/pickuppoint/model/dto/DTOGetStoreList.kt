/*
 * Request body for the store list; Gson writes cartId under the key CartId.
 */
package br.com.mibevel.checkout.pickuppoint.model.dto

import com.google.gson.annotations.SerializedName

data class DTOGetStoreList(@SerializedName("CartId")
                           var cartId: String?)
