/*
 * Sends ad requests and show and click reports to the ad server through one shared Retrofit
 * service, and turns each reply into a listener call on the main thread. The two ad requests pass
 * their listener to answer; the two reports pass null, so their outcome is dropped.
 */
package com.draravel.sdk.android.api

import android.os.Handler
import android.os.Looper
import com.draravel.sdk.android.api.dto.AdResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The ad server's client. Requests run on OkHttp's threads and answer on the main thread.
 */
class RetrofitClient {

    interface AdRequestListener {
        fun onAdLoadSuccess(ad: AdResponse)
        fun onError(message: String)
    }

    companion object {
        /** The ad server's address, ending in "/"; set it before the first request. */
        var baseUrl = "http://127.0.0.1:8089/"

        /**
         * Built on first use from baseUrl as it is at that moment; later changes to baseUrl do not
         * reach this service.
         */
        private val service: AdService by lazy {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
                .create(AdService::class.java)
        }

        fun getAd(data: String, listener: AdRequestListener) {
            service.getAd(data).enqueue(answer(listener))
        }

        fun getNaasAd(data: String, listener: AdRequestListener) {
            service.getNaasAd(data).enqueue(answer(listener))
        }

        fun reportShow(data: String) {
            service.reportShow(data).enqueue(answer(null))
        }

        fun reportClick(data: String) {
            service.reportClick(data).enqueue(answer(null))
        }

        private fun answer(listener: AdRequestListener?) = object : Callback<AdResponse> {
            override fun onResponse(call: Call<AdResponse>, response: Response<AdResponse>) {
                val body = response.body()
                // Success needs a parsed body with ad set; otherwise the body's response text is
                // passed on, or, with no body, the status code, e.g. "HTTP 500".
                if (body?.ad != null) listener?.onAdLoadSuccess(body)
                else listener?.onError(body?.response ?: "HTTP ${response.code()}")
            }

            override fun onFailure(call: Call<AdResponse>, t: Throwable) {
                listener?.onError(t.toString())
            }
        }
    }
}
