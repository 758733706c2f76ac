/*
 * Gson-mapped pair of AdId and Response keys, like AdResponse without its Ad field.
 */
package com.draravel.sdk.android.api.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdReportResponse(
    @Expose @SerializedName("AdId") val adId: String,
    @Expose @SerializedName("Response") val response: String
)
