/*
 * Extends Volley's StringRequest so the caller also sees the raw response headers:
 * parseNetworkResponse first passes them to the optional HeaderListener, then leaves decoding the
 * body to the parent class.
 */
package br.com.mibevel.service

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * A StringRequest that also hands the response headers to a listener.
 */
open class StringRequestWithHeader(
        method: Int,
        url: String,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener,
        private val headerListener: HeaderListener?
) : StringRequest(method, url, listener, errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        // Headers reach the listener before the body is decoded, and the listener gets null when
        // the response itself is null.
        headerListener?.responseHeaders(response?.headers)
        return super.parseNetworkResponse(response)
    }

    interface HeaderListener {
        fun responseHeaders(respHeaders: MutableMap<String, String>?)
    }
}
