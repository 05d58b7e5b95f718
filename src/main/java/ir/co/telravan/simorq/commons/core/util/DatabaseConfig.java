/*
 * Exposes two database settings, a URL and a port, through one eagerly created shared instance.
 * Each enum constant pairs a full key, built by adding a fixed prefix to its short name, with a
 * default value. The getters read each value from the base class by its constant.
 */
package ir.co.telravan.simorq.commons.core.util;

import ir.co.telravan.simorq.commons.core.util.configuration.ConfigBase;
import ir.co.telravan.simorq.commons.core.util.configuration.ConfigEntry;

public class DatabaseConfig extends ConfigBase {

    private static final String KEY_PREFIX = "commons.core.database.";

    private static final DatabaseConfig INSTANCE = new DatabaseConfig();

    public static DatabaseConfig getInstance() {
        return INSTANCE;
    }

    private DatabaseConfig() {
        super(DatabaseConfigItem.values());
    }

    public String getUrl() {
        return (String) this.getValue(DatabaseConfigItem.URL);
    }

    public int getPort() {
        // The stored value is unboxed to int, so a PORT value that is not an Integer throws
        // ClassCastException.
        return (int) this.getValue(DatabaseConfigItem.PORT);
    }

    enum DatabaseConfigItem implements ConfigEntry {

        URL("url", "localhost"),
        PORT("port", 27017);

        private String key;
        private Object defaultValue;

        DatabaseConfigItem(String key, Object defaultValue) {
            this.key = KEY_PREFIX + key;
            this.defaultValue = defaultValue;
        }

        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public Object getDefaultValue() {
            return this.defaultValue;
        }
    }
}
