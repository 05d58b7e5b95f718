/*
 * Text keys with no severity. Each constant's text is fetched by its name from the shared text
 * store, either in the current language or in a requested one.
 */
package ir.co.telravan.desktop.migration.core.util.messaging;

import ir.co.telravan.ResourceProvider;
import ir.co.telravan.desktop.common.lang.SupportedLanguage;
import ir.co.telravan.desktop.common.resource.api.TextKey;

public enum UnicodeString implements TextKey {

	PERSIAN_BAD_URL_CHARACTERS, PERSIAN_SAFE_URL_CHARACTERS, PERSIAN_SAFE_URL_CHARACTERS_REGEX;
	@Override
	public String getLocalText() {
		return ResourceProvider.getTextStore().getCurrentText(this);
	}

	@Override
	public String getText(SupportedLanguage language) {
		return ResourceProvider.getTextStore().getText(this, language);
	}

	@Override
	public String getKey() {
		return toString();
	}
}
