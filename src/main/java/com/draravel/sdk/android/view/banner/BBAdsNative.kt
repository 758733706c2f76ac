/*
 * A view that loads one native ad and exposes its images, texts and link through getters for the
 * host app to render. loadAd collects carrier, device name, network and connection type and an
 * approximate location, then gets the advertising ID on a background task and sends the encrypted
 * parameters through RetrofitClient. That client calls back onAdLoadSuccess or onError, which fill
 * the ad fields and notify the listener set by setListener. An app key must be set before loadAd,
 * and destroy should be called to drop the listener and remove the location updates that loadAd
 * registers.
 */
package com.draravel.sdk.android.view.banner

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.telephony.TelephonyManager
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import com.draravel.sdk.android.api.RetrofitClient
import com.draravel.sdk.android.api.dto.AdResponse
import com.draravel.sdk.android.exception.AppKeyException
import com.draravel.sdk.android.model.TrafficDestination
import com.draravel.sdk.android.security.EasyAESWrapper
import com.draravel.sdk.android.util.LocationListenerAdapter
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import kotlin.properties.Delegates

/**
 * Implements the request callback interface, so the request passes this instance as the object
 * that receives its result.
 */
class BBAdsNative : BBAdsAd, RetrofitClient.AdRequestListener,
    ViewTreeObserver.OnGlobalLayoutListener {

    private var gpsLocationListener: LocationListener? = null
    private var networkLocationListener: LocationListener? = null
    /**
     * Notified of load, failure and click; cleared by destroy, so later callbacks are dropped
     * because every call goes through a null-safe call.
     */
    private var listener: BBAdsNative.BBAdsNativeListener? = null
    /**
     * Set by loadAd but not read by the code shown here.
     */
    private var loaded = false
    private var gpsLocation: Location? = null
    private var networkLocation: Location? = null
    private var size = AdSize.BANNER_NATIVE
    private var adNetWorkToForce = 0
    private var trafficDest = TrafficDestination.MONETIZATION
    private var mAdImage = ""
    private var mAdImage2 = ""
    private var mAdImage3 = ""
    private var mAdImage4 = ""
    private var mAdImage5 = ""
    private var mTitle = ""
    private var mDescription = ""
    private var mCallToAction = ""
    private var mLink = ""
    private var mTextoAnuncio = ""
    /**
     * Reading this before the first successful load throws IllegalStateException, because notNull
     * has no value until onAdLoadSuccess assigns one.
     */
    private var mImageInterval by Delegates.notNull<Int>()
    /**
     * Holds the advertising ID fetched during the last load; it stays null when Google Play
     * services could not supply one, and the show and click reports send it.
     */
    private var cAdId: String? = ""
    private var attr_adSize = 0
    private var attr_trafficDest = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Maps 1, 2 and 3 to cross promotion, monetization and direct monetization; any other
        // value keeps the MONETIZATION default.
        when (attr_trafficDest) {
            1 -> trafficDest = TrafficDestination.CROSS_PROMOTION
            2 -> trafficDest = TrafficDestination.MONETIZATION
            3 -> trafficDest = TrafficDestination.DIRECT_MONETIZATION
        }
    }

    constructor(context: Context, appKey: String) : this(context) {
        this.attr_appKey = appKey
    }

    constructor(context: Context, appKey: String, trafficDest: Int) : this(context, appKey) {
        this.attr_trafficDest = trafficDest
        // Mapped here too, since the mapping above ran before this value was set.
        TrafficDestination.values().getOrNull(trafficDest - 1)?.let { this.trafficDest = it }
    }

    override fun loadAd() {
        // Checked first, so no system services are queried and no request is sent without a key.
        if (attr_appKey.isEmpty()) throw AppKeyException()

        // The flag is set as soon as loading starts, not when it succeeds.
        loaded = true

        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // generate params
        var deviceCarrier = tm.networkOperatorName
        var deviceName = getDeviceName()
        var networkType = ""
        var connectionType = ""
        // Without READ_PHONE_STATE (Android 11 and later) the type is unknown.
        val type = try { tm.networkType } catch (e: SecurityException) { TelephonyManager.NETWORK_TYPE_UNKNOWN }
        // Network types not listed here send an empty network type.
        when (type) {
            TelephonyManager.NETWORK_TYPE_UMTS -> networkType = "UMTS"
            TelephonyManager.NETWORK_TYPE_HSPA -> networkType = "HSPA"
            TelephonyManager.NETWORK_TYPE_HSDPA -> networkType = "HSDPA"
            TelephonyManager.NETWORK_TYPE_HSUPA -> networkType = "HSUPA"
            TelephonyManager.NETWORK_TYPE_HSPAP -> networkType = "HSPA+"
            TelephonyManager.NETWORK_TYPE_LTE -> networkType = "LTE"
            TelephonyManager.NETWORK_TYPE_EDGE -> networkType = "EDGE"
            TelephonyManager.NETWORK_TYPE_GPRS -> networkType = "GPRS"
            else -> networkType = ""
        }
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfoWiFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (networkInfoWiFI != null && networkInfoWiFI.isConnected) {
            connectionType = "WiFi";
        } else if (networkInfoMobile != null && networkInfoMobile.isConnected) {
            connectionType = "Mobile";
        } else {
            // This exact spelling is what the request carries when neither WiFi nor mobile is
            // connected; WiFi wins when both are connected.
            connectionType = "Unknow";
        }

        // Default sent when location permission is missing or no location can be read.
        var locationCoordinate = "??"
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Registers ongoing updates as a side effect; they keep running until destroy or the
            // next loadAd replaces them.
            setUpLocationListeners()
            try {
                // Sent as "latitude,longitude", for example "40.41,-3.70". A null provider or null
                // last location throws, and the catch below turns that into "??".
                locationCoordinate =
                    (getLastKnownLocation()!!.latitude.toString()) + "," + (getLastKnownLocation()!!.longitude.toString())
            } catch (e: Exception) {
                locationCoordinate = "??";
            }
        }

        val pm = context.packageManager
        val packageName: String = pm.getPackageInfo(context.packageName, 0).packageName

        val asyncTask = @SuppressLint("StaticFieldLeak")
        // The advertising ID lookup blocks on Google Play services and must not run on the main
        // thread, so it runs in doInBackground and the request is built in onPostExecute, which
        // runs on the main thread.
        object : AsyncTask<Void?, Void?, String?>() {
            override fun doInBackground(vararg params: Void?): String? {
                var addInfo: AdvertisingIdClient.Info? = null
                try {
                    addInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                } catch (e: GooglePlayServicesNotAvailableException) {
                    e.printStackTrace()
                } catch (e: GooglePlayServicesRepairableException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                var advertId: String? = null
                try {
                    // addInfo is null when any of the lookups above failed; the caught
                    // NullPointerException leaves advertId null.
                    advertId = addInfo!!.id
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }

                return advertId;
            }

            override fun onPostExecute(advertisingId: String?) {

                cAdId = advertisingId;

                // Uses the values computed before the task started, which the closure captures,
                // plus the advertising ID just fetched.
                val encryptedCall = EasyAESWrapper.encryptBannerParam(
                    attr_appKey, packageName, size, deviceCarrier, deviceName, networkType,
                    connectionType, locationCoordinate, cAdId, trafficDest
                )
                // Direct monetization uses the NaaS endpoint; both other destinations use the
                // regular ad endpoint.
                if (trafficDest == TrafficDestination.DIRECT_MONETIZATION) {
                    RetrofitClient.getNaasAd(encryptedCall, this@BBAdsNative)
                } else {
                    RetrofitClient.getAd(encryptedCall, this@BBAdsNative)
                }
            }
        }

        asyncTask.execute()

    }

    fun getDeviceName(): String {

        val manufacturer = Build.MANUFACTURER;
        val model = Build.MODEL;

        // Avoids repeating the brand: manufacturer "Google" with model "Pixel 7" gives "Google
        // Pixel 7", while model "samsung SM-X" with manufacturer "samsung" gives "Samsung SM-X",
        // since the prefix check ignores case.
        if (model.startsWith(manufacturer, true)) {
            return model.capitalize();
        } else {
            return manufacturer.capitalize() + " " + model;
        }
    }

    /**
     * Every string getter returns an empty string until a load succeeds, and keeps the last ad's
     * values after a failed reload.
     */
    fun getImage1(): String? {
        return mAdImage
    }

    fun getImage2(): String? {
        return mAdImage2
    }

    fun getImage3(): String? {
        return mAdImage3
    }

    fun getImage4(): String? {
        return mAdImage4
    }

    fun getImage5(): String? {
        return mAdImage5
    }

    fun getTitle(): String? {
        return mTitle
    }

    public fun getDescription(): String? {
        return mDescription
    }

    fun getCallToAction(): String? {
        return mCallToAction
    }

    fun getTextoAnuncio(): String? {
        return mTextoAnuncio
    }

    fun getImagesInterval(): Int {
        return mImageInterval
    }

    fun getLink(): String? {
        return mLink
    }

    /**
     * Only notifies the listener; a click is reported to the server only through reportClick.
     */
    fun onClick() {
        listener?.onNativeClicked(this)
    }

    /**
     * Copies every ad field before notifying the listener, so getters are ready inside
     * onNativeLoaded; a show is then reported straight away.
     */
    override fun onAdLoadSuccess(adResponse: AdResponse) {
        adId = adResponse.adId
        mAdImage = adResponse.ad.image
        mAdImage2 = adResponse.ad.image2
        mAdImage3 = adResponse.ad.image3
        mAdImage4 = adResponse.ad.image4
        mAdImage5 = adResponse.ad.image5
        mTitle = adResponse.ad.title
        mDescription = adResponse.ad.description
        mCallToAction = adResponse.ad.callToAction
        // Fixed label, not taken from the response.
        mTextoAnuncio = "Anuncio"
        mImageInterval = adResponse.ad.imageInterval
        mLink = adResponse.ad.link

        listener?.onNativeLoaded(this)

        reportShow(adId)
    }

    /**
     * Reports a show on the next layout pass, then unregisters so later layout passes do not
     * report it again.
     */
    override fun onGlobalLayout() {
        reportShow(adId)
        viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * The show and click reports send the app key, package name, ad ID and advertising ID,
     * encrypted the same way.
     */
    private fun reportShow(adId: String) {
        val pm = context.packageManager
        val packageName: String = pm.getPackageInfo(context.packageName, 0).packageName
        val encryptedCall = EasyAESWrapper.encryptReportData(attr_appKey, packageName, adId, cAdId)
        RetrofitClient.reportShow(encryptedCall)
    }

    /**
     * Sends whatever adId currently holds, so it belongs after a successful load.
     */
    fun reportClick() {
        val pm = context.packageManager
        val packageName: String = pm.getPackageInfo(context.packageName, 0).packageName
        val encryptedCall = EasyAESWrapper.encryptReportData(attr_appKey, packageName, adId, cAdId)
        RetrofitClient.reportClick(encryptedCall)
    }

    override fun onError(message: String) {
        listener?.onNativeLoadFailed(this, message)
    }

    private fun setAppKey(appKey: String) {
        this.attr_appKey = appKey
    }

    fun setListener(listener: BBAdsNative.BBAdsNativeListener) {
        this.listener = listener
    }

    /**
     * Location updates are removed only while coarse location permission is still granted.
     */
    fun destroy() {
        listener = null
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            stopLocationListeners()
        }
    }

    private fun getLastKnownLocation(): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are considered, because the second argument is true.
        return locationManager.getLastKnownLocation(locationManager.getBestProvider(Criteria(), true))
    }

    /**
     * Network updates need only a network provider, while GPS updates also need fine location
     * permission; both ask for updates at most every 60 seconds or every 5 metres. Any exception
     * is swallowed, so loading continues without location updates.
     */
    private fun setUpLocationListeners() {
        try {
            // A view loaded again replaces its listeners.
            stopLocationListeners()
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                networkLocationListener = object : LocationListenerAdapter() {
                    override fun onLocationChanged(location: Location) {
                        networkLocation = location
                    }
                }
                locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 60000,
                    5f, networkLocationListener as LocationListener
                )
            }
            if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED && locationManager.getProvider(
                    LocationManager.GPS_PROVIDER
                ) != null
            ) {
                gpsLocationListener = object : LocationListenerAdapter() {
                    override fun onLocationChanged(location: Location) {
                        gpsLocation = location
                    }
                }
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 60000,
                    5f, gpsLocationListener as LocationListener
                )
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Removes only listeners that exist; their references stay set afterwards, so a repeated call
     * asks LocationManager to remove them again.
     */
    private fun stopLocationListeners() {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (networkLocationListener != null) {
            locationManager.removeUpdates(networkLocationListener as LocationListener)
        }
        if (gpsLocationListener != null) {
            locationManager.removeUpdates(gpsLocationListener as LocationListener)
        }
    }

    /**
     * Each callback receives this view, so one listener can serve several native ads.
     */
    interface BBAdsNativeListener {
        fun onNativeLoaded(banner: BBAdsNative)
        fun onNativeLoadFailed(ad: BBAdsNative, message: String)
        fun onNativeClicked(ad: BBAdsNative)
    }

}
