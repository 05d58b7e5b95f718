/*
 * Holds one CrypsisConfig for the whole process; getConfig creates a CrypsisConfigLoader on first
 * use, unless setConfig has already supplied a config.
 */
package ir.co.telravan.simorq.commons.crypsis.config;

public class CrypsisConfigHolder {
	private final static CrypsisConfigHolder instance = new CrypsisConfigHolder();
	private CrypsisConfig config;

	private CrypsisConfigHolder() {
	}

	public static synchronized CrypsisConfig getConfig() {
		if (instance.config == null) {
			instance.config = new CrypsisConfigLoader();
		}
		return instance.config;
	}

	public static void setConfig(CrypsisConfig config) {
		instance.config = config;
	}
}
