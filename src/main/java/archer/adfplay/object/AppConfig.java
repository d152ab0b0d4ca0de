/*
 * A Gson-read wrapper whose one exposed field holds the ConfigSetting.
 */
package archer.adfplay.object;

import com.google.gson.annotations.Expose;

public class AppConfig {

	@Expose
	ConfigSetting config;

	public ConfigSetting getConfig() {
		return config;
	}
}
