package com.draravel.sdk.android.view.interstitial

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity

import com.draravel.sdk.android.R
import com.draravel.sdk.android.api.RetrofitClient
import com.draravel.sdk.android.api.dto.AdResponse
import com.draravel.sdk.android.security.EasyAESWrapper
import com.bumptech.glide.Glide

import java.io.Serializable

/**
 * Full-screen interstitial that shows up to five ad images in a flipper, reports a show on
 * creation and a click on any image tap, and tells the listener when it is dismissed or clicked.
 */
class BBAdsInterstitialActivity : AppCompatActivity(), Serializable {
    /**
     * The listener is handed over in [listener], not in the intent extras, which Android parcels:
     * a copy would call back an object the caller never sees.
     */
    interface BBAdsInterstitialActivityListener : Serializable {
        fun onAdDismissed()
        fun onAdClicked()
    }

    private lateinit var mAdResponse: AdResponse
    private lateinit var mAppKey: String
    private lateinit var mAdvertisingId: String
    private lateinit var mAdListener: BBAdsInterstitialActivityListener

    companion object {
        /** The listener of the ad being started; InterstitialBundle sets it. */
        var listener: BBAdsInterstitialActivityListener? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, or the title request has no effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_interstitial_ad)

        // Read the ad, app key and advertising ID passed in the intent extras, and the listener
        var extraBundle = this.intent.extras!!
        // These keys must match the ones InterstitialBundle writes; a missing extra or a wrong
        // type throws here and the activity fails to start.
        mAdResponse = extraBundle.getSerializable("ad") as AdResponse
        mAppKey = extraBundle.getSerializable("appKey") as String
        mAdvertisingId = extraBundle.getSerializable("cAdId") as String
        // A process restarted with the ad on screen has no listener to tell; the ad closes.
        mAdListener = listener ?: return finish()
        // Setup the Image Flipper
        val adImageFlipper: ViewFlipper = findViewById(R.id.ad_flipper)
        // The interval comes straight from the ad response and is in milliseconds, as ViewFlipper
        // expects.
        adImageFlipper.flipInterval = mAdResponse.ad.imageInterval

        Glide.with(this).load(mAdResponse.ad.image).into(this.findViewById<ImageView>(R.id.ad_image))
        Glide.with(this).load(mAdResponse.ad.image2).into(this.findViewById<ImageView>(R.id.ad_image2))
        Glide.with(this).load(mAdResponse.ad.image3).into(this.findViewById<ImageView>(R.id.ad_image3))
        Glide.with(this).load(mAdResponse.ad.image4).into(this.findViewById<ImageView>(R.id.ad_image4))
        Glide.with(this).load(mAdResponse.ad.image5).into(this.findViewById<ImageView>(R.id.ad_image5))

        // Add on click listener to account for an open page when a banner is clicked
        // This also needs to send the request to let the server know an ad has been clicked
        findViewById<ImageView>(R.id.ad_image).setOnClickListener {
            // The click is reported before the browser opens, so it is sent even if no app can
            // handle the link.
            reportClick()
            mAdListener.onAdClicked()
            // Every image opens the same link; with no app to handle it nothing opens.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mAdResponse.ad.link))
            try { startActivity(browserIntent) } catch (e: ActivityNotFoundException) {}
        }
        findViewById<ImageView>(R.id.ad_image2).setOnClickListener {
            reportClick()
            mAdListener.onAdClicked()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mAdResponse.ad.link))
            try { startActivity(browserIntent) } catch (e: ActivityNotFoundException) {}
        }
        findViewById<ImageView>(R.id.ad_image3).setOnClickListener {
            reportClick()
            mAdListener.onAdClicked()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mAdResponse.ad.link))
            try { startActivity(browserIntent) } catch (e: ActivityNotFoundException) {}
        }
        findViewById<ImageView>(R.id.ad_image4).setOnClickListener {
            reportClick()
            mAdListener.onAdClicked()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mAdResponse.ad.link))
            try { startActivity(browserIntent) } catch (e: ActivityNotFoundException) {}
        }
        findViewById<ImageView>(R.id.ad_image5).setOnClickListener {
            reportClick()
            mAdListener.onAdClicked()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mAdResponse.ad.link))
            try { startActivity(browserIntent) } catch (e: ActivityNotFoundException) {}
        }

        // Add on click listener to allow the ad to close
        findViewById<ImageView>(R.id.close_button).setOnClickListener {
            this@BBAdsInterstitialActivity.finish()
        }

        // Report that an ad has shown, once: not again when a configuration change recreates it
        if (savedInstanceState == null) reportShow()
    }

    /**
     * The report payload is encrypted with the app key and signed with this app's package name, so
     * the same ad and ID give the same input for show and click.
     */
    private fun reportShow() {
        val encodedPost = EasyAESWrapper.encryptReportData(
            appKey = mAppKey,
            packageName = this.packageName,
            adId = mAdResponse.adId,
            cAdvertisingId = mAdvertisingId
        )
        RetrofitClient.reportShow(encodedPost)
    }

    private fun reportClick() {
        val encodedPost = EasyAESWrapper.encryptReportData(
            appKey = mAppKey,
            packageName = this.packageName,
            adId = mAdResponse.adId,
            cAdvertisingId = mAdvertisingId
        )
        RetrofitClient.reportClick(encodedPost)
    }

    /**
     * Back only closes the ad; dismissal is reported once, from onDestroy.
     */
    override fun onBackPressed() {
        this@BBAdsInterstitialActivity.finish()
    }

    override fun onDestroy() {
        // onDestroy also runs on configuration changes, which recreate the ad still shown.
        if (!isChangingConfigurations && ::mAdListener.isInitialized) mAdListener.onAdDismissed()
        super.onDestroy()
    }
}
