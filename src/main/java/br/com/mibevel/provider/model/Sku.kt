/*
 * Maps a stock-keeping unit from JSON through Gson keys. Sellers and images sit in private
 * nullable fields and are exposed through non-null properties that substitute an empty list, while
 * availability reads the raw seller list.
 */
package br.com.mibevel.provider.model

import com.google.gson.annotations.SerializedName

import java.util.HashMap

class Sku {

    @SerializedName("Id")
    var id: String? = null
    @SerializedName("Name")
    var name: String? = null
    @SerializedName("SkuName")
    var skuName: String? = null
    @SerializedName("EAN")
    var ean: String? = null
    @SerializedName("Order")
    var order: Int = 0
    @SerializedName("ComplementName")
    var complementName: String? = null
    @SerializedName("Measurement")
    var measurement: String? = null
    @SerializedName("MeasurementUnit")
    var measurementUnit: String? = null
    @SerializedName("MeasurementPrice")
    var measurementPrice: Float = 0.toFloat()
    /**
     * Stays null when the JSON has no Sellers key or sets it to null; read it through sellers.
     */
    @SerializedName("Sellers")
    private var iSellers: List<Seller>? = null
    @SerializedName("Images")
    private var iImages: List<Image>? = null
    @SerializedName("Selected")
    var selected: Boolean = false
    @SerializedName("Variations")
    var variations: HashMap<String, List<String>>? = null
    @SerializedName("ReferenceId")
    var referenceId: List<ReferenceId>? = null
    /**
     * Defaults to 1 when the JSON omits the key, since Sku has a no-argument constructor Gson can
     * run.
     */
    @SerializedName("UnitMultiplier")
    var unitMultiplier: Float = 1.toFloat()

    var sellers: List<Seller>
        get() = iSellers ?: emptyList()
        set(sellers) {
            this.iSellers = sellers
        }

    var images: List<Image>
        get() = iImages ?: emptyList()
        set(images) {
            this.iImages = images
        }

    /**
     * True only if some seller has a positive Quantity; an empty or null list yields false.
     * Example: quantities 0 and 3 give true.
     */
    val isAvailable: Boolean
        get() = iSellers?.any { it.Quantity > 0 } ?: false

    /**
     * Prints sellers and images through their getters, so a null list shows as [].
     */
    override fun toString(): String {
        return "Sku{" +
            "Id='" + id + '\''.toString() +
            ", Name='" + name + '\''.toString() +
            ", SkuName='" + skuName + '\''.toString() +
            ", ComplementName=" + complementName +
            ", Sellers=" + sellers +
            ", Images=" + images +
            ", Selected=" + selected +
            ", Variations=" + variations +
            ", ReferenceId=" + referenceId +
            ", Order=" + order +
            '}'.toString()
    }
}
