/*
 * Reads a JSON file from the classpath into a map of top-level keys, using flattenValue to
 * collapse nested objects and lists of objects into flat maps. getValue then walks a map produced
 * this way with dotted keys. A missing resource throws; a parse failure is logged and leaves an
 * empty or partly filled map.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.core.util.configuration.ConfigManager;
import ir.co.telravan.simorq.commons.core.util.configuration.ConfigMap;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import lombok.SneakyThrows;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigLoader {
	private static final Logger logger = LoggerFactory.getLogger(ConfigLoader.class);

	@SneakyThrows
	public static Map<String, Object> loadConfiguration(String urlName) {
		Map<String, Object> result = new HashMap<String, Object>();
		InputStream inputStream = null;
		if (urlName == null) {
			urlName = "configuration.json";
		}
		// A null name falls back to configuration.json, resolved from the classpath root through
		// ConfigManager's class; @SneakyThrows lets the FileNotFoundException escape without a
		// throws clause.
		inputStream = ConfigManager.class.getResourceAsStream("/" + urlName);
		if (inputStream == null) {
			throw new FileNotFoundException(urlName);
		}

		ObjectMapper mapper = new ObjectMapper();
		try {
			HashMap<String, Object> parsed = mapper.readValue(inputStream, HashMap.class);

			String key = null;
			Map<String, Object> value = null;
			boolean add;
			for (Entry<String, Object> entry : parsed.entrySet()) {
				value = new HashMap<String, Object>();
				add = true;
				// A value that flattens to a map is copied into a new map; anything else, such as
				// a number or a list holding non-maps, is stored as it is.
				Object flattened = flattenValue(entry.getValue());
				if (flattened instanceof Map) {
					value.putAll((Map<? extends String, ? extends Object>) flattened);
				}
				else {
					add = false;
				}
				key = entry.getKey();

				if (add) {
					result.put(key, value);
				}
				else {
					result.put(key, flattened);
				}
			}
			inputStream.close();
		}
		catch (Exception e) {
			logger.warn("an error in reading cofiguration File ", e);
		}
		return result;
	}

	/**
	 * Maps keep their keys, with values flattened recursively. A list whose elements all flatten
	 * to maps is merged into one map, later keys overwriting earlier ones: [{"a":1},{"a":2,"b":3}]
	 * becomes {a=2, b=3}. A list with any non-map element comes back unchanged, and an empty list
	 * becomes an empty map.
	 */
	private static Object flattenValue(Object value) {
		Map<String, Object> fMap = new HashMap<String, Object>();
		if (value instanceof List) {
			for (Object object : (List<Object>) value) {
				if (flattenValue(object) instanceof Map) {
					fMap.putAll((Map<? extends String, ? extends Object>) flattenValue(object));
				}
				else {
					return value;
				}
			}
			return fMap;

		}
		else if (value instanceof Map) {
			for (Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
				fMap.put((String) entry.getKey(), flattenValue(entry.getValue()));
			}
			return fMap;
		}
		else {
			return value;
		}
	}

	/**
	 * Descends one level per dot-separated part: "db.pool.size" reads "db", then "pool", then
	 * "size". A non-map in the middle gives null. If the first part is not a map, the whole key,
	 * dots included, is looked up directly.
	 */
	public static Object getValue(Map<String, Object> config, String key) {
		String[] keys = key.split("\\.");
		Object conf = null;
		ConfigMap configMap = null;
		if (config.get(keys[0]) instanceof Map) {
			conf = new ConfigMap((Map<Object, Object>) config.get(keys[0]));
			for (int i = 1; i < keys.length; i++) {
				configMap = (ConfigMap) conf;
				conf = configMap.get(keys[i]);
				if (conf instanceof Map) {
					conf = new ConfigMap((Map<Object, Object>) conf);
				}
				else if (i < keys.length - 1) {
					return null;
				}
			}
		}
		else {
			conf = config.get(key);
		}
		return conf;
	}
}
