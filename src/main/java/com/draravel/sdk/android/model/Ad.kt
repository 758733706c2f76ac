/*
 * Carries one ad as Gson reads it from the response's Ad key: five image fields, a link, texts and
 * extra string payloads. It is Serializable because AdResponse, which holds it, is too.
 */
package com.draravel.sdk.android.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills these fields reflectively, so a key missing from the JSON can leave a non-null String
 * field null and an Int at 0.
 */
data class Ad(
        @Expose @SerializedName("Image") val image: String,
        @Expose @SerializedName("Image2") val image2: String,
        @Expose @SerializedName("Image3") val image3: String,
        @Expose @SerializedName("Image4") val image4: String,
        @Expose @SerializedName("Image5") val image5: String,
        @Expose @SerializedName("Link") val link: String,
        @Expose @SerializedName("ImageInterval") val imageInterval: Int,
        @Expose @SerializedName("WaterFall") val waterFall: String,
        @Expose @SerializedName("Identifiers") val identifiers: String,
        @Expose @SerializedName("Pixel") val pixel: String,
        @Expose @SerializedName("Iframe") val iframe: String,
        @Expose @SerializedName("Title") val title: String,
        @Expose @SerializedName("Description") val description: String,
        @Expose @SerializedName("CallToAction") val callToAction: String
): Serializable
