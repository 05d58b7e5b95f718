/*
 * Configuration storage whose reads go through ConfigLoader.getValue, so dotted keys descend into
 * the nested maps that load produced.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.core.util.configuration.ConfigStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Read-only storage: put always throws. load replaces the values with ConfigMBeanImpl's
 * loadConfig(configFile) result.
 */
public class JsonConfiguration implements ConfigStorage {

	private Map<String, Object> values = new HashMap<String, Object>();

	private Map<String, Object> snapshot = new HashMap<String, Object>();

	@Override
	public void load(String configFile) {
		// Assigns a new map rather than filling the old one, so earlier values are dropped
		// entirely.
		values = new ConfigMBeanImpl().loadConfig(configFile);

		synchronized (snapshot) {
			snapshot.clear();
			snapshot.putAll(values);
		}

	}

	@Override
	public Object get(String key) {
		// Before any load, values is empty and every key returns null.
		return ConfigLoader.getValue(values, key);
	}

	@Override
	public void put(String key, Object object) {
		throw new RuntimeException("Not supported in Json configuration");
	}

}
