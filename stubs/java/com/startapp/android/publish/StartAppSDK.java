/*
 * Stand-in for StartApp's SDK, which no registry serves: starting it sets nothing up, as no ads are
 * served here.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String developerId, String appId, boolean returnAds) {
	}
}
