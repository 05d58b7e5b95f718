package ir.co.telravan.desktop.common.resource.api;

import ir.co.telravan.desktop.common.lang.SupportedLanguage;

/**
 * The key to retrieve appropriate text in current language, or specific
 * language.
 * 
 */
public interface TextKey {

   /**
    * @return the text in default language
    */
   public String getLocalText();

   /**
    * @param lang
    * @return appropriate text in given language
    */
   public String getText(SupportedLanguage lang);

   /**
    * @return the Key
    */
   String getKey();
}
