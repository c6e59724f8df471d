/*
 * Adds an Accept header asking for JSON to every request passing through the OkHttp chain,
 * replacing any existing Accept value.
 */
package com.alsania.android.data

import okhttp3.Interceptor
import okhttp3.Response

internal class AcceptHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder()
                .header("Accept", "application/json")
                .build()
        return chain.proceed(newRequest)
    }
}
