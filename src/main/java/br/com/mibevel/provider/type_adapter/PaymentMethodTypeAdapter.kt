/*
 * Deserializes PaymentMethod through a fresh default Gson, then reassigns brand to itself before
 * returning.
 */
package br.com.mibevel.provider.type_adapter

import br.com.mibevel.provider.model.PaymentMethod

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class PaymentMethodTypeAdapter : JsonDeserializer<PaymentMethod> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PaymentMethod {
        // Using a new Gson instead of context keeps this adapter, if registered for PaymentMethod,
        // from being re-entered.
        val method: PaymentMethod = Gson().fromJson(json, PaymentMethod::class.java)

        method.brand = method.brand

        return method
    }
}
