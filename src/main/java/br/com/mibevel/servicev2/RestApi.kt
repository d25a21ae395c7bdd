/*
 * Creates one Retrofit instance the first time RestApi is accessed. It sits on an OkHttp client
 * with 15-second read and connect timeouts and an interceptor that stamps each request with
 * HeadersRepository headers. Responses are parsed by a lenient Moshi converter. The base URL is
 * read once here, so MibevelServiceConfig.url must be set before first access.
 */
package br.com.mibevel.servicev2

import br.com.mibevel.service.singleton.MibevelServiceConfig

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object RestApi {
    val retrofit : Retrofit

    init {

        val httpClient = OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val original = chain.request()
                        // Request customization: add request headers
                        val requestBuilder = original.newBuilder()

                        // Headers are fetched per request, so a new session key applies without
                        // rebuilding the client.
                        val headers = HeadersRepository.getHeader()
                        for ((key,value) in headers) {
                            // header() replaces any existing value for that name instead of adding
                            // a duplicate.
                            requestBuilder.header(key,value)
                        }
                        return chain.proceed(requestBuilder.build())
                    }
                })
                .build()
        retrofit = Retrofit.Builder()
                .baseUrl(MibevelServiceConfig.url)
                .addConverterFactory(MoshiConverterFactory.create().asLenient())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(httpClient)
                .build()
    }
}
