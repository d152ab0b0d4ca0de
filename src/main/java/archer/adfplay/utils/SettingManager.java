/*
 * Manages the ad SDK's configuration. It records the app and device ids, POSTs for config, banner
 * and popup JSON, caches each response as a string in private SharedPreferences, and parses cached
 * strings into AppConfig or Fresh5PlayAds on demand. The constructor must run first, because it
 * opens the preferences that every static read and write uses. initSetting refreshes all three
 * caches in the background, and checkUpdate may show a blocking store-update dialog.
 */
package archer.adfplay.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import archer.adfplay.object.AppConfig;
import archer.adfplay.object.ConfigSetting;
import archer.adfplay.object.Fresh5PlayAds;
import archer.adfplay.object.UpdateSetting;

import com.startapp.android.publish.StartAppSDK;

public class SettingManager {
	
	private Context context;
	
	/**
	 * These ids are static and each constructor call overwrites them, so every instance and the
	 * static loaders share the most recently supplied ids.
	 */
	public static String deviceId;
	
	/**
	 * Only loadConfig sets this field. Once it is non-null, getAppConfig returns it and ignores
	 * later cached strings, including the ones LoadInitConfig writes.
	 */
	private static AppConfig appConfig = null;
	public static String appId = "adfplay_test";
	
	private static SharedPreferences sharedPreferences;
	
	private static final String PREFS_NAME = "5play_caching_config_data";
	private static final String PROPERTY_CONFIG = "config";
	private static final String PROPERTY_BANNER = "banner";
	private static final String PROPERTY_POPUP = "popup";
	
	public static final String baseUrl = "http://ads.example:8888/adsservice-0.0.1-SNAPSHOT";
    public static final String url_get_5play_ads = baseUrl +"/getads/5play";
    public static final String url_get_config = baseUrl +"/getads/config";
    public static final String url_logging_5play_ads = baseUrl + "/logging";
	
	public SettingManager(Context context, String appid) {
		this.context = context;
		SettingManager.deviceId = Constant.getDeviceId(context);
		SettingManager.appId = appid;
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		// A config cached on a previous run supplies the StartApp ids. If a cached AppConfig has
		// no config section, StartApp is not initialised here at all.
		AppConfig savedConfig = getAppConfig();
		ConfigSetting configSetting = null;
		if (savedConfig != null) {
			configSetting =savedConfig.getConfig();
			if (configSetting != null) {
				Log.v("adfplay", "init from server");
				StartAppSDK.init(context, configSetting.getStartapp_developerid(), configSetting.getStartapp_appid(), false);	
			}
		} else {
			Log.v("adfplay", "init default");
			StartAppSDK.init(context, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
		}
			
			
		
		
	}
	
	/**
	 * reload config and ads data from the server in the background
	 */
	public void initSetting(){
		new LoadInitConfig().execute();
	}

    public static void saveSetting(String property, String data) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(property, data);
		// commit writes synchronously on the calling thread. sharedPreferences must already be set
		// by the constructor, or edit() throws NullPointerException.
		editor.commit();
		
	}
    
    public static AppConfig getAppConfig() {
		
		// When there is no in-memory config, the cached JSON is parsed again on every call and the
		// result is not kept, so checkUpdate parses it several times.
		if (appConfig != null) return appConfig; 
		
		String data = loadSaveSetting(PROPERTY_CONFIG);
		if (data != null) {
			Log.v("fplayads", "appconfig:"+data); 
			return StringUtils.gson.fromJson(data, AppConfig.class);
		}
		
		return null;
		
	}
    
    public static Fresh5PlayAds getBanner5play (){
    	String data = loadSaveSetting(PROPERTY_BANNER);
		if (data != null) {
			return StringUtils.gson.fromJson(data, Fresh5PlayAds.class);
		}
		
		return null;
    }
    
    public static Fresh5PlayAds getPopup5play (){
    	String data = loadSaveSetting(PROPERTY_POPUP);
		if (data != null) {
			return StringUtils.gson.fromJson(data, Fresh5PlayAds.class);
		}
		
		return null;
    }
    
    /**
     * Returns null both when the preferences are not yet opened and when the key is absent or
     * holds an empty string, so callers need only one null check.
     */
    public static String loadSaveSetting(String property) {
		if (sharedPreferences != null) {
			String string = sharedPreferences.getString(property, "");
			if (string.length() > 0) {
				return string;
			}
			
		}
		
		return null;
		
	}

    
    /**
     * This is a blocking network call. The raw response is cached before it is parsed, so a body
     * that fails to parse is still stored.
     */
    public AppConfig loadConfig(){
    	String jsonPostData = StringUtils.createJsonAdsPostData(appId, deviceId, null);
		String data = NetworkConnect.sendHTTPPostRequest(url_get_config, jsonPostData, null);
		saveSetting(PROPERTY_CONFIG, data);
		appConfig = StringUtils.gson.fromJson(data, AppConfig.class);
		return appConfig;
    }
    
