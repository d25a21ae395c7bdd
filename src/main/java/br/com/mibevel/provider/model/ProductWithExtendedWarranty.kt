/*
 * Product subtype adding the ExtendedWarranty value that Gson reads from JSON.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

class ProductWithExtendedWarranty : Product ()
{
    @SerializedName ("ExtendedWarranty")
    val extendedWarranty: ExtendedWarrantyValue? = null
}
