package com.draravel.sdk.android.api.dto

import com.draravel.sdk.android.model.Ad
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson maps keys by the SerializedName values, so renaming these fields leaves parsing unchanged.
 */
data class AdResponse(
        @Expose @SerializedName("AdId") val  adId: String,
        @Expose @SerializedName("Response") val  response: String,
        @Expose @SerializedName("Ad") val ad: Ad
): Serializable
