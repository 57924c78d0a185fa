/*
 * Creates one Google Analytics tracker on first request and hands the same instance to every later
 * caller; synchronization keeps concurrent first calls from building two.
 */
package ru.melvoto.spoapp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    // Общий трекер метрики для всех экранов
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("spoapp");
        }
        return mTracker;
    }
}
