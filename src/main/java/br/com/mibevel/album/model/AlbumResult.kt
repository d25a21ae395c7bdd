/*
 * Gson model of one page of album list results with its paging counters.
 */
package br.com.mibevel.album.model

import com.google.gson.annotations.SerializedName

class AlbumResult(
        @SerializedName("CurrentPage") var currentPage: Int = 0,
        @SerializedName("TotalPages") var totalPages: Int = 0,
        @SerializedName("TotalItems") var totalItems: Int = 0,
        @SerializedName("Result") private var _result: List<AlbumItem>?
) {

    /**
     * Never null: an absent Result key reads as an empty list, so callers can iterate without
     * checks.
     */
    var result: List<AlbumItem>
        get() = _result ?: listOf()
        set(value) {
            _result = value
        }
}
