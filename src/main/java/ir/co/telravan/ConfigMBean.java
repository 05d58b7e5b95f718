/*
 * Management interface exposing one operation that returns a named configuration as a map.
 */
package ir.co.telravan;

import java.util.Map;

public interface ConfigMBean {
    Map<String, Object> loadConfig(String configurationName);
}
