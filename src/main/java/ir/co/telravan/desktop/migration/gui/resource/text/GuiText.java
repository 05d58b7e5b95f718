/*
 * Text keys for GUI labels. Each constant's name is its lookup key, and its text comes from the
 * shared text store in either the current language or a given one.
 */
package ir.co.telravan.desktop.migration.gui.resource.text;

import ir.co.telravan.ResourceProvider;
import ir.co.telravan.desktop.common.lang.SupportedLanguage;
import ir.co.telravan.desktop.common.resource.api.TextKey;

public enum GuiText implements TextKey {
	DELETE_FROM_LIST, WEBLOG_NAME, USER_NAME, LAST_SYNC, DESTINATION_ADDRESS, MIGRATION_KEY, APP_TITLE, CHOOSE_EXPORT_FILE;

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
