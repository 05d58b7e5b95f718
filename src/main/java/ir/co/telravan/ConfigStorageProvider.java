/*
 * Process-wide configuration store backed by a map from YamlConfigLoader, loaded on the first get
 * or put unless load is called first. Keys are the flattened dotted names that YamlConfigLoader
 * produces.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.core.util.configuration.ConfigStorage;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigStorageProvider implements ConfigStorage {

    private final static Logger logger = LoggerFactory.getLogger(ConfigStorageProvider.class);
    private static ConfigStorageProvider instance;
    private Map<String, Object> config = null;

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static ConfigStorageProvider getInstance() {
        if (instance == null) {
            instance = new ConfigStorageProvider();
        }
        return instance;
    }

    private ConfigStorageProvider() {

    }

    private void loadDefaultConfig() {
        try {
            // A null name makes YamlConfigLoader read the
            // "config" directory.
            load(null);

        } catch (Exception e) {
            logger.error("Failed to load Config file", e);
        }
    }

	@Override
	public void load(String configDir) {
		// Replaces the whole map, so values added earlier through put are dropped on reload.
		this.config = YamlConfigLoader.loadConfig(configDir);
		logger.info("Config loaded");
		for (String key : config.keySet())
			logger.info(key + " : " + get(key));
	}

    @Override
    public Object get(String key) {
        if (config == null) {
            loadDefaultConfig();
        }
        // A missing key is only logged; the caller gets null.
        if (!config.containsKey(key))
            logger.info("Requested config key does not exists :" + key);
        return config.get(key);
    }

    @Override
    public void put(String key, Object o) {
        if (config == null) {
            loadDefaultConfig();
        }
        config.put(key, o);

    }

}
