/*
 * Holds the ad settings that Gson parses from the server's config JSON: ad unit ids, banner and
 * popup switches, a banner refresh value, StartApp ids, and nested update, frequent-ads and fb
 * settings. SettingManager reads the StartApp ids when it initialises that SDK, and reads the
 * update block when it decides on a forced update. The class has no logic beyond its getters and
 * setters.
 */
package archer.adfplay.object;

import com.google.gson.annotations.Expose;

public class ConfigSetting {

	/**
	 * Numeric settings are Integer rather than int, so a key missing from the JSON leaves the
	 * field null, and callers that unbox them must check first.
	 */
	@Expose
	Integer admob_android;
	@Expose
	String admodID_banner;
	@Expose
	String admodID_popup;
	@Expose
	Integer refresh_banner;
	@Expose
	Integer show_banner;
	@Expose
	Integer show_popup;
	@Expose
	Integer startapp_prob;
	/**
	 * SettingManager's constructor passes both StartApp ids straight to StartAppSDK.init, so a
	 * null here reaches that call unchanged.
	 */
	@Expose
	String startapp_developerid;
	@Expose
	String startapp_appid;
	/**
	 * Nested objects stay null when the JSON omits them, and checkUpdate tests update for null
	 * before using it.
	 */
	@Expose
	UpdateSetting update;
	@Expose
	FrequentSetting frequent_ads;
	@Expose
	FbSetting fb;
	
	public Integer getAdmob_android() {
		return admob_android;
	}
	public void setAdmob_android(Integer admob_android) {
		this.admob_android = admob_android;
	}
	public Integer getStartapp_prob() {
		return startapp_prob;
	}
	public void setStartapp_prob(Integer startapp_prob) {
		this.startapp_prob = startapp_prob;
	}
	public String getStartapp_developerid() {
		return startapp_developerid;
	}
	public void setStartapp_developerid(String startapp_developerid) {
		this.startapp_developerid = startapp_developerid;
	}
	public String getStartapp_appid() {
		return startapp_appid;
	}
	public void setStartapp_appid(String startapp_appid) {
		this.startapp_appid = startapp_appid;
	}
	public UpdateSetting getUpdate() {
		return update;
	}
	public void setUpdate(UpdateSetting update) {
		this.update = update;
	}
	public FrequentSetting getFrequent_ads() {
		return frequent_ads;
	}
	public void setFrequent_ads(FrequentSetting frequent_ads) {
		this.frequent_ads = frequent_ads;
	}
	public FbSetting getFb() {
		return fb;
	}
	public void setFb(FbSetting fb) {
		this.fb = fb;
	}
	public String getAdmodID_banner() {
		return admodID_banner;
	}
	public void setAdmodID_banner(String admodID_banner) {
		this.admodID_banner = admodID_banner;
	}
	public Integer getRefresh_banner() {
		return refresh_banner;
	}
	public void setRefresh_banner(Integer refresh_banner) {
		this.refresh_banner = refresh_banner;
	}
	public String getAdmodID_popup() {
		return admodID_popup;
	}
	public void setAdmodID_popup(String admodID_popup) {
		this.admodID_popup = admodID_popup;
	}
	public Integer getShow_banner() {
		return show_banner;
	}
	public void setShow_banner(Integer show_banner) {
		this.show_banner = show_banner;
	}
	public Integer getShow_popup() {
		return show_popup;
	}
	public void setShow_popup(Integer show_popup) {
		this.show_popup = show_popup;
	}
	
	
	
}
