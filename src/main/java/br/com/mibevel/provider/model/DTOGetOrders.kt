package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

/**
 * Classe para parâmetros de listar os pedidos do usuário
 */

open class DTOGetOrders(
                        @SerializedName("ClientToken") var clientToken: String,
                        @SerializedName("Page") var page: Int)
