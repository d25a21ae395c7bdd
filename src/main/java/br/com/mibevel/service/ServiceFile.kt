/*
 * Downloads a URL into a local file through the application's Volley request queue and reports
 * either the File or a MibevelError to a Callback. get first makes sure the target file exists,
 * then queues a DownloadRequest under a random tag. A not-modified error response counts as
 * success, so the file already on disk is handed back. The SSL helpers read key and name strings
 * from the application's base context resources.
 */
package br.com.mibevel.service

import android.content.Context
import android.util.Log

import br.com.mibevel.R
import br.com.mibevel.provider.model.MibevelError

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.request.DownloadRequest

import java.io.File
import java.util.UUID

object ServiceFile {

    @JvmStatic
    fun get(url: String, file: File, callback: Callback) {

        // If the file cannot be created, the download stops with code -4 and no request is queued.
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (ignore: Exception) {
                Log.e(this.javaClass.simpleName, "Error while creating file \"" + file.absolutePath + "\"")
                val error = MibevelError()
                error.setCode(-4)
                callback.onError(error)
                return
            }
        }

        val request = object : DownloadRequest(url, file.absolutePath,
                Response.Listener<String> { callback.onSuccess(file) },
                Response.ErrorListener { error ->

                    if (error.networkResponse != null && error.networkResponse.notModified) {
                        callback.onSuccess(file)
                    } else {
                        callback.onError(Service.handleError(error))
                    }

                }) {

            override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
                // The header is added before the parent parses the response, so the cache entry
                // Volley derives from it gets a one-second max-age.
                response?.headers?.put("Cache-Control", "max-age=1")
                return super.parseNetworkResponse(response)
            }

        }

        MibevelApplication.getInstance()
                .addToRequestQueue(request, UUID.randomUUID().toString(), true)

    }

    fun getSSLPublicKey(): String {
        return getContext().getString(R.string.ssl_public_key)
    }

    fun getSSLName(): String {
        return getContext().getString(R.string.ssl_name)
    }

    private fun getContext(): Context {
        return MibevelApplication.getInstance().baseContext
    }

    interface Callback {
        fun onSuccess(file: File)
        fun onError(error: MibevelError)
    }

}
