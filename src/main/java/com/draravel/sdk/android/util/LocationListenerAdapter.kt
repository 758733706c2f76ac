/*
 * Implements all four LocationListener callbacks as empty bodies, so subclasses override only the
 * ones they need.
 */
package com.draravel.sdk.android.util

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

open class LocationListenerAdapter : LocationListener {
    override fun onLocationChanged(location: Location) {}
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
}
