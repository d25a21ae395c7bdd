/*
 * Adds the frequency chosen for a cart item to the product subscription model; options go straight
 * to the parent constructor.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

open class DTOCartItemSubscription(
        @SerializedName("SelectedFrequency") var selected: DTOProductSubscription.Item? = null,
        options: List<DTOProductSubscription.Item>? = null
) : DTOProductSubscription(options)
