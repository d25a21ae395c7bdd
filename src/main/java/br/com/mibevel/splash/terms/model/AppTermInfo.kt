package br.com.mibevel.splash.terms.model

import com.google.gson.annotations.SerializedName

/**
 * Data class retrieve json from splash to store config json about accept terms info.
 * @version version of terms
 * @html to show web content html inside a WebView.
 */

data class AppTermInfo(
    @SerializedName("TermVersion")
    var version: String?,
    @SerializedName("HtmlString")
    var html: String?
)
