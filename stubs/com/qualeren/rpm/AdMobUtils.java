package com.qualeren.rpm;

import android.app.Activity;

/**
 * Stand-in for the ad banner: the ad service is not rebuilt here, so no ad is loaded or shown.
 */
public class AdMobUtils {

	public static void loadAd(Activity activity) {
	}
}