    /**
     * Sends the same request as loadConfig but returns the raw string without caching or parsing
     * it. LoadInitConfig uses these string variants so that it can store the results on the main
     * thread.
     */
    public String loadStringConfig(){
    	String jsonPostData = StringUtils.createJsonAdsPostData(appId, deviceId, null);
		return NetworkConnect.sendHTTPPostRequest(url_get_config, jsonPostData, null);
    }
    
	public static Fresh5PlayAds load5playBanner() {
		String jsonPostData = StringUtils.createJsonAdsPostData(appId, deviceId,
				Constant.EVENT_BANNER);

		String data = NetworkConnect.sendHTTPPostRequest(url_get_5play_ads,
				jsonPostData, null);
		saveSetting(PROPERTY_BANNER, data);
		return StringUtils.gson.fromJson(data,
				Fresh5PlayAds.class);

	}
	
	public String loadString5playBanner() {
		String jsonPostData = StringUtils.createJsonAdsPostData(appId, deviceId,
				Constant.EVENT_BANNER);

		return NetworkConnect.sendHTTPPostRequest(url_get_5play_ads,
				jsonPostData, null);
	}

	public static Fresh5PlayAds load5playPopup() {
		String jsonPostData = StringUtils.createJsonAdsPostData(appId, deviceId,
				Constant.EVENT_POPUP);

		String data = NetworkConnect.sendHTTPPostRequest(url_get_5play_ads,
				jsonPostData, null);
		saveSetting(PROPERTY_POPUP, data);
	return StringUtils.gson.fromJson(data, Fresh5PlayAds.class);
	}
	
	public String loadString5playPopup() {
		String jsonPostData = StringUtils.createJsonAdsPostData(appId,
				deviceId, Constant.EVENT_POPUP);

		return NetworkConnect.sendHTTPPostRequest(url_get_5play_ads, jsonPostData, null);

	}
    
    /**
     * Returns 0 when the package lookup fails, which is below any positive required version.
     */
    public static int getAppVersion(Context context) {
	    int versionCode = 0;
	    try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
	    }
	    
	    return versionCode;
	 }   
    
    public static void checkUpdate(Context context){
    	if (getAppConfig() == null || getAppConfig().getConfig() == null) {
    		return;
    	}
    	final UpdateSetting updateSetting= getAppConfig().getConfig().getUpdate();
    	// The dialog appears only if force_update is 1, the version string parses to a non-zero
    	// int, and the installed code is lower. For example, "12" with installed 10 shows it,
    	// while "1.2" parses to 0 and is skipped.
    	if (updateSetting != null && updateSetting.getForce_update() == 1) {
    		String strVersion = updateSetting.getVersion();
    		int version = 0;
    		try {
				version = Integer.parseInt(strVersion);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
    		if (version != 0 && getAppVersion(context) < version) {
				showForceUpdate(context);
			}
    	}
    	
    }
    
    public static void showForceUpdate(final Context context) {
    	final UpdateSetting updateSetting = getAppConfig().getConfig().getUpdate();
    	 AlertDialog.Builder builder =new AlertDialog.Builder(context);
    	    builder.setTitle("Cập nhật").setMessage(updateSetting.getMessage())
		    	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    	        @Override
		    	        public void onClick(DialogInterface dialog, int which) {
		    	        	String store_url = updateSetting.getURL();
		    	        	try{
		    	        		int i = store_url.indexOf("?id=");
		    	        		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + store_url.substring(i))));
		    	        	}catch(Exception e){
		    	        		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store_url)));
		    	        	}
		    	        	
		        	
		    	        }
    	   });
    	    
    	    Dialog dialog = builder.create();
    	    dialog.show();
    	    dialog.setCancelable(false);
    }
	
    private class LoadInitConfig extends AsyncTask<Void, Void, String[]>{
		@Override
		protected String[] doInBackground(Void... params) {
			// The slots are fixed: 0 is config, 1 is banner and 2 is popup. The three requests run
			// one after another on the worker thread.
			String[] returnVl = new String[3];
			
			returnVl[0] = loadStringConfig();
			returnVl[1] = loadString5playBanner();
			returnVl[2] = loadString5playPopup();
			
			return returnVl;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the main thread. Null results are skipped, so the previously cached string
			// remains, and the in-memory appConfig is not refreshed.
			if (result[0] != null) {
				Log.v("fplayad", "PROPERTY_CONFIG:"+result[0]);
				saveSetting(PROPERTY_CONFIG, result[0]);
			}
			if (result[1] != null) {
				Log.v("fplayad", "PROPERTY_BANNER:"+result[1]);
				saveSetting(PROPERTY_BANNER, result[1]);
			}
			if (result[2] != null) {
				Log.v("fplayad", "PROPERTY_POPUP:"+result[2]);
				saveSetting(PROPERTY_POPUP, result[2]);
			}
			
		}
	}
}
