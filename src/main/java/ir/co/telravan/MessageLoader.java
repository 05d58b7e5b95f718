/*
 * Reads a YAML message file into a flat map of strings. The document's top level must be a
 * mapping, and each key and value is turned into text with toString. A missing file, or a read or
 * parse error, is logged and yields an empty or partly filled map instead of an exception.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.common.lang.SupportedLanguage;
import ir.co.telravan.desktop.common.resource.api.ResourceStore;
import ir.co.telravan.desktop.common.resource.api.TextResource;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

public class MessageLoader {
	private static final Logger log = LoggerFactory.getLogger(MessageLoader.class);

	/**
	 * This method loads the yaml message files.
	 * 
	 * @param resource
	 *            The message file Resource
	 * 
	 * @return The Message Map
	 */
	public static Map<String, String> loadMessages(TextResource resource) {

		ResourceStore provider = ResourceProvider.getResourceLoader();
		Map<String, String> messages = new HashMap<String, String>();

		log.info("Loading messages in : " + resource.getFile().getAbsolutePath());

		InputStream inputStream = null;
		try {
			// Existence is checked on the resource's file, while the bytes come from the store's
			// openInput for that resource.
			if (resource.getFile().exists()) {
				inputStream = provider.openInput(resource);

				fillMap(inputStream, resource.getLanguage(), messages);
				// close runs only when fillMap returns normally.
				inputStream.close();
				log.info("Loading " + resource.getFile().getAbsolutePath() + " finished");
			} else {
				log.info("Resource does not exist : " + resource.getFile().getAbsolutePath());
			}
		} catch (Exception ex) {
			log.error("Could not load " + resource.getFile().getAbsolutePath() + " in " + resource.getLanguage(), ex);
		}

		return messages;

	}

	@SuppressWarnings("unchecked")
	private static void fillMap(InputStream stream, SupportedLanguage lang, Map<String, String> map) {

		// A top level that is not a mapping, including an empty document, adds nothing. Nested
		// mappings are not flattened, so a map value is stored as its toString text. A YAML null
		// value makes toString throw, which loadMessages logs.
		Object objectMap = new Yaml().load(stream);
		Map<Object, Object> obj;
		if (objectMap instanceof Map<?, ?>) {
			obj = (Map<Object, Object>) objectMap;
			for (Object key : obj.keySet()) {
				map.put(key.toString(), obj.get(key).toString());
			}
		}
	}
}
