/*
 * Renders an ad banner view that either flips through up to five server-supplied images or hosts a
 * third-party network banner, depending on the traffic destination. Size, destination and app key
 * come from XML attributes or the secondary constructors, and the size and destination setters
 * throw once loadAd has run. loadAd gathers carrier, device, radio, connection and location data
 * on the calling thread, fetches the advertising id in a background task, then encrypts everything
 * and requests an ad with this view as the callback. onAdLoadSuccess either shows the image
 * flipper, reporting one show after layout and a click per tap, or builds a BBAdsBannerExternal
 * inside the container chosen for the size. Host listener callbacks report load, failure and
 * clicks.
 */
package com.draravel.sdk.android.view.banner

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.telephony.TelephonyManager
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.core.content.ContextCompat

import com.draravel.sdk.android.R
import com.draravel.sdk.android.api.RetrofitClient
import com.draravel.sdk.android.api.dto.AdResponse
import com.draravel.sdk.android.exception.AdSizeException
import com.draravel.sdk.android.exception.AppKeyException
import com.draravel.sdk.android.exception.TrafficDestinationException
import com.draravel.sdk.android.model.TrafficDestination
import com.draravel.sdk.android.security.EasyAESWrapper
import com.draravel.sdk.android.util.dpToPx
import com.draravel.sdk.android.util.LocationListenerAdapter
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException

import java.io.IOException

/**
 * Acts as its own ad-request callback through onAdLoadSuccess and onError, and as a one-shot
 * layout observer that sends the show report for image ads.
 */
