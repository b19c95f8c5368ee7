/*
 * Builds one shared Retrofit ApiInterface on an OkHttp client with fixed connection specs and a
 * pass-through interceptor. Set baseUrl before the first read of apiInterface. The lazy block
 * reads it only once, so later changes have no effect on the built client.
 */
package com.fenrivel.base.requests.api

import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.TlsVersion
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitClient {
    /**
     * Limits the modern spec to TLS 1.2 but allows every cipher suite the platform enables.
     */
    private val modernTlsSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
        .tlsVersions(TlsVersion.TLS_1_2)
        .allEnabledCipherSuites()
        .build()

    /**
     * OkHttp tries these in order: TLS 1.2 first, then COMPATIBLE_TLS as a fallback if the
     * handshake fails. CLEARTEXT is what lets plain http base URLs connect at all.
     */
    private val connectionSpecs: List<ConnectionSpec> = listOf(modernTlsSpec, ConnectionSpec.CLEARTEXT, ConnectionSpec.COMPATIBLE_TLS)

    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectionSpecs(connectionSpecs)
        .addInterceptor(::forwardRequest)
        .build()

    var baseUrl: String = ""

    /**
     * Retrofit takes the first converter that accepts a type, so String and primitive bodies go to
     * scalars and other types go to Gson.
     */
    val apiInterface: ApiInterface by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()
            .create(ApiInterface::class.java)
    }

    /**
     * Rebuilds each request with its own method and body and proceeds, so the request sent carries
     * the same URL, headers, method and body as the one received.
     */
    private fun forwardRequest(chain: Interceptor.Chain): Response {
        chain.request().let {
            return chain.proceed(
                it.newBuilder()
                    .method(it.method, it.body)
                    .build()
            )
        }
    }
}
