/*
 * Lookup and storage of texts by key, either in the current language or in a given one, plus bulk
 * loading from a text resource.
 */
package ir.co.telravan.desktop.common.resource.api;

import ir.co.telravan.desktop.common.lang.SupportedLanguage;

public interface TextStore {

   public String getCurrentText(final TextKey textKey);

   public String getText(final TextKey textKey, final SupportedLanguage language);

   public boolean putText(final TextKey textKey, final SupportedLanguage language, final String text);

   public void loadResource(final TextResource resource);
}
