/*
 * Keeps one value per declared entry: the constructor seeds each key with the entry's default and
 * marks it DEFAULT, then loadOverrides swaps in any value the shared ConfigManager holds and marks
 * it FILE.
 */
package ir.co.telravan.simorq.commons.core.util.configuration;

import java.util.HashMap;
import java.util.Map;

public abstract class ConfigBase {

    protected final Map<String, Object> values;
    protected final HashMap<String, ConfigValueSource> sources;
    protected final ConfigEntry[] entries;

    protected ConfigBase(ConfigEntry[] entries) {
        this.entries = entries;
        values = new HashMap<>();
        sources = new HashMap<>();
        for (ConfigEntry entry : entries) {
            values.put(entry.getKey(), entry.getDefaultValue());
            sources.put(entry.getKey(), ConfigValueSource.DEFAULT);
        }
        // This runs at the end of the constructor, so a subclass override sees entries and both
        // maps filled but none of the subclass's own fields set yet.
        loadOverrides();
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public Object getValue(ConfigEntry entry) {
        return values.get(entry.getKey());
    }

    public ConfigValueSource getSource(String key) {
        return sources.get(key);
    }

    /**
     * Takes stored values over the defaults; keys without a stored value get their default written back.
     */
    protected void loadOverrides() {
        ConfigManager manager = ConfigManager.getInstance();
        for (ConfigEntry entry : entries) {
            Object overrideValue = manager.get(entry.getKey());
            // A stored null counts as missing, so it cannot override a default; the default is
            // written into storage instead.
            if (overrideValue != null) {
                values.put(entry.getKey(), overrideValue);
                sources.put(entry.getKey(), ConfigValueSource.FILE);
            } else {
                manager.put(entry.getKey(), entry.getDefaultValue());
            }
        }
    }
}
