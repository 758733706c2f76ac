/*
 * Builds query-string payloads for ad requests and reports, encrypts them with EasyAES and strips
 * line breaks from the result. Each method fills a fixed key=value template with String.format,
 * passes the text to EasyAES.encryptString and removes every "\n" from the ciphertext.
 * Interstitial requests fix AdSize to INTERSTITIAL, while banner requests take it from the given
 * AdSize's sizeName.
 */
package com.draravel.sdk.android.security

import com.draravel.sdk.android.model.TrafficDestination
import com.draravel.sdk.android.view.banner.AdSize

class EasyAESWrapper {

    companion object {
        fun encryptInterstitialParam(appKey: String, packageName: String, carrier: String, deviceName: String, networkType: String, conectionType: String, location: String, cAdId: String?, cTrafficDestination: TrafficDestination): String {
            var format =
                "AppPackage=%s&AppKey=%s&AdSize=INTERSTITIAL&carrier=%s&deviceName=%s&netWorkType=%s&connectionType=%s&location=%s&advertisingid=%s&trafficDestination=%s"
            // A null cAdId is written by %s as the text "null", so the field is never left empty.
            format = String.format(format, packageName, appKey, carrier, deviceName, networkType, conectionType, location, cAdId, cTrafficDestination.getTypeTrafficDestination())
            // Removing every "\n" turns the ciphertext into a single line.
            return EasyAES.encryptString(format).replace("\n", "")
        }


        fun encryptBannerParam(appKey: String, packageName: String, size: AdSize, carrier: String, deviceName: String, networkType: String, conectionType: String, location: String, cAdId: String?, cTrafficDestination: TrafficDestination): String {
            var format =
                "AppPackage=%s&AppKey=%s&AdSize=%s&carrier=%s&deviceName=%s&netWorkType=%s&connectionType=%s&location=%s&advertisingid=%s&trafficDestination=%s"
            // Argument order must follow the template, so packageName comes before appKey even
            // though the parameter list has them the other way round.
            format = String.format(
                format, packageName, appKey, size.sizeName, carrier, deviceName,
                networkType, conectionType, location, cAdId, cTrafficDestination.getTypeTrafficDestination()
            )
            return EasyAES.encryptString(format).replace("\n", "")
        }

        fun encryptReportData(appKey: String, packageName: String, adId: String, cAdvertisingId: String?): String {
            val format = "AppPackage=%s&AppKey=%s&AdId=%s&AdvertisingId=%s"
            // A null cAdvertisingId becomes the literal "null" in the payload.
            val parameter = String.format(format, packageName, appKey, adId, cAdvertisingId)
            return EasyAES.encryptString(parameter).replace("\n", "")
        }
    }
}
