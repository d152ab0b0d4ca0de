/*
 * Shows a 5play popup as a full-screen dialog with the image that fits the screen orientation, and
 * reports closing or failure to the AdCommonPopupView that owns it. loadData uses the vertical and
 * horizontal images from the shared URL cache when both are there; otherwise a background task
 * downloads both before showing. Each display posts a view log. A tap on the image opens the ad's
 * link, posts a click log and closes the dialog.
 */
package archer.adfplay.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import archer.adfplay.R;
import archer.adfplay.object.Fresh5PlayAds;
import archer.adfplay.utils.Constant;
import archer.adfplay.utils.NetworkConnect;
import archer.adfplay.utils.SettingManager;
import archer.adfplay.utils.StaticCacheData;
import archer.adfplay.utils.StringUtils;

public class AdFplayPopupView {
	private Fresh5PlayAds popupInfor;
	private Bitmap bmPopupVer;
	private Bitmap bmPopupHor;
	private Context context;
	private AdCommonPopupView parentAdCommonPopupView;
	/**
	 * Read once in the constructor, so the image follows the orientation when this object was
	 * created, not when the dialog is shown.
	 */
	private int orientation;

	public AdFplayPopupView(Context context, AdCommonPopupView parentAdCommonPopupView) {
		this.context = context;
		this.parentAdCommonPopupView = parentAdCommonPopupView;
		this.orientation = context.getResources().getConfiguration().orientation;
	}

	public void loadData(Fresh5PlayAds popupInfor) {
		if (popupInfor != null) {
			this.popupInfor = popupInfor;
			Bitmap verImg = StaticCacheData.cacheImageFromURL.get(popupInfor.getImg_vertical());
			Bitmap horImg = StaticCacheData.cacheImageFromURL.get(popupInfor.getImg_horizontal());
			// Both images must be cached; if either is missing, both are downloaded again.
			if (verImg != null && horImg != null) {
				this.bmPopupVer = verImg;
				this.bmPopupHor = horImg;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					showImageDialog(verImg, context);
				} else {
					showImageDialog(horImg, context);
				}

			} else {
				new ImageDownLoadTask(popupInfor).execute();
			}
		}

	}

	/**
	 * Posts a JSON log for the popup on a new thread; the response only goes to the log.
	 */
	public void sendPopupLog(final Fresh5PlayAds popupInfor, final String type_log) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonLogPostData = StringUtils.createJsonAdsLogPostData(SettingManager.appId,
						SettingManager.deviceId, popupInfor.getBannerid(), popupInfor.getCampaignid(), Constant.LOG_TYPE_AD_POPUP,
						type_log);
				String data = NetworkConnect.sendHTTPPostRequest(SettingManager.url_logging_5play_ads,
						jsonLogPostData, 5000);
				Log.v("fplayads_xx", "logging popup view: " + data);
			}
		}).start();
	}

	// show dialog fplay image popup
	@SuppressWarnings("deprecation")
	private void showImageDialog(Bitmap bitmap, final Context context) {

		// A null image, as a failed download gives, ends the attempt as a load failure and no
		// dialog is shown.
		if (bitmap == null) {
			parentAdCommonPopupView.processLoadAdsFailed();
		} else {
			sendPopupLog(this.popupInfor, Constant.LOG_TYPE_LOG_VIEW);
			final Dialog ad = new Dialog(context);
			ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = LayoutInflater.from(context);
			@SuppressLint("InflateParams")
			View mainView = inflater.inflate(R.layout.diaglog_image, null);

			ImageView img = (ImageView) mainView.findViewById(R.id.image);
			ImageButton btn = (ImageButton) mainView.findViewById(R.id.btn_close);

			ad.setContentView(mainView);
			ad.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The dialog ignores back presses and outside touches, so only the close button or a
			// tap on the image ends it, and both report a close to the parent.
			ad.setCancelable(false);
			ad.setCanceledOnTouchOutside(false);
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			img.setImageDrawable(drawable);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any exception from dismiss is caught, so the close is still reported to the
					// parent.
					try {
						ad.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

					parentAdCommonPopupView.processClosePopup();
				}
			});
			final String url = popupInfor.getUrl();
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (url != null) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					}

					sendPopupLog(popupInfor, Constant.LOG_TYPE_LOG_CLICK);
					ad.dismiss();
					parentAdCommonPopupView.processClosePopup();
				}
			});
			ad.show();
		}

	}

	// download popup images (vertical and horizontal)
	public class ImageDownLoadTask extends AsyncTask<Void, Void, Bitmap[]> {
		private Fresh5PlayAds popupInfor;

		public ImageDownLoadTask(Fresh5PlayAds popupInfor) {
			this.popupInfor = popupInfor;
		}

		/**
		 * Downloads the vertical and then the horizontal image, caching each under its URL as soon
		 * as it arrives.
		 */
		@Override
		protected Bitmap[] doInBackground(Void... params) {
			Bitmap bitmaps[] = null;
			if (popupInfor != null) {
				bitmaps = new Bitmap[2];
				bitmaps[0] = NetworkConnect.download_Image(popupInfor.getImg_vertical());
				StaticCacheData.cacheImageFromURL.put(popupInfor.getImg_vertical(), bitmaps[0]);
				bitmaps[1] = NetworkConnect.download_Image(popupInfor.getImg_horizontal());
				StaticCacheData.cacheImageFromURL.put(popupInfor.getImg_horizontal(), bitmaps[1]);

				Log.v("fplayad", "download fplay image");
			}

			return bitmaps;
		}

		/**
		 * Runs on the UI thread, where the dialog can be built. It keeps both bitmaps and shows
		 * the one matching the orientation read in the constructor.
		 */
		@Override
		protected void onPostExecute(Bitmap[] result) {
			bmPopupVer = result[0];
			bmPopupHor = result[1];
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				showImageDialog(bmPopupVer, context);
			} else {
				showImageDialog(bmPopupHor, context);
			}
		}
	}
}
