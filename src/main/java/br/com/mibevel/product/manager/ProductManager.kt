/*
 * Posts a gift lookup to the configured service and flattens the reply into displayable gift
 * entries. getGifts serializes the DTO with Gson and posts it to the sku/gifts endpoint. On
 * success it parses the body as a list of Gift and emits one ProductGift per available item.
 * Service errors are passed straight to the observer.
 */
package br.com.mibevel.product.manager

import br.com.mibevel.product.model.DTOGetGifts
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.provider.model.Gift
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ProductManager {
    private val apiUrl: String
        get() = MibevelServiceConfig.url!!

    fun getGifts(dtoGetGifts: DTOGetGifts, callback: ServiceObserver<List<ProductGift>>){
        Service
            .post("$apiUrl/sku/gifts", Gson().toJson(dtoGetGifts), object : ServiceCallback{
                override fun returnSuccess(stringReturn: String) {
                    // A TypeToken carries the generic List<Gift> type that a plain class literal
                    // would lose to erasure.
                    val t = object : TypeToken<List<Gift>>() {}.type
                    val list = Gson().fromJson<List<Gift>>(stringReturn, t)
                    val products = ArrayList<ProductGift>()

                    // Two gifts with 2 and 3 available items yield 5 entries, in response order.
                    for (product in list) {
                        for (sku in product.availableItems) {
                            products.add(ProductGift(sku.name, sku.image.ImageUrl))
                        }
                    }
                    callback.onSuccess(products)
                }

                override fun returnError(error: MibevelError) {
                    callback.onError(error)
                }
            })


    }
}
