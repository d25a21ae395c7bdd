/*
 * Gson wrapper holding the "Banks" array as a nullable BanksItem list.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

data class BanksInfo(
    @SerializedName("Banks")
    val banks: List<BanksItem>? = null
)
