/*
 * Lazily creates one shared manager whose constructor takes storage from ConfigStorageProvider and
 * loads it with a null file name; get and put go straight to that storage.
 */
package ir.co.telravan.simorq.commons.core.util.configuration;

import ir.co.telravan.ConfigStorageProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigManager {
    private static ConfigManager instance;
    private static final Logger log = LoggerFactory.getLogger(ConfigManager.class);
    private static ConfigStorage storage;

    public void load(String configFile) {
        storage.load(configFile);
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private ConfigManager() {
        try {
            storage = ConfigStorageProvider.getInstance();
            load(null);
        } catch (Exception e) {
            log.error("configuration file not found", e);
        }
    }

    public Object get(String key) {
        return storage.get(key);
    }

    public void put(String key, Object value) {
        storage.put(key, value);
    }

}
