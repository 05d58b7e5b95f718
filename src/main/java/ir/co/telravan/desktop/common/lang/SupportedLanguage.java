/*
 * Lists the languages that texts can be kept in, each with a two-letter code name.
 */
package ir.co.telravan.desktop.common.lang;

public enum SupportedLanguage {
   PERSIAN("FA"), ENGLISH("EN");

   private final String codeName;

   SupportedLanguage(final String codeName) {
      this.codeName = codeName;
   }

   public String getCodeName() {
      return codeName;
   }

   /**
    * @param text
    *           like: "EN", "fa"
    * @return appropriate enum (null if not found)
    */
   public static SupportedLanguage getByText(final String text) {
      // Matches either the code or the constant name, ignoring case, so "fa" and "persian" both
      // give PERSIAN; null matches nothing and gives null.
      for(final SupportedLanguage l : SupportedLanguage.values()) {
	 if( l.codeName.equalsIgnoreCase(text)
	       || l.toString().equalsIgnoreCase(text) ) {
	    return l;
	 }
      }
      return null;
   }

}
