package com.obvilin.app;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/*
 * This class launch analytics we use to check the user behavior on the app
 */
public class AnalyticsApplication extends android.app.Application {
	 //tracker variable
	  private Tracker mTracker;

	  //Initialisation
	  synchronized public Tracker getDefaultTracker() {
	    // The tracker is created lazily on first use and kept for the lifetime of the process.
	    if (mTracker == null) {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      // we get the proprierty id to identify the app
	      mTracker = analytics.newTracker(getString(R.string.google_app_id));
	    }
	    return mTracker;
	  }
}
