/*
 * Fills one banner slot with one of three ad sources: an AdMob banner, a StartApp banner or a
 * 5play banner view. init builds all three hidden and hides the container, then show draws a
 * random number against the configured percentages and calls one show method, which hides the
 * other two sources. The AdMob container becomes visible only once its ad has loaded. The 5play
 * path starts a worker thread that reloads the 5play banner each refresh period while the view
 * stays on screen, and listThreadWrapper tracks those threads so each new call stops the older
 * ones.
 */
package archer.adfplay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import archer.adfplay.R;
import archer.adfplay.object.AppConfig;
import archer.adfplay.object.Fresh5PlayAds;
import archer.adfplay.object.ThreadWrapper;
import archer.adfplay.utils.SettingManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.Banner;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdCommonBannerView extends RelativeLayout {

	private AdView adView;
	private Banner startAppBanner;
	private AdFplayBannerView adFplayBannerView;

	/**
	 * Worker threads started by showFPlay, each with a status: 1 while it should keep running, 0
	 * once told to stop, 2 once its loop has ended. The copy-on-write list lets showFPlay remove
	 * entries while iterating over it.
	 */
	private CopyOnWriteArrayList<ThreadWrapper> listThreadWrapper = new CopyOnWriteArrayList<>();

	public AdCommonBannerView(Context context) {
		super(context);
		init(context);
	}

	public AdCommonBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("InflateParams") 
	public void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.common_banner_view, this, true);

		adView = new AdView(context);
		adView.setAdSize(AdSize.SMART_BANNER);
		if (SettingManager.getAppConfig() != null) {
			if (SettingManager.getAppConfig().getConfig() != null)
				adView.setAdUnitId(SettingManager.getAppConfig().getConfig().getAdmodID_banner());
		} else {
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		}
		
		RelativeLayout.LayoutParams adViewParameters = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adViewParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(adView, adViewParameters);
		adView.setVisibility(View.GONE);

		adFplayBannerView = (AdFplayBannerView) findViewById(R.id.adFplayBannerView);
		adFplayBannerView.setVisibility(View.GONE);

		startAppBanner = (Banner) findViewById(R.id.startAppBanner);
		startAppBanner.hideBanner();

		setVisibility(View.GONE);
	}

	public void show() {
		AppConfig appConfig = SettingManager.getAppConfig();
		if (appConfig != null && appConfig.getConfig() != null) {
			if (appConfig.getConfig().getShow_banner() == 1) {
				// calculate probability
				Integer admob_prob = appConfig.getConfig().getAdmob_android();
				Integer startapp_prob = appConfig.getConfig().getStartapp_prob();
				// num_random is 0 to 99, and the two probabilities are percentages laid end to
				// end, with 5play taking whatever is left of 100. With admob_prob 40 and
				// startapp_prob 30, draws 0 to 39 pick AdMob, 40 to 69 pick StartApp and 70 to 99
				// pick 5play.
				int num_random = new Random().nextInt(100);
				if (num_random < admob_prob) {
					Log.v("fplayad", "show admob");
					// Marking the 5play view as new means that, when a 5play banner is shown again
					// later, its first image is logged as a fresh view.
					adFplayBannerView.isNewBanner = true;
					showAdmob();
				} else if (num_random >= admob_prob && num_random < (admob_prob + startapp_prob)) {
					Log.v("fplayad", "show startapp");
					adFplayBannerView.isNewBanner = true;
					showStartApp();
				} else {
					Log.v("fplayad", "show 5play");
					showFPlay();
				}
			}
		}
	}

	public void showStartApp() {
		adView.setVisibility(View.GONE);
		adFplayBannerView.setVisibility(View.GONE);

		setVisibility(View.VISIBLE);
		startAppBanner.showBanner();
	}

	/**
	 * The container and ad view become visible only in onAdLoaded. A failed load hides just the ad
	 * view and leaves the container's visibility as it was.
	 */
	private void showAdmob() {
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {

			@SuppressLint("NewApi") 
			@Override
			public void onAdLoaded() {
				Log.v("f5play", "admob  loaded");
				AdCommonBannerView.this.setVisibility(View.VISIBLE);
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

			@SuppressLint("NewApi") 
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.v("f5play", "admob can't loaded");
				adView.setVisibility(View.GONE);
				super.onAdFailedToLoad(errorCode);
			}

		});
		adFplayBannerView.setVisibility(View.GONE);
		startAppBanner.hideBanner();
	}

	/**
	 * Runs on the worker thread from showFPlay. It hands the banner from SettingManager to the
	 * banner view, then blocks for refresh_banner seconds, so 30 gives a 30000 ms pause before the
	 * next reload. When no banner is returned it returns without sleeping.
	 */
	private void reload5playBanner(Integer refresh_banner) {
		Fresh5PlayAds fplaybanner = SettingManager.load5playBanner();
		if (fplaybanner != null) {
			adFplayBannerView.loadData(fplaybanner);
			try {
				Thread.sleep(refresh_banner * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void showFPlay() {
		startAppBanner.hideBanner();
		adView.setVisibility(View.GONE);

		adFplayBannerView.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);

		if (SettingManager.getAppConfig() != null) {
			final Integer refresh_banner = SettingManager.getAppConfig().getConfig().getRefresh_banner();

			// Drops finished threads (status 2), then sets every remaining one to 0 so it leaves
			// its loop after its current sleep. Only the thread started below keeps reloading.
			for (ThreadWrapper threadWrapper : this.listThreadWrapper) {
				if (threadWrapper.status == 2) {
					this.listThreadWrapper.remove(threadWrapper);
				}
			}
			for (ThreadWrapper threadWrapper : this.listThreadWrapper) {
				threadWrapper.status = 0;
			}
			final ThreadWrapper threadWrapper = new ThreadWrapper(null, 1);
			Thread t = new Thread(new Runnable() {
				boolean firstPass = true;

				@Override
				public void run() {
					while (threadWrapper.status == 1) {
						Log.v("fplayads_thread",
								"__" + Thread.currentThread().getId() + "__" + Thread.currentThread().getName());
						// The first pass loads without checking isShown. Later passes reload only
						// while the banner view is shown, and otherwise end the loop by setting
						// status 0; the wrapper then gets status 2 so the next showFPlay removes
						// it.
						if (this.firstPass) {
							reload5playBanner(refresh_banner);
							this.firstPass = false;
						} else {
							if (adFplayBannerView.isShown()) {
								reload5playBanner(refresh_banner);
							} else {
								// view is no longer shown, stop this thread
								Log.v("fplayads_thread", "__" + Thread.currentThread().getId() + "__off thread");
								threadWrapper.status = 0;
							}
						}
					}
					threadWrapper.status = 2;
				}
			});
			t.start();
			threadWrapper.thread = t;
			this.listThreadWrapper.add(threadWrapper);
		}

	}

}
