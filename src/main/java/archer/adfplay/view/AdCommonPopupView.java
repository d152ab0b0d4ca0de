/*
 * Shows a full-screen popup ad from one of three sources: an AdMob interstitial, StartApp or a
 * 5play image dialog, picked at random by configured percentages. Callers either call show
 * directly or call showWithCheckCounting, which lets only every Nth request through. Each source
 * reports back through processClosePopup when the popup closes and processLoadAdsFailed when no ad
 * could be loaded. Both forward to the PopupEventInterface given to setEventPopup, if one was set.
 * The 5play source is an AdFplayPopupView that calls these two methods on this object.
 */
package archer.adfplay.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import archer.adfplay.object.AppConfig;
import archer.adfplay.object.FrequentSetting;
import archer.adfplay.object.Fresh5PlayAds;
import archer.adfplay.utils.NetworkConnect;
import archer.adfplay.utils.SettingManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

import java.util.Random;

public class AdCommonPopupView {
	private Context context;
	private PopupEventInterface eventPopup;
	private AdFplayPopupView adFplayPopupView;
	private InterstitialAd interstitialAd;
	private StartAppAd startAppAd;

	public void setEventPopup(PopupEventInterface eventPopup) {
		this.eventPopup = eventPopup;
	}

	/**
	 * Both report methods do nothing while no listener has been set.
	 */
	public void processLoadAdsFailed() {
		if (this.eventPopup != null) {
			Log.v("fplayad", "popup load ads failed");
			this.eventPopup.loadAdFailEvent();
		}
	}

	public void processClosePopup() {
		if (this.eventPopup != null) {
			Log.v("fplayad", "popup general close");

			this.eventPopup.closeEvent();
		}
	}

	public AdCommonPopupView(Context context) {
		this.context = context;
		init(context);
	}

	public void init(Context context) {

		interstitialAd = new InterstitialAd(context);
		if (SettingManager.getAppConfig() != null) {
			if (SettingManager.getAppConfig().getConfig() != null)
				interstitialAd.setAdUnitId(SettingManager.getAppConfig().getConfig().getAdmodID_popup());
		} else {
			interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		}

		adFplayPopupView = new AdFplayPopupView(context, this);

		startAppAd = new StartAppAd(context);

	}

	/**
	 * Counts popup requests since the last one that was let through; countingPopUp resets it.
	 */
	private int countingShowPopup = 0;

	/**
	 * Returns true on every Nth call, N being the popup frequency parsed from the config text.
	 * With "3", calls one and two return false, and the third returns true and resets the count.
	 * If the frequency is missing or not a number it never returns true, while the count keeps
	 * growing.
	 */
	public boolean countingPopUp() {
		countingShowPopup++;
		if (SettingManager.getAppConfig() != null && SettingManager.getAppConfig().getConfig() != null) {
			FrequentSetting frequentSetting = SettingManager.getAppConfig().getConfig().getFrequent_ads();
			if (frequentSetting != null) {
				Integer frequency = null;
				try {
					frequency = Integer.parseInt(frequentSetting.getPopup());
				} catch (NumberFormatException e) {
				}
				if (frequency != null) {
					if (countingShowPopup >= frequency) {
						countingShowPopup = 0;
						return true;
					}
				}
			}
		}

		return false;
	}

	public void showWithCheckCounting() {
		if (this.countingPopUp()) {
			this.show();
		}
	}

	/**
	 * Returns true once a config exists and the network is available, whether or not show_popup
	 * enabled a popup. The source is chosen as in the banner: with admob_prob 40 and startapp_prob
	 * 30, draws 0 to 39 pick AdMob, 40 to 69 StartApp and 70 to 99 5play.
	 */
	public boolean show() {
		boolean result = false;
		AppConfig appConfig = SettingManager.getAppConfig();
		if (appConfig != null) {

			// check if network available
			if (NetworkConnect.isNetworkAvailable(this.context)) {
				if (appConfig.getConfig() != null) {
					if (appConfig.getConfig().getShow_popup() == 1) {
						// calculate probability
						Integer admob_prob = appConfig.getConfig().getAdmob_android();
						Integer startapp_prob = appConfig.getConfig().getStartapp_prob();

						int num_random = new Random().nextInt(100);
						if (num_random < admob_prob) {
							Log.v("fplayad", "show admob");
							showAdmob();
						} else if (num_random >= admob_prob && num_random < (admob_prob + startapp_prob)) {
							Log.v("fplayad", "show startapp");
							showStartappPopup();
						} else {
							Log.v("fplayad", "show 5play");
							showFPlay();
						}
					}
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Loads a StartApp ad and displays it once received. Hiding it counts as closing the popup,
	 * and a failed load is reported as a load failure.
	 */
	public void showStartappPopup() {
		startAppAd.loadAd(new AdEventListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				startAppAd.showAd();
				startAppAd.showAd(new AdDisplayListener() {
					
					@Override
					public void adHidden(Ad ad) {
						Log.v("fplayad", "startapp hidden");
						processClosePopup();
					}
					
					@Override
					public void adDisplayed(Ad ad) {
					}
					
					@Override
					public void adClicked(Ad ad) {
					}
				});
			}

			@Override
			public void onFailedToReceiveAd(Ad ad) {
				processLoadAdsFailed();
			}
		});
	}

	/**
	 * The interstitial is shown from onAdLoaded, so it appears as soon as the request completes.
	 * Closing it or failing to load reaches the event listener through the two report methods.
	 */
	public void showAdmob() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}

			@Override
			public void onAdClosed() {
				Log.v("fplayad", "admob close");
				processClosePopup();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				processLoadAdsFailed();
			}
		});
	}

	public void showFPlay() {
		// The cached popup shows at once; with none cached yet, the one being loaded shows when it
		// arrives, or the failure is reported.
		final Fresh5PlayAds cached = SettingManager.getPopup5play();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The load runs on a worker thread even when a cached popup is shown, but its
				// result is used only when nothing was cached. The result is posted to the main
				// looper because loadData may open a Dialog, which has to be built on the UI
				// thread.
				final Fresh5PlayAds loaded = SettingManager.load5playPopup();
				if (cached == null)
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (loaded != null) adFplayPopupView.loadData(loaded);
							else processLoadAdsFailed();
						}
					});
			}
		}).start();
		if (cached != null)
			adFplayPopupView.loadData(cached);

	}
}
