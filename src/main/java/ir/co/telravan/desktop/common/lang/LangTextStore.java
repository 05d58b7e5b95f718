/*
 * Keeps translated texts in memory, grouped first by language and then by text key, in one lazily
 * created instance. On creation it takes the configured default language as the current one and
 * merges every configured resource into the maps. Lookups return null when a language or key has
 * no text.
 */
package ir.co.telravan.desktop.common.lang;

import ir.co.telravan.MessageLoader;
import ir.co.telravan.desktop.common.resource.api.TextKey;
import ir.co.telravan.desktop.common.resource.api.TextResource;
import ir.co.telravan.desktop.common.resource.api.TextStore;

import java.util.HashMap;
import java.util.Map;

public class LangTextStore implements TextStore {

   private static LangTextStore instance;

   private Map<SupportedLanguage, Map<String, String>> textsByLanguage = new HashMap<SupportedLanguage, Map<String, String>>();
   private SupportedLanguage currentLanguage;

   /**
    * Synchronized so that concurrent first calls build only one store.
    */
   public static synchronized LangTextStore getInstance() {
      if( instance == null ) {
	 instance = new LangTextStore();
      }
      return instance;
   }

   private LangTextStore() {
      this.currentLanguage = LangConfig.getDefaultLanguage();

      for(final TextResource resource : LangConfig.getLangResources()) {
	 this.loadResource(resource);
      }
   }

   @Override
   public String getCurrentText(final TextKey textKey) {
      final Map<String, String> map = this.textsByLanguage.get(this.currentLanguage);
      if( map != null ) {
	 return map.get(textKey.getKey());
      } else {
	 return null;
      }
   }

   @Override
   public String getText(final TextKey textKey,
	 final SupportedLanguage language) {
      // A language with no map gives null rather than failing.
      if( this.textsByLanguage.containsKey(language) ) {
	 return this.textsByLanguage.get(language)
	       .get(textKey.getKey());
      } else {
	 return null;
      }
   }

   @Override
   public boolean putText(final TextKey textKey,
	 final SupportedLanguage language, final String text) {
      // True only if a non-null text was already stored; the per-language map is created on first
      // use.
      final boolean replacement = this.getText(textKey, language) != null;

      Map<String, String> map = this.textsByLanguage.get(language);
      if( map == null ) {
	 map = new HashMap<String, String>();
	 this.textsByLanguage.put(language, map);
      }
      map.put(textKey.getKey(), text);
      return replacement;
   }

   @Override
   public void loadResource(final TextResource resource) {
      final Map<String, String> map = MessageLoader
	    .loadMessages(resource);

      final SupportedLanguage language = resource.getLanguage();
      Map<String, String> languageMap = this.textsByLanguage.get(language);
      if( languageMap == null ) {
	 languageMap = new HashMap<String, String>();
	 this.textsByLanguage.put(language, languageMap);
      }
      // Keys already loaded for this language are overwritten, so a later resource wins over an
      // earlier one.
      languageMap.putAll(map);
   }

}
