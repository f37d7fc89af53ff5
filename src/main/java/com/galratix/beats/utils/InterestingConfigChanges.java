/*
 * Tracks the last seen configuration and density so that only some changes report true.
 * Orientation, for example, is recorded but never reported on its own.
 */
package com.galratix.beats.utils;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Tells a loader whether the configuration has changed in a way that changes what it shows.
 */
public class InterestingConfigChanges {

	private final Configuration mLastConfiguration = new Configuration();
	private int mLastDensity;

	/** Takes the current configuration and returns true if it differs in density, locale, UI mode or layout. */
	public boolean applyNewConfig(Resources res) {
		// updateFrom copies the new values into mLastConfiguration on every call and returns a
		// bitmask of the fields that differed.
		int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
		// mLastDensity starts at 0, so the first call with a real density returns true.
		boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
		if (densityChanged || (configChanges & (ActivityInfo.CONFIG_LOCALE
				| ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
			// Updated only on the reporting path. When density is unchanged this writes the same
			// value.
			mLastDensity = res.getDisplayMetrics().densityDpi;
			return true;
		}
		return false;
	}
}
