package com.beltatia.lanuevaprensa;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/** The application: loads the stored configuration (lists' k_app_*) and holds the Google Analytics tracker every screen reports to. */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity or service, so a process started without a screen still reads
        // the stored k_app_* values.
        lists.CargoConfiguracion(this);
    }

    /**
     * Synchronized, so two first calls at once still create a single tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }
}
