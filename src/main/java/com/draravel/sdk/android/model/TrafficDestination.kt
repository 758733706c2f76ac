/*
 * Three traffic destinations, each tied to a fixed string that getTypeTrafficDestination returns.
 */
package com.draravel.sdk.android.model

enum class TrafficDestination(private val type: String?) {
    CROSS_PROMOTION("CrossPromotion"),
    MONETIZATION("Monetization"),
    DIRECT_MONETIZATION("DirectMonetization");

    fun getTypeTrafficDestination(): String? {
        return type
    }
}
