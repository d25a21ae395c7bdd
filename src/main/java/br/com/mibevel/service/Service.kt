/*
 * Sends the app's HTTP calls through a shared Volley request queue and turns each outcome into
 * either a ServiceCallback success string or a MibevelError. The post, patch, get, put and delete
 * helpers all go through request. It encodes the body as UTF-8 JSON, attaches headers built by
 * getHeader from MibevelServiceConfig, and picks a timeout policy with no retries. While
 * checkSSLPinning is false, request first connects to MibevelServiceConfig.url on a background
 * thread and only enqueues once a server certificate matches; after that it enqueues directly.
 * uploadImage sends a multipart file with progress reports, and handleError maps Volley failures
 * to a single error shape.
 */
package br.com.mibevel.service

import android.util.Log
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.request.SimpleMultiPartRequest
import com.google.gson.Gson
import java.io.UnsupportedEncodingException
import java.net.URL
import java.security.Principal
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object Service {
    private val TAG = Service::class.java.simpleName

    /**
     * Passed as the queue tag only by request; uploadImage enqueues without it.
     */
    private const val requestTag = "json_obj_req"
    private const val uploadImageUrl: String = "https://upload.shopapp.example/image"
    /**
     * Shared by every call for the life of the process. It starts false, and only the certificate
     * check in request sets it to true; nothing here sets it back.
     */
    private var checkSSLPinning: Boolean = false

    @JvmStatic
    fun getHeader(): HashMap<String, String> {
        val headers = hashMapOf<String, String>()
        headers["mibevel-device-type"] = "2"
        headers["mibevel-device-id"] = MibevelServiceConfig.deviceId
        // A null session key is still sent, as an empty header value, instead of being left out.
        headers["SessionKey"] = MibevelServiceConfig.sessionKey ?: ""
        headers["mibevel-app-version"] = MibevelServiceConfig.versionName

        // Each optional header below is added only when its value is non-null and non-empty;
        // otherwise the header is left out entirely.
        if (MibevelServiceConfig.scope.isNullOrEmpty().not()) {
            headers["mibevel-scope"] = MibevelServiceConfig.scope!!
        }
        if (MibevelServiceConfig.salesChannel != null) {
            if (MibevelServiceConfig.salesChannel?.getChannel().isNullOrEmpty().not()) {
                headers["mibevel-saleschannel"] = MibevelServiceConfig.salesChannel?.getChannel()!!
            }
        }
        if (MibevelServiceConfig.whiteLabelId.isNullOrEmpty().not()) {
            headers["mibevel-whitelabel-id"] = MibevelServiceConfig.whiteLabelId!!
        }
        if (MibevelServiceConfig.whiteLabelSelectedPostalCode.isNullOrEmpty().not()) {
            headers["mibevel-selected-postalcode"] = MibevelServiceConfig.whiteLabelSelectedPostalCode!!
        }
        if (MibevelServiceConfig.deliveryInfo.isNullOrEmpty().not()) {
            headers["mibevel-delivery-info"] = MibevelServiceConfig.deliveryInfo!!
        }
        if (MibevelServiceConfig.teleSalesCredentials != null) {
            // Each telesales field is checked on its own; the `== true` comparison treats a null
            // result as absent, so one missing field does not drop the others.
            if (MibevelServiceConfig.teleSalesCredentials?.getEmail()?.isNullOrEmpty()?.not() == true) {
                headers["mibevel-telesale-email"] = MibevelServiceConfig.teleSalesCredentials?.getEmail()!!
            }
            if (MibevelServiceConfig.teleSalesCredentials?.getPassword()?.isNullOrEmpty()?.not() == true) {
                headers["mibevel-telesale-password"] = MibevelServiceConfig.teleSalesCredentials?.getPassword()!!
            }
            if (MibevelServiceConfig.teleSalesCredentials?.getUtm()?.isNullOrEmpty()?.not() == true) {
                headers["mibevel-utm-source"] = MibevelServiceConfig.teleSalesCredentials?.getUtm()!!
            }
        }

        // The client token is sent only when the store flag is on and the token itself is
        // non-empty.
        if (StoreConfig.getBoolean(ConfigurationEnum.addClientTokenInHeader)) {
            if (MibevelServiceConfig.clientToken.isNullOrEmpty().not()) {
                headers["mibevel-client-token"] = MibevelServiceConfig.clientToken!!
            }
        }

        return headers
    }

    @Deprecated(message = "Service is Singleton", replaceWith = ReplaceWith("Service"))
    @JvmStatic
    fun getInstance(): Service {
        // Service is a Kotlin object, so this returns the one shared instance.
        return Service
    }

    @JvmStatic
    fun uploadImage(filePath: String, serviceCallback: ServiceCallback, serviceProgressCallback: ServiceProgressCallback) {
        // Uses the fixed uploadImageUrl endpoint.
        uploadImage(uploadImageUrl, filePath, serviceCallback, serviceProgressCallback)
    }

    @JvmStatic
    fun uploadImage(url: String, filePath: String, serviceCallback: ServiceCallback, serviceProgressCallback: ServiceProgressCallback) {
        val request = object : SimpleMultiPartRequest(
                url,
                Response.Listener<String> { s ->
                    val message = s.replace("\"".toRegex(), "")
                    // The reply arrives with all double quotes stripped, so a body of "img/42.png"
                    // in quotes reaches returnSuccess as img/42.png.
                    serviceCallback.returnSuccess(message)
                },
                Response.ErrorListener { error ->
                    val mibevelError = handleError(error)
                    serviceCallback.returnError(mibevelError)
                }) {

            override fun onProgress(transferredBytes: Long, totalSize: Long) {
                super.onProgress(transferredBytes, totalSize)
                // Integer percentage of bytes sent; for example, 512 of 2048 bytes gives 512 * 100
                // / 2048 = 25.
                val percent: Long = transferredBytes * 100 / totalSize
                serviceProgressCallback.onProgress(percent)
            }

            override fun getHeaders(): Map<String, String> {
                // Headers are built when Volley asks for them, not when uploadImage is called.
                return getHeader()
            }
        }

        // The file is sent under the multipart field name "image".
        request.addFile("image", filePath)
        // Config timeout, zero retries and a backoff multiplier of 1.0, so a failed upload is not
        // resent.
        request.retryPolicy = DefaultRetryPolicy(
                MibevelServiceConfig.requestTimeoutMilliseconds,
                0,
                1.0f
        )

        // Enqueued straight away without a tag.
        MibevelApplication.getInstance().addToRequestQueue(request)
    }

    @JvmStatic
    @JvmOverloads
    fun <T> post(url: String, body: T? = null, callback: ServiceCallback, header: Map<String, String> = getHeader(),
                 headerCallback: ServiceCallback.HeaderCallback? = null) {
        val stringBody: String
        // A String body is used unchanged, because Gson would wrap it in quotes (abc would become
        // "abc" with quotes). Any other value is serialized by Gson, and a null body becomes the
        // text null.
        if (body is String) {
            stringBody = body
        } else {
            stringBody = Gson().toJson(body)
        }

        request(Request.Method.POST, url, header, stringBody, callback, headerCallback)
    }

    @JvmStatic
    @JvmOverloads
    fun patch(url: String, stringBody: String? = null, callback: ServiceCallback, header: Map<String, String> = getHeader(), headerCallback: ServiceCallback.HeaderCallback? = null) {
        // A null stringBody makes getBody return null, so no body bytes are sent.
        request(Request.Method.PATCH, url, header, stringBody, callback, headerCallback)
    }

    @JvmStatic
    @JvmOverloads
    fun get(url: String, callback: ServiceCallback, header: Map<String, String> = getHeader(), headerCallback: ServiceCallback.HeaderCallback? = null) {
        // GET never carries a body.
        request(Request.Method.GET, url, header, null, callback, headerCallback)
    }

    @JvmStatic
    @JvmOverloads
    fun put(url: String, body: String? = null, callback: ServiceCallback) {
        // Always uses fresh default headers and gives no access to response headers.
        request(Request.Method.PUT, url, getHeader(), body, callback, null)
    }

    @JvmStatic
    fun delete(url: String, callback: ServiceCallback) {
        request(Request.Method.DELETE, url, getHeader(), null, callback, null)
    }

    private fun request(method: Int, url: String, header: Map<String, String>, body: String?, callback: ServiceCallback, headerCallback: ServiceCallback.HeaderCallback?) {

        val stringRequest: StringRequestWithHeader = object : StringRequestWithHeader(
                method, url,
                Response.Listener<String> { response ->
                    callback.returnSuccess(response)

                },
                Response.ErrorListener { error ->
                    val mibevelError = handleError(error)
                    callback.returnError(mibevelError)
                },
                object : StringRequestWithHeader.HeaderListener {
                    // Response headers reach the caller only when both the header callback and the
                    // header map are non-null.
                    override fun responseHeaders(respHeaders: MutableMap<String, String>?) {
                        headerCallback?.let {
                            respHeaders?.let {
                                headerCallback.returnHeader(it)
                            }
                        }
                    }
                }) {

            override fun getBodyContentType(): String? {
                // Every request declares a JSON content type, whatever the method.
                return "application/json"
            }

            override fun getHeaders(): Map<String, String> {
                // Returns the map fixed when the public helper was called; for a default argument,
                // getHeader ran at that call, not at send time.
                return header
            }

            override fun getBody(): ByteArray? {

                // Without a body this returns null; a failed encoding also falls through to null
                // after the stack trace is printed.
                body?.let {
                    try {
                        return it.toByteArray(charset("utf-8"))
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                }
                return null
            }
        }

        // URLs containing cart/placeorder use their own timeout. Both branches allow zero retries,
        // so Volley never resends a request that timed out.
        stringRequest.retryPolicy = if (url.contains("cart/placeorder")) {
            DefaultRetryPolicy(
                    MibevelServiceConfig.requestPlaceOrderTimeoutMilliseconds,
                    0,
                    1.0f
            )
        } else {
            DefaultRetryPolicy(
                    MibevelServiceConfig.requestTimeoutMilliseconds,
                    0,
                    1.0f
            )
        }

        // Once any earlier check has succeeded, requests skip the certificate check and are
        // enqueued at once.
        if (checkSSLPinning) {
            // Adding request to request queue
            MibevelApplication.getInstance().addToRequestQueue(stringRequest, Service.requestTag)
        } else {
            try {
                // Checks the server certificate before the request is queued
                doAsync {
                    // A failed connection must still reach the callback below, or the caller waits forever.
                    try {
                    // The check connects to the configured base URL, not to the URL of the request
                    // being sent.
                    val url = URL(MibevelServiceConfig.url)
                    val urlConnection: HttpsURLConnection = url.openConnection() as HttpsURLConnection
                    urlConnection.connect()
                    Log.i("certificate_check", "certificate shopapp connected")
                    val certs = urlConnection.serverCertificates
                    // For each server certificate, the issuer name must contain getSSLName and the
                    // public key's text must contain getSSLPublicKey. Only then is the flag set
                    // and the request enqueued.
                    certs.forEach { cert ->
                        val x509Cert: X509Certificate = cert as X509Certificate
                        val principal: Principal = x509Cert.issuerDN
                        val principalName: String = principal.name
                        if (principalName.contains(ServiceFile.getSSLName())) {
                            if (x509Cert.publicKey.toString().contains(ServiceFile.getSSLPublicKey())) {
                                checkSSLPinning = true
                                MibevelApplication.getInstance().addToRequestQueue(stringRequest, Service.requestTag)
                            }
                        }
                    }
                    // The connection is closed whether or not a certificate matched.
                    urlConnection.disconnect()
                    Log.i("certificate_check", "certificate shopapp disconnected")
                    } catch (e: Exception) {
                        // Any failure while connecting or reading certificates is logged here. The
                        // flag stays false, so the block below reports the error.
                        Log.e("Error certificate", "Error certificate shopapp", e)
                    }

                    // Runs on the main thread after the background work. If no certificate has set
                    // the flag, the caller gets an error instead of a response.
                    uiThread {
                        if (!checkSSLPinning) {
                            Log.e("Error certificate", "Error certificate shopapp")
                            callback.returnError(MibevelError("An error occurred when certificate check"))
                        } else {
                            Log.i("certificate_check", "certificate shopapp ok")
                        }
                    }
                }
            } catch (e: Exception) {
                // Covers a failure to start the background task itself, and reports it through the
                // same error message.
                Log.e("Error certificate", "Error certificate shopapp")
                callback.returnError(MibevelError("An error occurred when certificate check"))
            }
        }
    }

    private fun methodToString(method: Int): String {
        return if (method == Request.Method.GET) {
            "GET"
        } else if (method == Request.Method.POST) {
            "POST"
        } else if (method == Request.Method.PUT) {
            "PUT"
        } else if (method == Request.Method.DELETE) {
            "DELETE"
        } else if (method == Request.Method.PATCH) {
            "PATCH"
        } else {
            "UNKNOWN #$method"
        }
    }

    fun handleError(error: VolleyError): MibevelError {
        var mibevelError: MibevelError?
        when {
            // Volley's NoConnectionError is a subclass of NetworkError. Both, like timeouts,
            // become code -2 with no message or HTTP status.
            error is NoConnectionError || error is NetworkError -> mibevelError = MibevelError().apply { setCode(-2) }
            error is TimeoutError -> mibevelError = MibevelError().apply { setCode(-2) }
            error.networkResponse != null -> {
                // The server body is decoded as UTF-8 and read as a MibevelError. For example, a
                // 400 reply whose body is MibevelError JSON yields that object with httpCode 400.
                val json = String(error.networkResponse.data, Charsets.UTF_8)
                try {
                    mibevelError = Gson().fromJson(json, MibevelError::class.java)!!
                    mibevelError.setHttpCode(error.networkResponse.statusCode)
                } catch (e: Exception) {
                    mibevelError = MibevelError().apply {
                        setMessage(error.message)
                        setCode(-1)
                        setHttpCode(error.networkResponse.statusCode)
                    }
                }
            }
            else -> mibevelError = MibevelError().apply {
                setMessage(error.message)
                setCode(-1)
            }
        }
        return mibevelError!!
    }

    @JvmStatic
    fun get(url: String, header: Map<String, String>, callback: ServiceCallback, progress: ServiceProgressCallback): String {
        // The header map is passed on exactly as given, with null as the last argument, and
        // ServiceWithProgress.get's result is returned unchanged.
        return ServiceWithProgress.get(url, header, callback, progress, null)
    }
}
