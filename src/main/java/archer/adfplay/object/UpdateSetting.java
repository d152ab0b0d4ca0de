/*
 * A Gson-read update notice holding a force flag, version, message and store URL, with field names
 * matching the JSON keys exactly.
 */
package archer.adfplay.object;

import com.google.gson.annotations.Expose;

public class UpdateSetting {

	@Expose
	Integer force_update;
	@Expose
	String version;
	@Expose
	String message;
	@Expose
	String URL;

	public Integer getForce_update() {
		return force_update;
	}
	public String getVersion() {
		return version;
	}
	public String getMessage() {
		return message;
	}
	public String getURL() {
		return URL;
	}
}
