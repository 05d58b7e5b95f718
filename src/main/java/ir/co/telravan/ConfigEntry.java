package ir.co.telravan;

import java.util.Map;

/**
 * This class holds information of a confg entry: its key, its value and a map of values.
 */
public interface ConfigEntry extends ConfigApplier {

    /**
     * @return the values map
     */
    @SuppressWarnings("UnusedDeclaration")
    Map<String, Object> getValues();

    String getKey();

    /**
     * Single value of the entry, separate from the map returned by getValues.
     */
    Object getValue();

    /**
     * @param value the data
     */
    void setValue(Object value);
}
