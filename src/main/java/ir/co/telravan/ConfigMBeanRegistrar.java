/*
 * Registers a ConfigMBeanImpl with the platform MBean server under a fixed object name as a side
 * effect of construction, so creating an instance exposes loadConfig over JMX. Registration
 * failures are logged, not thrown.
 */
package ir.co.telravan;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for register Config an get methods.
 *
 *
 */
public class ConfigMBeanRegistrar {

    private static final Logger logger = LoggerFactory.getLogger(ConfigMBeanRegistrar.class);

    public ConfigMBeanRegistrar() {

        MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
        try {

            ObjectName objectName = new ObjectName("ir.co.telravan.simorq.zaal.util.configuration:type=ConfigurationMiddleWare");
            ConfigMBean configMBean = new ConfigMBeanImpl();
            mBeanServer.registerMBean(configMBean, objectName);

        } catch (MalformedObjectNameException | InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException e) {
            // A second construction in the same JVM lands here with
            // InstanceAlreadyExistsException; the warning is logged and the first bean stays
            // registered.
            logger.warn("Could not config MBeanServer", e);
        }

    }
}
