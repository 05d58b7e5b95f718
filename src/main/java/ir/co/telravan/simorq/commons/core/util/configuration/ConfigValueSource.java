/*
 * Tells where a configuration value came from; ConfigBase sets DEFAULT and FILE.
 */
package ir.co.telravan.simorq.commons.core.util.configuration;

public enum ConfigValueSource {
    DEFAULT,
    FILE,
    ADMIN
}
