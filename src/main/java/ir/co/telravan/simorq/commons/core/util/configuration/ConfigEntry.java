/*
 * Declares a configuration key and the value used when storage has none.
 */
package ir.co.telravan.simorq.commons.core.util.configuration;

public interface ConfigEntry {

    public String getKey();

    public Object getDefaultValue();

}
