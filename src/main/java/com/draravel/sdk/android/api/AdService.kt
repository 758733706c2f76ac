/*
 * Retrofit GET endpoints: two fetch an ad, two report a show or click, and all parse into
 * AdResponse.
 */
package com.draravel.sdk.android.api

import com.draravel.sdk.android.api.dto.AdResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface AdService {
    /**
     * encoded = true makes Retrofit send data as given, so callers must URL-encode it first.
     */
    @GET("ad001_v3.php")
    fun getAd(@Query(value = "data", encoded = true) data: String): Call<AdResponse>

    @GET("ad001_naas_v3.php")
    fun getNaasAd(@Query(value = "data", encoded = true) data: String): Call<AdResponse>

    @GET("ad002_v2.php")
    fun reportShow(@Query(value = "data", encoded = true) data: String): Call<AdResponse>

    @GET("ad003_v2.php")
    fun reportClick(@Query(value = "data", encoded = true) data: String): Call<AdResponse>
}
