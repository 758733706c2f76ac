/*
 * Builds and runs an interstitial ad request. loadAd collects device facts (carrier, device name,
 * radio generation, connection type, last known location, package name) and reads the advertising
 * ID on a background task. It then encrypts them into one parameter string and sends it through
 * RetrofitClient. The class is its own AdRequestListener, so onAdLoadSuccess or onError comes
 * next. Success hands the response to a BBAdsInterstitialExternal and relays its callbacks to the
 * app's BBAdsInterstitialListener. loadAd must run before onAdLoadSuccess or show, because it
 * assigns interstitialExternal.
 */
package com.draravel.sdk.android.view.interstitial

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.telephony.TelephonyManager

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
import java.io.Serializable

/**
 * appKey must be non-empty or loadAd throws AppKeyException; trafficDest picks the endpoint and is
 * also encrypted into the request.
 */
class BBAdsInterstitial(private val appKey: String, private val trafficDest: TrafficDestination)
    : RetrofitClient.AdRequestListener, Serializable {
    /**
     * Read only in onAdLoadSuccess, so setAdmobTestMode must be called before the response arrives
     * to have any effect.
     */
    private var admobTestMode: Boolean = false
    /**
     * Zero or any negative value keeps the waterfall; a positive value makes onAdLoadSuccess call
     * loadDirect with it instead.
     */
    private var adNetWorkToForce: Int = 0

    /**
     * Non-null once the server has answered, even if no ad network has loaded yet; isLoaded and
     * show both test it.
     */
    private var mAdResponse: AdResponse? = null
    /**
     * Stays empty until the background task finishes, and stays empty if the advertising ID could
     * not be read.
     */
    private var cAdId: String = ""
    private var showAd: Boolean = false

    /**
     * Makes onInterstitialLoaded fire at most once per server response, even if several networks
     * report a load.
     */
    private var adLoaded: Boolean = false
    private var listener: BBAdsInterstitialListener? = null
    /**
     * lateinit, so a call to onAdLoadSuccess or show before loadAd throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialExternal: BBAdsInterstitialExternal

    private var networkLocation: Location? = null
    private var gpsLocation: Location? = null
    /**
     * Kept so stopLocationListeners can unregister them when loadAd runs again.
     */
    private var networkLocationListener: LocationListener? = null
    private var gpsLocationListener: LocationListener? = null

    fun loadAd(context: Context) {
        if (appKey.isEmpty())
            throw AppKeyException()

        val telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Get params for API request
        val carrierName = telManager.networkOperatorName
        val deviceName = getDeviceName()

        // Stays empty for any network type not listed below, for example NETWORK_TYPE_UNKNOWN.
        var connectionSpeed: String = ""
        var connectionType: String = ""
        // Without READ_PHONE_STATE (Android 11 and later) the type is unknown.
        val networkType = try { telManager.networkType } catch (e: SecurityException) { TelephonyManager.NETWORK_TYPE_UNKNOWN }
        when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS -> connectionSpeed = "GPRS"
            TelephonyManager.NETWORK_TYPE_EDGE -> connectionSpeed = "EDGE"
            TelephonyManager.NETWORK_TYPE_UMTS -> connectionSpeed = "UMTS"
            TelephonyManager.NETWORK_TYPE_HSDPA -> connectionSpeed = "HSDPA"
            TelephonyManager.NETWORK_TYPE_HSPA -> connectionSpeed = "HSPA"
            TelephonyManager.NETWORK_TYPE_HSUPA -> connectionSpeed = "HSUPA"
            TelephonyManager.NETWORK_TYPE_HSPAP -> connectionSpeed = "HSPA+"
            TelephonyManager.NETWORK_TYPE_LTE -> connectionSpeed = "LTE"
        }

        val netManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiNetworkInfo = netManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val mobileNetworkInfo = netManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        // WiFi wins when both WiFi and mobile report connected; the getNetworkInfo results can be
        // null, hence the checks.
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected) {
            connectionType = "WiFi"
        } else if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected) {
            connectionType = "Mobile"
        } else {
            connectionType = "Unknow"
        }

        // Sent as is when coarse location permission is missing, no cached fix exists, or the
        // lookup throws.
        var deviceLocation = "??"
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Starts network updates, plus GPS updates with fine permission, before the cached fix
            // is read below.
            setUpLocationListeners(context)
            try {
                val lastLocation = getLastKnownLocation(context)
                if (lastLocation != null) {
                    // Joins the doubles with a comma, e.g. latitude 48.8566 and longitude 2.3522
                    // give "48.8566,2.3522".
                    deviceLocation = "${lastLocation.latitude},${lastLocation.longitude}"
                }
            } catch (error: Exception) {
                deviceLocation = "??"
            }
        }

        // Looks up this app's own package, so packageName equals context.packageName.
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val packageName = pInfo.packageName

        // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs in
        // doInBackground. onPostExecute then sends the request using the locals captured above.
        object : AsyncTask<Void, Void, String>() {
            override fun doInBackground(vararg voids: Void?): String {
                var adInfo: AdvertisingIdClient.Info? = null
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                } catch (e: GooglePlayServicesNotAvailableException) {
                    e.printStackTrace()
                } catch (e: GooglePlayServicesRepairableException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                // If every lookup above failed, adInfo is null, the !! throws, and the ID sent is
                // the empty string.
                var id = ""
                try {
                    id = adInfo!!.getId()
                } catch (npe: NullPointerException) {
                    npe.printStackTrace()
                }

                return id
            }

            override fun onPostExecute(result: String?) {
                // doInBackground always returns a String, so result is non-null here.
                cAdId = result.toString()
                val encrypyedParamString = EasyAESWrapper.encryptInterstitialParam(appKey, packageName, carrierName, deviceName, connectionSpeed, connectionType, deviceLocation, cAdId, trafficDest)

                // DIRECT_MONETIZATION goes to getNaasAd and every other destination to getAd; both
                // answer through onAdLoadSuccess or onError on this object.
                if (trafficDest == TrafficDestination.DIRECT_MONETIZATION)
                    RetrofitClient.getNaasAd(encrypyedParamString, this@BBAdsInterstitial)
                else
                    RetrofitClient.getAd(encrypyedParamString, this@BBAdsInterstitial)
            }
        }.execute()

        // Assigned only after the task starts; onAdLoadSuccess and show dereference it.
        interstitialExternal = BBAdsInterstitialExternal(context, null, 0)
    }

    // Only for testing
    fun setAdmobTestMode(){
        admobTestMode = true
    }

    /**
     * For example forceAdNetWork(3) makes the next response call loadDirect(3) instead of loadAd;
     * forceAdNetWork(0) restores the waterfall.
     */
    fun forceAdNetWork(adn: Int){
        adNetWorkToForce = adn
    }

    /**
     * The manufacturer prefix is dropped when the model already starts with it, ignoring case. For
     * example "Google" and "Pixel 7" give "Google Pixel 7". "samsung" and "samsung SM-X" give
     * "Samsung SM-X", because capitalize uppercases the first character.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val deviceName = if (model.startsWith(manufacturer, ignoreCase = true)) {
            Build.MODEL
        } else {
            Build.MANUFACTURER + " " + Build.MODEL
        }

        return deviceName.capitalize()
    }

    /**
     * Resetting adLoaded lets each new response report one load to the app.
     */
    override fun onAdLoadSuccess(ad: AdResponse) {
        // Set when the listener hears the first network that loaded.
        adLoaded = false
        mAdResponse = ad
        //Set Ad Params
        interstitialExternal.Initialize(ad.ad.waterFall,ad.ad.identifiers,ad.ad.pixel,ad.ad.iframe,cAdId,mAdResponse!!,this)

        if(admobTestMode)
            interstitialExternal.setAdmobTestMode(true)

        // Start loading
        if(adNetWorkToForce > 0)
            interstitialExternal.loadDirect(adNetWorkToForce)
        else
            interstitialExternal.loadAd()


        interstitialExternal.setBBAdsExternalListener(object : BBAdsInterstitialExternal.BBAdsInterstitialExternalListener{

            override fun onBBAdsAdLoad(data: String?) {
                // Only the first load report per response reaches the app; later ones are dropped
                // until onAdLoadSuccess runs again.
                if (listener != null && !adLoaded){
                    adLoaded = true
                    listener?.onInterstitialLoaded(this@BBAdsInterstitial)
                }
            }

            // Not guarded like the load callback, so each failure report is forwarded.
            override fun onBBAdsAdFaildeToLoad(data: String) {
                if (listener != null){
                    listener?.onInterstitialLoadFailed(this@BBAdsInterstitial, data)
                }
            }

            override fun onBBAdsAdClose(data: String) {
                if (listener != null){
                    listener?.onInterstitialDismissed(this@BBAdsInterstitial)
                }
            }

            override fun onBBAdsAdClick(data: String) {
                if (listener != null){
                    listener?.onInterstitialClicked(this@BBAdsInterstitial)
                }
            }

            // The app's onInterstitialShown is raised by show instead of here.
            override fun onBBAdsAdShown(data: String) {

            }

        })
    }

    /**
     * Reports a server response, not a loaded network; onInterstitialLoaded is the signal that a
     * network is ready.
     */
    fun isLoaded(): Boolean {
        return mAdResponse != null
    }

    /**
     * Request-level failures use the same onInterstitialLoadFailed callback as network failures
     * from the external interstitial.
     */
    override fun onError(message: String) {
        if (listener != null){
            listener?.onInterstitialLoadFailed(this@BBAdsInterstitial, message)
        }
    }

    /**
     * Does nothing when no response has arrived. Otherwise onInterstitialShown is reported right
     * after showInterstitial is called, not when the external interstitial confirms the display.
     */
    fun show(context: Context) {
        if (mAdResponse != null){
            interstitialExternal.showInterstitial()
        }

        if (listener != null && mAdResponse != null){
            listener?.onInterstitialShown(this)
        }

    }

    private fun startInterstitial(context: Context) {
        val intent = Intent(context, BBAdsInterstitialActivity::class.java)
        val data = InterstitialBundle(mAdResponse!!, appKey, cAdId, object : BBAdsInterstitialActivity.BBAdsInterstitialActivityListener {
            override fun onAdDismissed() {
                if (listener != null) listener!!.onInterstitialDismissed(this@BBAdsInterstitial)
            }

            override fun onAdClicked() {
                if (listener != null) listener!!.onInterstitialClicked(this@BBAdsInterstitial)
            }
        }).build()

        intent.putExtras(data)
        showAd = false
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Each callback reads this field when it fires, so replacing the listener affects all later
     * events.
     */
    fun setListener(listener: BBAdsInterstitialListener) {
        this.listener = listener
    }

    /**
     * Extends Serializable, so an implementation can be carried with the Serializable
     * interstitial.
     */
    interface BBAdsInterstitialListener : Serializable{
        fun onInterstitialLoaded(interstitial: BBAdsInterstitial)
        fun onInterstitialLoadFailed(interstitial: BBAdsInterstitial, error: String)
        fun onInterstitialShown(interstitial: BBAdsInterstitial)
        fun onInterstitialDismissed(interstitial: BBAdsInterstitial)
        fun onInterstitialClicked(interstitial: BBAdsInterstitial)
    }

    private fun getLastKnownLocation(context: Context): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // getBestProvider(Criteria(), true) picks an enabled provider with default criteria; the
        // returned cached fix may be null or old.
        return locationManager.getLastKnownLocation(locationManager.getBestProvider(Criteria(), true))
    }

    private fun setUpLocationListeners(context: Context) {
        // A load again replaces the listeners of the last one.
        stopLocationListeners(context)
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Needs only the coarse permission that loadAd already checked; updates run at most every
        // 60000 ms or 5 m moved.
        if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            networkLocationListener = object : LocationListenerAdapter() {
                override fun onLocationChanged(location: Location) {
                    networkLocation = location
                }
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 5f, networkLocationListener)
        }

        // GPS updates need fine permission in addition to the coarse check done by loadAd.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                gpsLocationListener = object : LocationListenerAdapter() {
                    override fun onLocationChanged(location: Location) {
                        gpsLocation = location
                    }
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 5f, gpsLocationListener)
            }
        }
    }

    /**
     * Unregisters whichever listeners an earlier call to setUpLocationListeners registered.
     */
    private fun stopLocationListeners(context: Context) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (networkLocationListener != null) {
            locationManager.removeUpdates(networkLocationListener)
        }

        if (gpsLocationListener != null) {
            locationManager.removeUpdates(gpsLocationListener)
        }
    }
}
