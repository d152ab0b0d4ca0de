/*
 * Shared string constants for request and log payloads, plus a cached device identifier.
 * getDeviceId builds the identifier once per process from telephony and secure-settings values and
 * keeps it in a static field, so later calls return that first result even when given a different
 * Context.
 */
package archer.adfplay.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Constant {

    /**
     * Key config
     */
    public static final String KEY_APPID = "appid";
    public static final String KEY_EVENT = "event";
    public static final String KEY_DID = "did";
    public static final String KEY_OS = "os";
    public static final String KEY_VERSION_SDK = "version_sdk";
    
    public static final String EVENT_BANNER = "banner";
    public static final String EVENT_APP_OPEN = "app_open";
    public static final String EVENT_APP_EXIT = "app_exit";
	public static final String EVENT_POPUP = "popup";
	
	
    /**
     * The log ad-type values are aliases of the event names, so a banner log and a banner request
     * carry the same string.
     */
    public static final String LOG_TYPE_AD_BANNER = EVENT_BANNER;
    public static final String LOG_TYPE_AD_POPUP = EVENT_POPUP;
    
	public static final String LOG_KEY_CAMPAIGNID = "campaignid";
	public static final String LOG_KEY_BANNERID = "bannerid";
	public static final String LOG_KEY_TYPE_AD = "type_ads";
	public static final String LOG_KEY_TYPE_LOG = "type_log";
	public static final String LOG_KEY_TIMESTAMP = "timestamp_local";
	
	public static final String LOG_TYPE_LOG_CLICK = "click";
	public static final String LOG_TYPE_LOG_VIEW = "view";
	
	
	
	public static final String SDK_VERSION = "1";
	public static final String OS = "android";
	
	private static String deviceId = null; 
	
	public static String getDeviceId(Context context) {
      
          if (deviceId != null) return deviceId;
          
          TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
          StringBuilder strBuilder = new StringBuilder();

          // The parts are joined in the order device id, SIM serial, ANDROID_ID, with no
          // separator, and any null part is skipped; ANDROID_ID is read only when the telephony
          // service exists.
          if (tm != null) {
               if (tm.getDeviceId() != null) {
            	   strBuilder.append(tm.getDeviceId());
               }
               
               if (tm.getSimSerialNumber() != null) {
            	   strBuilder.append(tm.getSimSerialNumber());
               }

               if (context != null && context.getContentResolver() != null) {
                    String aId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (aId != null) {
                    	strBuilder.append(aId);
                    }
               }
          }
          

          // When every source is missing, as with no telephony service, a fixed string is cached
          // and returned, so the result is never empty.
          if (strBuilder.length() == 0) {
        	  deviceId = "android-no-device-id";
        	  return deviceId;
          }

          deviceId = strBuilder.toString();
          return deviceId;
      }
	
}
