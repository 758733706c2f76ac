package com.draravel.sdk.android.api.dto

import com.draravel.sdk.android.model.Ad
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson maps JSON keys to these fields by their SerializedName values.
 */
data class AdResponse(
        @Expose @SerializedName("AdId") val  adId: String,
        @Expose @SerializedName("Response") val  response: String,
        @Expose @SerializedName("Ad") val ad: Ad
): Serializable
