/*
 * Stand-in for StartApp's SDK, which no registry serves: it keeps the ids the app starts it with
 * and serves no ads.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	public static String developerId;
	public static String appId;

	public static void init(Context context, String developerId, String appId, boolean returnAds) {
		StartAppSDK.developerId = developerId;
		StartAppSDK.appId = appId;
	}
}
