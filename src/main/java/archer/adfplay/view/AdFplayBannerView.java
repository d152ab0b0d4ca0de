/*
 * Displays a single 5play banner image that opens the banner's link when tapped. loadData takes
 * the banner data and uses the image from the shared URL cache when present, otherwise downloading
 * and caching it. When a new banner is first displayed a view log is posted on a background
 * thread, and taps post a click log. isNewBanner limits view logs to one per new banner, and
 * AdCommonBannerView also sets it.
 */
package archer.adfplay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import archer.adfplay.R;
import archer.adfplay.object.Fresh5PlayAds;
import archer.adfplay.utils.Constant;
import archer.adfplay.utils.NetworkConnect;
import archer.adfplay.utils.SettingManager;
import archer.adfplay.utils.StaticCacheData;
import archer.adfplay.utils.StringUtils;

public class AdFplayBannerView extends RelativeLayout {
	private ImageView imageView;
	private Context context;
	/**
	 * The banner most recently passed to loadData; the download task logs against whichever banner
	 * this is when it finishes.
	 */
	private Fresh5PlayAds bannerInfor;

	public AdFplayBannerView(Context context) {
		super(context);
		init(context);
	}

	public AdFplayBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("InflateParams") 
	public void init(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.fplay_banner_view, this);
		imageView = (ImageView) findViewById(R.id.imageView);
	}

	/**
	 * Posts a JSON log for the banner on a new thread so the network call stays off the caller's
	 * thread. The response is only written to the log.
	 */
	public void sendBannerLog(final Fresh5PlayAds bannerInfor, final String type_log) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonLogPostData = StringUtils.createJsonAdsLogPostData(SettingManager.appId,
						SettingManager.deviceId, bannerInfor.getBannerid(), bannerInfor.getCampaignid(), Constant.LOG_TYPE_AD_BANNER,
						type_log);
				String data = NetworkConnect.sendHTTPPostRequest(SettingManager.url_logging_5play_ads,
						jsonLogPostData, 5000);
				Log.v("fplayads_xx", "logging banner view: " + data);
			}
		}).start();
	}

	/**
	 * Cleared after a view is logged, and set again when the image URL changes or another ad
	 * source is picked. Reloading the same banner each refresh is therefore logged once.
	 */
	public boolean isNewBanner = true;

	public void loadData(Fresh5PlayAds bannerInforLoad) {
		// check if this is new banner

		if (bannerInfor != null && bannerInforLoad != null) {
			if (bannerInforLoad.getImg_banner() != null && bannerInfor.getImg_banner() != null&&!bannerInforLoad.getImg_banner().equals(bannerInfor.getImg_banner())) {
				isNewBanner = true;
			}
		}

		if (bannerInforLoad != null) {
			this.bannerInfor = bannerInforLoad;
			final Bitmap bitmapData = StaticCacheData.cacheImageFromURL.get(bannerInforLoad.getImg_banner());
			if (bitmapData != null) {
				// AdCommonBannerView calls loadData from a worker thread, so the image change and
				// view log are posted to the UI thread.
				imageView.post(new Runnable() {

					@Override
					public void run() {
						imageView.setImageBitmap(bitmapData);
						if (isNewBanner) {
							isNewBanner = false;
							sendBannerLog(bannerInforLoad, Constant.LOG_TYPE_LOG_VIEW);
						}
					}
				});
			} else {
				new ImageDownLoadTask().execute(bannerInforLoad.getImg_banner());
			}
			final String url = bannerInforLoad.getUrl();
			// The click listener is replaced on each load, so a tap opens the current banner's
			// link. A click is logged even when the banner has no URL.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (url != null) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					}

					sendBannerLog(bannerInforLoad, Constant.LOG_TYPE_LOG_CLICK);
				}
			});
		}
	}

	/**
	 * Downloads the banner image in the background and stores it in the shared cache under its
	 * URL, so the next loadData of the same banner finds it.
	 */
	public class ImageDownLoadTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap = null;
			if (urls[0] != null) {
				bitmap = NetworkConnect.download_Image(urls[0]);
				StaticCacheData.cacheImageFromURL.put(urls[0], bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			imageView.post(new Runnable() {

				@Override
				public void run() {
					// A failed download keeps the shown image; a view is logged once per new banner.
					if (result != null) {
						imageView.setImageBitmap(result);
						if (isNewBanner) {
							isNewBanner = false;
							sendBannerLog(bannerInfor, Constant.LOG_TYPE_LOG_VIEW);
						}
					}
				}
			});

		}
	}
}
