/*
 * Performs GET requests with OkHttp, reports download progress, and delivers the outcome on the
 * main thread. Each call builds its own client, whose interceptor replaces the response body with
 * ProgressResponseBody. The client stays in the shared clients list until the call completes, and
 * get returns the request tag so that cancel can find the call in any registered client. Failures
 * become MibevelError: -2 for a network failure, the HTTP status for an unsuccessful response, and
 * -3 for a missing body.
 */
package br.com.mibevel.service

import android.os.Handler

import br.com.mibevel.provider.model.MibevelError

import java.io.IOException
import java.util.UUID

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

object ServiceWithProgress {
    /**
     * Every access is synchronized. The list holds the clients of calls still in flight so that
     * cancel can reach their dispatchers.
     */
    private val clients by lazy { ArrayList<OkHttpClient>() }

    @JvmStatic
    fun get(url: String, header: Map<String, String>?, callback: ServiceCallback, progress: ServiceProgressCallback, tag: String? = null): String {

        val client = OkHttpClient.Builder()
                .addInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        // Every response passes through here, so onResponse always sees the
                        // progress-reporting wrapper as its body.
                        val originalResponse = chain.proceed(chain.request())
                        return originalResponse.newBuilder()
                                .body(ProgressResponseBody(originalResponse.body()!!, progress))
                                .build()
                    }
                })
                .build()

        val headersBuilder = Headers.Builder()
        header?.forEach { pair -> headersBuilder.add(pair.key, pair.value) }
        // The client is registered before enqueue, so a cancel issued right after get returns
        // still finds it.
        synchronized(clients) { clients.add(client) }

        val okTag = tag ?: UUID.randomUUID().toString()
        val request = Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
                .tag(okTag)
                .build()
        // Outcome callbacks are posted to the main looper, because OkHttp runs onFailure and
        // onResponse on a worker thread.
        val handler = Handler(MibevelApplication.getInstance().mainLooper)

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                synchronized(clients) { clients.remove(client) }
                val error = MibevelError()
                error.setCode(-2)
                handler.post { callback.returnError(error) }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                synchronized(clients) { clients.remove(client) }
                if (!response.isSuccessful) {
                    response.close()
                    val error = MibevelError()
                    error.setHttpCode(response.code())
                    handler.post { callback.returnError(error) }
                    return
                }
                // string() drains the wrapped body, so progress callbacks fire on this worker
                // thread during the read, before the result is posted.
                val result = response.body()?.string()
                if (result == null) {
                    val error = MibevelError()
                    error.setCode(-3)
                    handler.post { callback.returnError(error) }
                } else {
                    handler.post { callback.returnSuccess(result) }
                }
            }
        })

        return okTag
    }

    /* Cancels the queued and running calls with the given tag */
    @JvmStatic
    fun cancel(tag: String) {
        // A call matches only when its tag is a String equal to the argument. Cancelled calls end
        // in onFailure, so their callers receive code -2.
        synchronized(clients) {
            clients.forEach { client ->
                client.dispatcher().queuedCalls().forEach { call -> if (call.request().tag() is String && call.request().tag() == tag) call.cancel() }
                client.dispatcher().runningCalls().forEach { call -> if (call.request().tag() is String && call.request().tag() == tag) call.cancel() }
            }
        }
    }

    internal class ProgressResponseBody(val body: ResponseBody, val callback: ServiceProgressCallback) : ResponseBody() {
        // Wraps the original source to report the download progress on every read
        private val bufferedSource: BufferedSource? by lazy {
            Okio.buffer(object : ForwardingSource(body.source()) {
                // The count accumulates across reads, and the -1 returned at end of stream adds
                // nothing because of max(0, ...).
                private var totalReaded = 0L

                @Throws(IOException::class)
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    totalReaded += Math.max(0L, bytesRead)
                    // The progress value is a fraction of contentLength, so 512 bytes read of 2048
                    // reports 0.25.
                    callback.onProgress(totalReaded.toFloat() / body.contentLength())
                    return bytesRead
                }
            })
        }

        override fun contentLength(): Long {
            return body.contentLength()
        }

        override fun contentType(): MediaType? {
            return body.contentType()
        }

        override fun source(): BufferedSource {
            // The lazy source is built once, so repeated source() calls share the same byte
            // counter.
            return bufferedSource!!
        }
    }
}
