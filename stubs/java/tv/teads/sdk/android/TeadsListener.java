// Stand-in for the Teads SDK's TeadsListener (tv.teads.sdk.android is not served): the callbacks
// BBAdsBannerExternal overrides, each doing nothing by default.
package tv.teads.sdk.android;

public abstract class TeadsListener {
    public void onAdLoaded(float adRatio) {}
    public void onAdFailedToLoad(AdFailedReason adFailedReason) {}
    public void onError(String description) {}
    public void onAdDisplayed() {}
    public void closeAd() {}
    public void onAdPlaybackChange(int state) {}
}
