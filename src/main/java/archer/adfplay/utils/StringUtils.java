/*
 * Builds the JSON request bodies: one carrying an event name, and one logging an ad's ids with its
 * ad type and log type. Both add the app id, device id, OS and SDK version under Constant's keys
 * and serialize through the shared gson. The tests match log entries as raw text such as
 * "type_ads":"banner", which relies on the compact output this gson writes.
 */
package archer.adfplay.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public class StringUtils {

	/**
	 * Reads and writes only the @Expose fields of the ad server's objects.
	 */
	public static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public static String createJsonAdsPostData(String appId, String deviceId, String event) {
		JsonObject json = new JsonObject();
		json.addProperty(Constant.KEY_APPID, appId);
		json.addProperty(Constant.KEY_DID, deviceId);
		json.addProperty(Constant.KEY_EVENT, event);
		json.addProperty(Constant.KEY_OS, Constant.OS);
		json.addProperty(Constant.KEY_VERSION_SDK, Constant.SDK_VERSION);
		return gson.toJson(json);
	}

	public static String createJsonAdsLogPostData(String appId, String deviceId, Integer bannerid,
			Integer campaignid, String typeAds, String typeLog) {
		JsonObject json = new JsonObject();
		json.addProperty(Constant.KEY_APPID, appId);
		json.addProperty(Constant.KEY_DID, deviceId);
		json.addProperty(Constant.LOG_KEY_BANNERID, bannerid);
		json.addProperty(Constant.LOG_KEY_CAMPAIGNID, campaignid);
		json.addProperty(Constant.LOG_KEY_TYPE_AD, typeAds);
		json.addProperty(Constant.LOG_KEY_TYPE_LOG, typeLog);
		json.addProperty(Constant.KEY_OS, Constant.OS);
		json.addProperty(Constant.KEY_VERSION_SDK, Constant.SDK_VERSION);
		// The timestamp is the device clock in epoch milliseconds, taken when the body is built
		// rather than when it is sent.
		json.addProperty(Constant.LOG_KEY_TIMESTAMP, System.currentTimeMillis());
		return gson.toJson(json);
	}
}
