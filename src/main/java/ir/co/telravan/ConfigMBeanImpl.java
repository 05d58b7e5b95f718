/*
 * JMX bean that forwards each loadConfig argument, treated as a resource URL, to
 * ConfigLoader.loadConfiguration and returns that map.
 */
package ir.co.telravan;

import java.util.Map;

import javax.management.NotificationBroadcasterSupport;

public class ConfigMBeanImpl extends NotificationBroadcasterSupport implements ConfigMBean {
    @Override
    public Map<String, Object> loadConfig(String resourceUrl) {
        return ConfigLoader.loadConfiguration(resourceUrl);
    }
}
