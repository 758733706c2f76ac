package com.draravel.sdk.android.view.interstitial

import android.os.Bundle

import com.draravel.sdk.android.api.dto.AdResponse

/**
 * Builds the extras for BBAdsInterstitialActivity; its keys must match the ones that activity
 * reads. The listener goes to BBAdsInterstitialActivity.listener, as parceled extras would
 * deliver a copy.
 */
class InterstitialBundle(
    ad: AdResponse,
    appKey: String,
    cAdId: String,
    listener: BBAdsInterstitialActivity.BBAdsInterstitialActivityListener
) {
    private val bundle = Bundle()

    init {
        bundle.putSerializable("ad", ad)
        bundle.putSerializable("appKey", appKey)
        bundle.putSerializable("cAdId", cAdId)
        BBAdsInterstitialActivity.listener = listener
    }

    /**
     * Returns the same Bundle on every call, so changes made by one caller are seen by the next.
     */
    fun build(): Bundle { return bundle }
}
