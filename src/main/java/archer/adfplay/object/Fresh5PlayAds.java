/*
 * A Gson-read description of one ad: its banner and campaign ids, image urls for the banner,
 * vertical and horizontal layouts, and the url a click opens.
 */
package archer.adfplay.object;

import com.google.gson.annotations.Expose;

public class Fresh5PlayAds {

	/**
	 * The ids are boxed, so a key missing from the JSON leaves null.
	 */
	@Expose
	Integer bannerid;
	@Expose
	Integer campaignid;
	@Expose
	String img_banner;
	@Expose
	String img_vertical;
	@Expose
	String img_horizontal;
	@Expose
	String url;

	public Integer getBannerid() {
		return bannerid;
	}
	public Integer getCampaignid() {
		return campaignid;
	}
	public String getImg_banner() {
		return img_banner;
	}
	public String getImg_vertical() {
		return img_vertical;
	}
	public String getImg_horizontal() {
		return img_horizontal;
	}
	public String getUrl() {
		return url;
	}
}
