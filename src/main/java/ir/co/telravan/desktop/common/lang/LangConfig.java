/*
 * Reads the lang module's settings through one shared instance and turns them into the default
 * language and a list of per-language text resources. Each entry key is prefixed with the module
 * name. A resource's language comes from the mark between the last underscore and the extension of
 * its file name.
 */
package ir.co.telravan.desktop.common.lang;

import ir.co.telravan.TextFileResource;
import ir.co.telravan.desktop.common.resource.api.TextResource;
import ir.co.telravan.simorq.commons.core.util.configuration.ConfigBase;
import ir.co.telravan.simorq.commons.core.util.configuration.ConfigEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configurations of common.lang module
 * 
 */
public class LangConfig extends ConfigBase {
   private static final Logger log = LoggerFactory
	    .getLogger(LangConfig.class);
   public static final String MODULE_NAME = "common.lang";
   private static final LangConfig INSTANCE = new LangConfig();
   /**
    * The greedy leading part makes the group capture what follows the last underscore, so for
    * "./msgs_fa.properties" the group is "fa"; the unescaped dot matches any one character.
    */
   private static final Pattern LANG_FILE_PATTERN = Pattern
	    .compile(".*_([\\w]*).[\\w]*");

   protected LangConfig() {
      super(LangConfigItem.values());
   }

   /**
    * Returns null when the configured value matches no language code or constant name.
    */
   public static SupportedLanguage getDefaultLanguage() {
      return SupportedLanguage.getByText((String) INSTANCE
	       .getValue(LangConfigItem.DEFAULT_LANG));
   }

   public static List<TextResource> getLangResources() {
      List<TextResource> result = new ArrayList<TextResource>();
      try {
	 String resourceBase = (String) INSTANCE
	       .getValue(LangConfigItem.RESOURCE_BASE);
	 // An empty base becomes "." and a slash is added when missing, so base "res" with file
	 // "a_en.txt" gives "res/a_en.txt".
	 if( resourceBase.equals("") ) {
	    resourceBase = ".";
	 }
	 if( !resourceBase.endsWith("/") ) {
	    resourceBase += '/';
	 }
	 List<?> resources = (List<?>) INSTANCE
	       .getValue(LangConfigItem.RESOURCE_FILES);
	 for(Object resource : resources) {
	    String resourcePath = resourceBase + resource.toString();
	    Matcher m = LANG_FILE_PATTERN.matcher(resourcePath);
	    if( m.matches() ) {
	       String mark = m.group(1);
	       // An unknown mark gives a null language, which is still passed on with the resource.
	       SupportedLanguage lang = SupportedLanguage.getByText(mark);
	       result.add(new TextFileResource(resourcePath, lang));
	    } else {
	       log.warn("Could not find language mark in Address "
		     + resourcePath);
	    }
	 }
      } catch (Exception e) {
	 // Any failure, such as a setting of the wrong type, ends the loop, and the resources added
	 // before it are still returned.
	 log.warn("Could not load lang resources", e);
      }
      return result;
   }

   /**
    * Configuration entries of lang module
    * 
    */
   public enum LangConfigItem implements ConfigEntry {
      DEFAULT_LANG("default_lang", "FA"),
      RESOURCE_BASE("resource_base", "."),
      RESOURCE_FILES("resource_files", new ArrayList<String>());

      private final String key;
      private final Object defaultValue;

      LangConfigItem(final String key, final Object defaultValue) {
	 // Keys take the form "common.lang.default_lang".
	 this.key = LangConfig.MODULE_NAME + "." + key;
	 this.defaultValue = defaultValue;
      }

      public String getKey() {
	 return key;
      }

      public Object getDefaultValue() {
	 return defaultValue;
      }
   }
}
