/*
 * Gson model of one album whose serialized names map server keys to fields. Absent keys keep the
 * defaults, and Images and Html are private, exposed through null-handling getters.
 */
package br.com.mibevel.album.model

import br.com.mibevel.provider.model.Html

import com.google.gson.annotations.SerializedName

class AlbumItem(
        @SerializedName("Id") var id: Int = 0,
        @SerializedName("Name") var name: String? = null,
        @SerializedName("Date") var date: String? = null,
        @SerializedName("CoverImage") var cover: String? = null,
        @SerializedName("Enable") var enabled: Boolean = false,
        @SerializedName("TotalImages") var total: Int = 0,
        @SerializedName("Ordenation") var order: Int = 0,
        @SerializedName("Images") private var _images: List<AlbumPhoto>? = null,
        @SerializedName("Html") private var dom: String? = null
) {
    /**
     * A new Html is built from the raw string on each read; it is null when the server sent no
     * Html.
     */
    var html: Html? = null
        get() = dom?.let { Html(it) }

    /**
     * Never null: a missing Images key reads as an empty list, and assigning replaces the stored
     * list.
     */
    var images: List<AlbumPhoto>
        get() = _images ?: listOf()
        set(value) {
            _images = value
        }
}
