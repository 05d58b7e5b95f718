package ir.co.telravan.simorq.commons.crypsis.config;

/**
 * Base URL plus where links are stored, either as ASSET or FILE.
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
