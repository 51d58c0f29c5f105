/*
 * Keeps one shared wrapper around a FirebaseAnalytics handle and logs UI events. Each event is
 * sent as an event name with a single string parameter, and logging is skipped while the handle is
 * null.
 */
package com.tortavio.ghostdetector.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsManager {

	public static AnalyticsManager sharedInstance;
	public FirebaseAnalytics analytics;

	public AnalyticsManager(FirebaseAnalytics analytics) {

	    this.analytics = analytics;
	}

	/**
	 * Creates the shared instance lazily. After the first call the argument is ignored, so a new
	 * handle has to go through refresh.
	 */
	public static AnalyticsManager instance(FirebaseAnalytics analytics) {

	    if(sharedInstance == null) {

			sharedInstance = new AnalyticsManager(analytics);
		}

		return sharedInstance;
	}

	/**
	 * Always installs the given handle, creating the shared instance first if there is none.
	 * Passing null turns logging off.
	 */
	public static void refresh(FirebaseAnalytics analytics) {

	    if(sharedInstance == null) {

	        sharedInstance = new AnalyticsManager(analytics);
        }
        sharedInstance.analytics = analytics;
    }

	public final void logEventWithParam(String event, String paramKey, String paramValue) {

		// With a null handle, every log method does nothing.
		if(analytics != null) {

			Bundle bundle = new Bundle();
			bundle.putString(paramKey, paramValue);
			analytics.logEvent(event, bundle);
		}
	}

	public void logBeepToggled(boolean enabled) {

		// Example: logBeepToggled(true) logs the event "Main activity" with the parameter "beep
		// toggled" set to "true".
		logEventWithParam("Main activity", "beep toggled", String.valueOf(enabled));
	}

	public void logCameraClicked() {

		logEventWithParam("Detector activity", "camera clicked", "camera clicked");
	}
	
	public void logColorChanged(String newColor) {

		logEventWithParam("Main activity", "color changed", newColor);
	}
	
	public void logColorClicked() {

		logEventWithParam("Main activity", "color clicked", "color clicked");
	}
	
	public void logInfoClicked() {

		logEventWithParam("Main activity", "info clicked", "info clicked");
	}
	
	public void logStartClicked() {

		logEventWithParam("Main activity", "start clicked", "start clicked");
	}
}
