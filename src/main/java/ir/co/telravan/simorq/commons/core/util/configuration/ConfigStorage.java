/*
 * Loads configuration from a named file and reads or writes values by key.
 */
package ir.co.telravan.simorq.commons.core.util.configuration;

public interface ConfigStorage {

    public void load(String configFile);

    public Object get(String key);

    public void put(String key, Object value);

}
