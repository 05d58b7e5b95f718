package ir.co.telravan.simorq.commons.crypsis.config;

/**
 * Links URL and line pattern, plus where links are stored, either as ASSET or FILE.
 */
public interface CrypsisConfig {
	enum LinkStorageType {
		ASSET,
		FILE
	}

	String getLinksUrl();

	LinkStorageType getLinkStorageType();

	String getLinkPattern();
}
