package com.draravel.sdk.android.view.interstitial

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
     * The listener travels inside the intent extras, so it and everything it captures must be
     * Serializable.
     */
    interface BBAdsInterstitialActivityListener : Serializable {
        fun onAdDismissed()
        fun onAdClicked()
    }

    private lateinit var mAdResponse: AdResponse
    private lateinit var mAppKey: String
    private lateinit var mAdvertisingId: String
    private lateinit var mAdListener: BBAdsInterstitialActivityListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, or the title request has no effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_interstitial_ad)

        // Read the ad, app key, advertising ID and listener passed in the intent extras
        var extraBundle = this.intent.extras!!
        // These keys must match the ones InterstitialBundle writes; a missing extra or a wrong
        // type throws here and the activity fails to start.
        mAdResponse = extraBundle.getSerializable("ad") as AdResponse
        mAppKey = extraBundle.getSerializable("appKey") as String
        mAdvertisingId = extraBundle.getSerializable("cAdId") as String
        mAdListener = extraBundle.getSerializable("listener") as BBAdsInterstitialActivityListener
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
            // Every image opens the same link; an ad link with no handling app makes startActivity
            // throw.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mAdResponse.ad.link))
            startActivity(browserIntent)
        }
        findViewById<ImageView>(R.id.ad_image2).setOnClickListener {
            reportClick()
            mAdListener.onAdClicked()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mAdResponse.ad.link))
            startActivity(browserIntent)
        }
        findViewById<ImageView>(R.id.ad_image3).setOnClickListener {
            reportClick()
            mAdListener.onAdClicked()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mAdResponse.ad.link))
            startActivity(browserIntent)
        }
        findViewById<ImageView>(R.id.ad_image4).setOnClickListener {
            reportClick()
            mAdListener.onAdClicked()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mAdResponse.ad.link))
            startActivity(browserIntent)
        }
        findViewById<ImageView>(R.id.ad_image5).setOnClickListener {
            reportClick()
            mAdListener.onAdClicked()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mAdResponse.ad.link))
            startActivity(browserIntent)
        }

        // Add on click listener to allow the ad to close
        findViewById<ImageView>(R.id.close_button).setOnClickListener {
            this@BBAdsInterstitialActivity.finish()
        }

        // Report that an ad has shown
        reportShow()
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
        // onDestroy also runs on configuration changes, so the listener can hear onAdDismissed
        // more than once per ad.
        mAdListener.onAdDismissed()
        super.onDestroy()
    }
}
