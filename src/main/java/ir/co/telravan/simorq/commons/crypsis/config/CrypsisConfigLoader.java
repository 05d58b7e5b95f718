package ir.co.telravan.simorq.commons.crypsis.config;

import ir.co.telravan.simorq.commons.core.util.configuration.ConfigBase;
import ir.co.telravan.simorq.commons.core.util.configuration.ConfigEntry;

/**
 * Binds the CrypsisConfigItem entries to ConfigBase. Every key is prefixed, e.g. "links.url"
 * becomes "crypsis.links.url".
 */
class CrypsisConfigLoader extends ConfigBase implements CrypsisConfig {

	public static final String KEY_PREFIX = "crypsis.";

	protected CrypsisConfigLoader() {
		super(CrypsisConfigItem.values());
	}

	@Override
	public String getLinksUrl() {
		return (String) getValue(CrypsisConfigItem.LINKS_URL);
	}

	@Override
	public LinkStorageType getLinkStorageType() {
		return LinkStorageType.valueOf((String) getValue(CrypsisConfigItem.LINKS_STORAGE));
	}

	@Override
	public String getLinkPattern() {
		return (String) getValue(CrypsisConfigItem.LINKS_PATTERN);
	}

	enum CrypsisConfigItem implements ConfigEntry {

		/** Resource (ASSET) or file (FILE) holding the endpoint list, one endpoint a line. */
		LINKS_URL("links.url", "/config/links.txt"),
		LINKS_STORAGE("links.storage", "ASSET"),
		/** Six groups: name, host, port, username, password, type, e.g. "local;127.0.0.1;8080;;;HTTP". */
		LINKS_PATTERN("links.pattern", "^([^;]*);([^;]*);([^;]*);([^;]*);([^;]*);([^;]*)$");

		private final String key;
		private final Object defaultValue;

		private CrypsisConfigItem(String key, Object defaultValue) {
			this.key = CrypsisConfigLoader.KEY_PREFIX + key;
			this.defaultValue = defaultValue;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public Object getDefaultValue() {
			return defaultValue;
		}
	}
}
