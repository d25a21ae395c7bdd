/*
 * Gson model of one photo in an album, carrying its event id, title, full and thumbnail URLs and
 * sort order.
 */
package br.com.mibevel.album.model

import br.com.mibevel.provider.model.Html

import com.google.gson.annotations.SerializedName

class AlbumPhoto(
        @SerializedName("Id") var id: Int = 0,
        @SerializedName("EventId") var eventId: Int = 0,
        @SerializedName("Title") var title: String? = null,
        @SerializedName("Description") var description: String? = null,
        @SerializedName("Url") var url: String? = null,
        @SerializedName("Ordenation") var order: Int = 0,
        @SerializedName("UrlThumbnail") var thumbnail: String? = null,
        @SerializedName("Html") private var dom: String? = null
) {
    /**
     * Built fresh from the private Html string on each read, and null when that string is absent.
     */
    var html: Html? = null
        get() = dom?.let { Html(it) }
}