class BBAdsBanner: BBAdsAd, RetrofitClient.AdRequestListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Holds the five ad images; shown only for cross-promotion ads and hidden when a network
     * banner is used.
     */
    private lateinit var mAdFlipper: ViewFlipper
    private var mImageInterval: Int = 0
    private lateinit var mAdImage: ImageView
    private lateinit var mAdImage2: ImageView
    private lateinit var mAdImage3: ImageView
    private lateinit var mAdImage4: ImageView
    private lateinit var mAdImage5: ImageView
    /**
     * Container for the network banner; reassigned whenever the size or adaptive mode changes, so
     * it points at the layout child matching the last of those calls.
     */
    private lateinit var mBannerExternal: RelativeLayout
    private lateinit var mTextoAnuncio: TextView
    /**
     * Exposes the network's banner view once the external banner reports a load; stays null for
     * image ads and before that callback.
     */
    var admobBanner: AdView? = null
        private set
    // estos son los objetos necesarios para implementar el BBAdsBanner
    private var listener: BBAdsBannerListener? = null
    /**
     * Stays 320x50 unless the XML attribute or a setter picks another size.
     */
    private var size: AdSize = AdSize.BANNER_320x50
    /**
     * Width handed to the external banner for an adaptive attempt; replaced only when
     * setTryAdaptative enables it.
     */
    private var nWitdh: Int = 300
    /**
     * Set by loadAd and never cleared, so the size and destination setters reject every call after
     * the first load.
     */
    private var loaded: Boolean = false
    private var trafficDest: TrafficDestination = TrafficDestination.CROSS_PROMOTION
    private var admobTestMode: Boolean = false
    /**
     * Advertising id, filled after the background lookup; null when the lookup fails, and sent as
     * null in the request and in reports.
     */
    private var cAdId: String? = ""
    /**
     * Zero means no forced network; a positive value makes the external banner load that network
     * directly instead of its waterfall.
     */
    private var adNetWorkToForce: Int = 0

    // objetos necesarios para agregar desde el xml
    private var attr_adSize: Int = 0
    private var attr_trafficDest: Int = 0
    /**
     * Adaptive sizing flag for the external banner; set only through setTryAdaptative.
     */
    private var bTryAdaptative: Boolean = false


    /**
     * Registered by setUpLocationListeners and removed by stopLocationListeners; each stores its
     * latest fix in the matching field below.
     */
    private var gpsLocationListener: LocationListener? = null
    private var networkLocationListener: LocationListener? = null
    private var gpsLocation: Location? = null
    private var networkLocation: Location? = null





    /**
     * Interface implemented by user for interaction events from the banner.
     *
     * Use this in conjunction with the [BBAdsBanner.setListener] method. */
    interface BBAdsBannerListener {
        /** Called when the banner has been successfully loaded.  */
        fun onBannerLoaded(banner: BBAdsBanner)

        /** Called when an error occurred loading the banner.  */
        fun onBannerLoadFailed(ad: BBAdsBanner, message: String)

        /** Called when the banner has been clicked in the CTA.  */
        fun onBannerClicked(ad: BBAdsBanner)
    }


    /**
     * Inflates the layout, reads key, size and destination from XML, then sizes all five images.
     * With no attributes, getString yields null, stored as an empty key, and both integers read 0,
     * which matches no branch and keeps the defaults.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null):super(context, attrs){
        View.inflate(getContext(), R.layout.bbads_banner, this)

        val a = getContext().theme.obtainStyledAttributes(
            attrs, R.styleable.BBAdsBanner, 0, 0)
        try {
            attr_appKey = a.getString(R.styleable.BBAdsBanner_bbAds_AppKey) ?: ""
            attr_adSize = a.getInteger(R.styleable.BBAdsBanner_bbAds_adSize, 0)
            attr_trafficDest = a.getInteger(R.styleable.BBAdsBanner_bbAds_TrafficDestination, 0)
        } finally {
            // Styled attributes must be recycled; finally does it even if a read throws.
            a.recycle()
        }

        mAdFlipper = findViewById(R.id.ad_flipper)
        mAdImage = findViewById(R.id.ad_image)
        mAdImage2 = findViewById(R.id.ad_image2)
        mAdImage3 = findViewById(R.id.ad_image3)
        mAdImage4 = findViewById(R.id.ad_image4)
        mAdImage5 = findViewById(R.id.ad_image5)
        mTextoAnuncio = findViewById(R.id.titlechi)

        // Codes 1 to 4 map to sizes; 0 or anything else keeps the 320x50 default. For example
        // adSize 2 gives BANNER_320x100.
        when (attr_adSize) {
            1 -> {
                size = AdSize.BANNER_300x250
            }
            2 -> {
                size = AdSize.BANNER_320x100
            }
            3 -> {
                size = AdSize.BANNER_320x50
            }
            4 -> {
                size = AdSize.BANNER_300x500
            }
        }

        // The 300x250 container is the fallback, then the check matching the current size replaces
        // it; with the 320x50 default only the last check applies.
        mBannerExternal = findViewById(R.id.banner_external_300x250)
        if (size == AdSize.BANNER_300x250 ) { mBannerExternal = findViewById(R.id.banner_external_300x250) }
        if (size == AdSize.BANNER_320x100 ) { mBannerExternal = findViewById(R.id.banner_external_320x100) }
        if (size == AdSize.BANNER_300x500 ) { mBannerExternal = findViewById(R.id.banner_external_300x500) }
        if (size == AdSize.BANNER_320x50 )  { mBannerExternal = findViewById(R.id.banner_external_320x50)  }


        // Codes 1 to 3 pick a destination; any other value leaves CROSS_PROMOTION.
        when (attr_trafficDest) {
            1 -> {
                trafficDest = TrafficDestination.CROSS_PROMOTION
            }
            2 -> {
                trafficDest = TrafficDestination.MONETIZATION
            }
            3 -> {
                trafficDest = TrafficDestination.DIRECT_MONETIZATION
            }
        }

        // Every image gets the size's width and height passed through dpToPx, so all five frames
        // share one size.
        var layoutparams = mAdImage.layoutParams
        layoutparams.width = size.width().dpToPx(this)
        layoutparams.height = size.height().dpToPx(this)
        mAdImage.layoutParams = layoutparams

        layoutparams = mAdImage2.layoutParams
        layoutparams.width = size.width().dpToPx(this)
        layoutparams.height = size.height().dpToPx(this)
        mAdImage2.layoutParams = layoutparams

        layoutparams = mAdImage3.layoutParams
        layoutparams.width = size.width().dpToPx(this)
        layoutparams.height = size.height().dpToPx(this)
        mAdImage3.layoutParams = layoutparams

        layoutparams = mAdImage4.layoutParams
        layoutparams.width = size.width().dpToPx(this)
        layoutparams.height = size.height().dpToPx(this)
        mAdImage4.layoutParams = layoutparams

        layoutparams = mAdImage5.layoutParams
        layoutparams.width = size.width().dpToPx(this)
        layoutparams.height = size.height().dpToPx(this)
        mAdImage5.layoutParams = layoutparams
    }




    /**
     * Builds the view without XML attributes, then stores the key so loadAd passes its empty-key
     * check.
     */
    constructor(context: Context, appKey: String): this(context) {
        setAppKey(appKey)
    }
    /**
     * The primary constructor has already mapped the XML attributes, so these values are mapped
     * here the same way: 1 to 4 a size, 1 to 3 a destination; other values keep the defaults.
     */
    constructor(context: Context, appKey: String, size: Int, trafficDest: Int): this(context, appKey) {
        // Keeps the raw codes; the setters below apply them before any load, so their loaded
        // checks cannot trigger here.
        attr_adSize = size
        attr_trafficDest = trafficDest
        // Index is code minus one: 1 gives 300x250, 3 gives 320x50, while 0 or 5 fall outside the
        // list and nothing is set.
        listOf(AdSize.BANNER_300x250, AdSize.BANNER_320x100, AdSize.BANNER_320x50, AdSize.BANNER_300x500).getOrNull(size - 1)?.let { setAdSize(it) }
        // Follows the enum's declaration order; a code outside 1 to the number of constants leaves
        // the default destination.
        TrafficDestination.values().getOrNull(trafficDest - 1)?.let { setTrafficDestination(it) }
    }




    /**
     * Requires an app key and marks the banner loaded before any work, so later size or
     * destination changes throw. Device data is read synchronously; the request goes out only
     * after the advertising-id lookup completes.
     */
    override fun loadAd() {
        if (attr_appKey.isEmpty()) throw AppKeyException()
        loaded = true
        //getting enviroment variables
        val tmanager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val carrierName = tmanager.networkOperatorName
        val device = getDeviceName()

        // Without READ_PHONE_STATE (Android 11 and later) the type is unknown.
        val networkType = try { tmanager.networkType } catch (e: SecurityException) { TelephonyManager.NETWORK_TYPE_UNKNOWN }
        // Only these eight radio types get a label; any other value, including the unknown
        // fallback, leaves an empty string.
        var mNetworkStr = ""
        when (networkType) {
            TelephonyManager.NETWORK_TYPE_EDGE -> mNetworkStr = "EDGE"
            TelephonyManager.NETWORK_TYPE_GPRS -> mNetworkStr = "GPRS"
            TelephonyManager.NETWORK_TYPE_HSDPA -> mNetworkStr = "HSDPA"
            TelephonyManager.NETWORK_TYPE_HSPA -> mNetworkStr = "HSPA"
            TelephonyManager.NETWORK_TYPE_HSUPA -> mNetworkStr = "HSUPA"
            TelephonyManager.NETWORK_TYPE_UMTS -> mNetworkStr = "UMTS"
            TelephonyManager.NETWORK_TYPE_LTE -> mNetworkStr = "LTE"
            TelephonyManager.NETWORK_TYPE_HSPAP -> mNetworkStr = "HSPA+"
        }

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        // Wi-Fi wins when both are connected; with neither connected this literal is sent as is.
        var connectionName = "Unknow"
        if (wifiNetwork != null && wifiNetwork.isConnected) {
            connectionName = "WiFi"
        } else if (mobileNetwork != null && mobileNetwork.isConnected) {
            connectionName = "Mobile"
        }

        // Placeholder sent when the permission is missing or no fix is available.
        var location = "??"
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                // Registers update listeners so the providers keep refreshing their last known
                // fix; needs the coarse permission checked just above.
                setUpLocationListeners()

            try {
                // Produces latitude,longitude, e.g. 40.4,-3.7. A null provider or a missing fix
                // throws inside getLastKnownLocation or at the !!, and the catch restores the
                // placeholder.
                location = "${getLastKnownLocation()!!.latitude.toString()},${getLastKnownLocation()!!.longitude.toString()}"
            } catch (e: Exception) {
                location = "??"
            }
        }


        val pm = context.packageManager
        val packageName =  pm.getPackageInfo(context.packageName, 0).packageName
        Log.d("cadid", "cadid ${System.currentTimeMillis()}")

        // The advertising-id lookup blocks and must not run on the main thread, so it runs in
        // doInBackground; onPostExecute then continues on the main thread.
        object : AsyncTask<Void, Void, String?>() {
            override fun doInBackground(vararg arguments: Void): String? {
                var adInfo: AdvertisingIdClient.Info? = null

                try {
                    // Play services failures are only logged and leave adInfo null.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                } catch (e: GooglePlayServicesNotAvailableException) {
                    e.printStackTrace()
                } catch (e: GooglePlayServicesRepairableException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                var advertId: String? = null
                try {
                    // A null adInfo makes the !! throw; the catch turns that into a null id
                    // instead of a crash.
                    advertId = adInfo!!.id
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }

                return advertId
            }

            override fun onPostExecute(advertId: String?) {
                cAdId = advertId
                // The key, package, size, every gathered device value, the id and the destination
                // are encrypted into one request parameter.
                val encParam = EasyAESWrapper.encryptBannerParam(
                    attr_appKey, packageName, size, carrierName, device,
                    mNetworkStr, connectionName, location, cAdId,
                    trafficDest
                )

                // DIRECT_MONETIZATION uses its own endpoint; the other destinations share getAd.
                // Either way the result comes back through onAdLoadSuccess or onError.
                if (trafficDest == TrafficDestination.DIRECT_MONETIZATION)
                    RetrofitClient.getNaasAd(encParam, this@BBAdsBanner)
                else
                    RetrofitClient.getAd(encParam, this@BBAdsBanner)
            }
        }.execute()
    }



    /**
     * Joins manufacturer and model unless the model already starts with the manufacturer, ignoring
     * case: acme with X1 gives Acme X1, acme with ACME X1 gives ACME X1. Only the first character
     * is upper-cased.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return (if (model.startsWith(manufacturer, true)) {
            Build.MODEL
        } else {
            Build.MANUFACTURER + " " + Build.MODEL
        }).capitalize()
    }


    /**
     * Cross promotion is drawn by this view from the response images; every other destination is
     * delegated to an external banner in the size container.
     */
    override fun onAdLoadSuccess(adResponse: AdResponse) {
         if (trafficDest == TrafficDestination.CROSS_PROMOTION) { // si es directa a BBAd vaya y venga
            ShowDirect(adResponse)
        } else {
             mAdFlipper.visibility = View.GONE
             mBannerExternal.visibility = View.VISIBLE
            // Receives the waterfall, identifiers, pixel and iframe from the response, plus the
            // adaptive flag, width, advertising id and size held here.
            val bannerExternal = BBAdsBannerExternal(
                context
                , adResponse.ad.waterFall
                , null
                , 0
                , adResponse.ad.identifiers
                , adResponse.ad.pixel
                , adResponse.ad.iframe
                , bTryAdaptative
                , nWitdh
                , cAdId
                , size
                , adResponse
                , this
            )
             // Test mode and the forced network are read only here, when the response arrives, so
             // setting them after that has no effect on this banner.
             if (admobTestMode) { bannerExternal.setAdmobTestMode(true) }
             if (adNetWorkToForce > 0){ bannerExternal.loadDirect(adNetWorkToForce)} else bannerExternal.load()


             // Maps external events onto the host listener: load, failure with the tag as message,
             // and click; shown and close are ignored.
             bannerExternal.setBBAdsExternalListener(object : BBAdsBannerExternal.BBAdsExternalListener {
                override fun onBBAdsAdLoad(tag: String) {
                    // Any error reading the network view is swallowed so the load callback still
                    // fires.
                    try { admobBanner = bannerExternal.admobBanner } catch (e: Exception) {}
                    listener?.onBannerLoaded(this@BBAdsBanner)
                }

                override fun onBBAdsAdFaildeToLoad(tag: String) {
                    listener?.onBannerLoadFailed(this@BBAdsBanner, tag)
                }

                override fun onBBAdsAdShown(tag: String) {
                }

                override fun onBBAdsAdClick(tag: String) {
                    listener?.onBannerClicked(this@BBAdsBanner)
                }

                override fun onBBAdsAdClose(tag: String) {
                }
            })

            // Attaches the external banner to the container picked by size or adaptive mode.
            mBannerExternal.addView(bannerExternal)
        }
    }


    /**
     * Shows the flipper, stores the response fields, loads the five images and wires every frame
     * to the same link. onBannerLoaded fires before the images arrive, since Glide loads them
     * asynchronously.
     */
    fun ShowDirect(adResponse: AdResponse){
            mAdFlipper.visibility = View.VISIBLE
            mBannerExternal.visibility = View.GONE
            mAdFlipper.visibility = View.VISIBLE
            mTextoAnuncio.visibility = View.VISIBLE
            listener?.onBannerLoaded(this)
            adId = adResponse.adId
            imageUrl = adResponse.ad.image
            imageUrl2 = adResponse.ad.image2
            imageUrl3 = adResponse.ad.image3
            imageUrl4 = adResponse.ad.image4
            imageUrl5 = adResponse.ad.image5
            imageLink = adResponse.ad.link
            imageInterval = adResponse.ad.imageInterval
            // Uses the server interval as the flip delay, which ViewFlipper reads in milliseconds.
            mAdFlipper.setFlipInterval(imageInterval)
            try {
                Glide.with(context).load(imageUrl).into(findViewById(R.id.ad_image))
                Glide.with(context).load(imageUrl2).into(findViewById(R.id.ad_image2))
                Glide.with(context).load(imageUrl3).into(findViewById(R.id.ad_image3))
                Glide.with(context).load(imageUrl4).into(findViewById(R.id.ad_image4))
                Glide.with(context).load(imageUrl5).into(findViewById(R.id.ad_image5))
                (findViewById(R.id.ad_image) as ImageView).setOnClickListener { view ->
                    reportClick(adResponse.adId)
                    // Each frame reports the click with the response id, notifies the host, then
                    // opens the shared link; with no app to handle the link the failure is
                    // swallowed.
                    listener?.onBannerClicked(this@BBAdsBanner)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(imageLink)
                    try { context.startActivity(intent) } catch (e: ActivityNotFoundException) {}
                }
                (findViewById(R.id.ad_image2) as ImageView).setOnClickListener { view ->
                    reportClick(adResponse.adId)
                    listener?.onBannerClicked(this@BBAdsBanner)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(imageLink)
                    try { context.startActivity(intent) } catch (e: ActivityNotFoundException) {}
                }
                (findViewById(R.id.ad_image3) as ImageView).setOnClickListener { view ->
                    reportClick(adResponse.adId)
                    listener?.onBannerClicked(this@BBAdsBanner)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(imageLink)
                    try { context.startActivity(intent) } catch (e: ActivityNotFoundException) {}
                }
                (findViewById(R.id.ad_image4) as ImageView).setOnClickListener { view ->
                    reportClick(adResponse.adId)
                    listener?.onBannerClicked(this@BBAdsBanner)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(imageLink)
                    try { context.startActivity(intent) } catch (e: ActivityNotFoundException) {}
                }
                (findViewById(R.id.ad_image5) as ImageView).setOnClickListener { view ->
                    reportClick(adResponse.adId)
                    listener?.onBannerClicked(this@BBAdsBanner)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(imageLink)
                    try { context.startActivity(intent) } catch (e: ActivityNotFoundException) {}
                }
                // Defers the show report to the next layout pass, when onGlobalLayout fires and
                // unregisters itself.
                viewTreeObserver.addOnGlobalLayoutListener(this)


            } catch (e: Exception) {
                // If any image setup throws, only the first frame is hidden; the rest keep
                // whatever state they reached.
                val image1 = findViewById<ImageView>(R.id.ad_image)
                image1.visibility = View.GONE
            }


    }



        /**
         * Reports a show for the adId stored by ShowDirect; only ShowDirect registers this
         * observer, so network banners never reach it.
         */
        override fun onGlobalLayout() {
        reportShow(adId)
        // remove this listener to avoid calling multiple times
        viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * Encrypts key, package, ad id and advertising id exactly as reportClick does; only the
     * endpoint differs.
     */
    private fun reportShow(adId: String) {
        val pm = context.packageManager
        val packageName =  pm.getPackageInfo(context.packageName, 0).packageName
        val encryptedData = EasyAESWrapper.encryptReportData(attr_appKey, packageName, adId, cAdId)
        RetrofitClient.reportShow(encryptedData)
    }

    /**
     * Called from every frame's click handler, so each tap sends its own report.
     */
    private fun reportClick (adId: String){
        val pm = context.packageManager
        val packageName =  pm.getPackageInfo(context.packageName, 0).packageName
        val encryptedData = EasyAESWrapper.encryptReportData(attr_appKey, packageName, adId, cAdId)
        RetrofitClient.reportClick(encryptedData)
    }

    /**
     * Request failures go straight to the host with the given message.
     */
    override fun onError(message: String) {
        listener?.onBannerLoadFailed(this, message)
    }



    /**
     * Private, so the key is set only through the constructor or XML.
     */
    private fun setAppKey(appKey: String){
        attr_appKey = appKey
    }

    /**
     * One-way switch; nothing here turns test mode off again.
     */
    fun setAdmobTestMode(){
        admobTestMode = true
    }

    /**
     * Matters only for non-cross-promotion ads, where a positive value bypasses the waterfall.
     */
    fun forceAdNetWork(adn: Int){
        adNetWorkToForce = adn
    }


    /**
     * Override the default traffic destination of the banner.
     *
     * @param trafficDestination The alternative traffic destination.
     */
    fun setTrafficDestination(trafficDestination: TrafficDestination) {
        // Throws once loadAd has run, since loaded is never reset.
        if (loaded) { throw TrafficDestinationException() }
        trafficDest = trafficDestination
    }

    /**
     * Throws after load. Passing false changes nothing, so adaptive mode cannot be switched off; a
     * later setAdSize replaces the adaptive container while the flag stays on.
     */
    fun setTryAdaptative(bTry: Boolean, nWidthToTry: Int){
        if (loaded) throw AdSizeException()
        if(bTry){
            bTryAdaptative = bTry
            nWitdh = nWidthToTry
            mBannerExternal = findViewById(R.id.banner_external_adaptative)

        }
    }


    /**
     * Throws after load; otherwise repeats the constructor's container choice and image sizing for
     * the new size, then requests a redraw.
     */
    fun setAdSize(adSize: AdSize) {
        if (loaded) { throw AdSizeException() }
        size = adSize
        mBannerExternal = findViewById(R.id.banner_external_300x250)
        if (size == AdSize.BANNER_300x250 ) { mBannerExternal = findViewById(R.id.banner_external_300x250) }
        if (size == AdSize.BANNER_320x100 ) { mBannerExternal = findViewById(R.id.banner_external_320x100) }
        if (size == AdSize.BANNER_300x500 ) { mBannerExternal = findViewById(R.id.banner_external_300x500) }
        if (size == AdSize.BANNER_320x50 )  { mBannerExternal = findViewById(R.id.banner_external_320x50)  }

        var layoutparams = mAdImage.layoutParams
        layoutparams.width = adSize.width().dpToPx(this)
        layoutparams.height = adSize.height().dpToPx(this)
        mAdImage.layoutParams = layoutparams

        layoutparams = mAdImage2.layoutParams
        layoutparams.width = adSize.width().dpToPx(this)
        layoutparams.height = adSize.height().dpToPx(this)
        mAdImage2.layoutParams = layoutparams

        layoutparams = mAdImage3.layoutParams
        layoutparams.width = adSize.width().dpToPx(this)
        layoutparams.height = adSize.height().dpToPx(this)
        mAdImage3.layoutParams = layoutparams

        layoutparams = mAdImage4.layoutParams
        layoutparams.width = adSize.width().dpToPx(this)
        layoutparams.height = adSize.height().dpToPx(this)
        mAdImage4.layoutParams = layoutparams

        layoutparams = mAdImage5.layoutParams
        layoutparams.width = adSize.width().dpToPx(this)
        layoutparams.height = adSize.height().dpToPx(this)
        mAdImage5.layoutParams = layoutparams

        invalidate();
        requestLayout();
    }



    /**
     * Set an object to be notified on key events of the banner.
     */
    fun setListener(listener: BBAdsBannerListener) {
        this.listener = listener
    }



    /**
     * Frees all the resources used by the banner.
     */
    fun destroy() {
        // Drops the images and the host listener; location listeners are removed only while the
        // coarse permission is still granted.
        mAdImage.setImageDrawable(null)
        mAdImage2.setImageDrawable(null)
        mAdImage3.setImageDrawable(null)
        mAdImage4.setImageDrawable(null)
        mAdImage5.setImageDrawable(null)
        listener = null

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            stopLocationListeners()



    }

    /**
     * Picks the best enabled provider under empty criteria; with none enabled the null provider
     * makes getLastKnownLocation throw, which loadAd catches.
     */
    private fun getLastKnownLocation(): Location? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria()
        val provider = lm.getBestProvider(criteria, true)
        return lm.getLastKnownLocation(provider)
    }

    private fun setUpLocationListeners() {
        // Any registration failure, such as a missing permission, is swallowed, leaving loadAd to
        // fall back to the placeholder.
        try {
            // A banner loaded again replaces its listeners.
            stopLocationListeners()
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (lm.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                networkLocationListener = object : LocationListenerAdapter() {
                    override fun onLocationChanged(location: Location) {
                        networkLocation = location
                    }
                }
                // Asks for updates at most every 60 s or 5 m; each fix lands in networkLocation.
                lm.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    60000,
                    5f,
                    networkLocationListener!!
                )
            }

            val locPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            // GPS also needs the fine permission, beyond the coarse one loadAd checked.
            if (locPermission == PackageManager.PERMISSION_GRANTED && lm.getProvider(LocationManager.GPS_PROVIDER) != null) {
                gpsLocationListener = object : LocationListenerAdapter() {
                    override fun onLocationChanged(location: Location) {
                        gpsLocation = location
                    }
                }
                lm.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    60000,
                    5f,
                    gpsLocationListener!!
                )
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Unregisters whichever listeners exist; the references are kept, so a second call repeats the
     * removal.
     */
    private fun stopLocationListeners() {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        networkLocationListener?.let { lm.removeUpdates(it) }
        gpsLocationListener?.let { lm.removeUpdates(it) }
    }



}
