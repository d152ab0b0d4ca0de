/*
 * Stand-in for StartApp's SDK, which no registry serves: an interstitial that always loads a blank
 * ad, which shows and is closed at once.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd extends Ad {

	private boolean loaded;

	public StartAppAd(Context context) {
	}

	public void loadAd(AdEventListener listener) {
		loaded = true;
		listener.onReceiveAd(this);
	}

	public boolean showAd() {
		return showAd(null);
	}

	public boolean showAd(AdDisplayListener listener) {
		if (!loaded) {
			return false;
		}
		if (listener != null) {
			listener.adDisplayed(this);
			listener.adHidden(this);
		}
		return true;
	}
}
