/*
 * Wraps a map of any key and value types without copying it, passing lookups, the entry set and
 * the text form through.
 */
package ir.co.telravan.simorq.commons.core.util.configuration;

import java.util.Map;
import java.util.Set;

public class ConfigMap {

    Map<?, ?> map;

    public ConfigMap(Map<?, ?> map) {
        this.map = map;
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public Set<?> entries() {
        return map.entrySet();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
