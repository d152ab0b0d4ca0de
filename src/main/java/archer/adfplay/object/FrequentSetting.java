/*
 * A Gson-read frequency setting whose popup value is kept as a string.
 */
package archer.adfplay.object;

import com.google.gson.annotations.Expose;

public class FrequentSetting {

	@Expose
	String popup;

	public String getPopup() {
		return popup;
	}
}
