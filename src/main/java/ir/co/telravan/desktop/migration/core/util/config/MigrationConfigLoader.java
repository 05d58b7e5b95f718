/*
 * Exposes typed getters over ConfigBase, one per MigrationConfigItem entry, through a single
 * lazily created instance. The constructor hands every entry, each a prefixed key with a default
 * value, to ConfigBase, and each getter casts what getValue returns to the type of that entry's
 * default, so a configured value of another type fails the cast.
 */
package ir.co.telravan.desktop.migration.core.util.config;

import ir.co.telravan.simorq.commons.core.util.configuration.ConfigBase;
import ir.co.telravan.simorq.commons.core.util.configuration.ConfigEntry;

class MigrationConfigLoader extends ConfigBase {

    public static final String KEY_PREFIX = "migration.core.";

    private static MigrationConfigLoader instance;

    public MigrationConfigCenter.ProxyMode getProxyMode() {
        // Text that matches no ProxyMode name in any letter case yields null, which
        // MigrationConfigCenter treats like any non-manual mode.
        return MigrationConfigCenter.ProxyMode.getByName((String)getValue(MigrationConfigItem.PROXY_MODE));
    }

    public String getProxyProtocol() {
        return (String) getValue(MigrationConfigItem.PROXY_PROTOCOL);
    }

    public String getProxyServer() {
        return (String) getValue(MigrationConfigItem.PROXY_SERVER);
    }

    public int getProxyPort() {
        // The cast unboxes an Integer, as the default 8080 is; a null value throws
        // NullPointerException.
        return (int) getValue(MigrationConfigItem.PROXY_PORT);
    }

    public String getProxyUser() {
        return (String) getValue(MigrationConfigItem.PROXY_USER);
    }

    public String getProxyPass() {
        return (String) getValue(MigrationConfigItem.PROXY_PASS);
    }

    public String getDocumentSite() {
        return (String) getValue(MigrationConfigItem.DOCUMENT_SITE);
    }

    public boolean isUpdateEnabled() {
        return (boolean) getValue(MigrationConfigItem.UPDATE_ENABLED);
    }

    public String getFinalizerImageTag() {
        return (String) getValue(MigrationConfigItem.FINALIZER_IMAGE_TAG);
    }

    public static MigrationConfigLoader getInstance(){
        if(instance ==null){
            instance = new MigrationConfigLoader();
        }
        return instance;
    }

    protected MigrationConfigLoader() {
        super(MigrationConfigItem.values());
    }

    enum MigrationConfigItem implements ConfigEntry {

        PROXY_MODE("proxy.mode", "DIRECT"),
        PROXY_PROTOCOL("proxy.protocol", "HTTP"),
        PROXY_SERVER("proxy.server", "127.0.0.1"),
        PROXY_PORT("proxy.port", 8080),
        PROXY_USER("proxy.user", "none"),
        PROXY_PASS("proxy.pass", "none"),
        /**
         * Computed once when the enum initializes: true unless the system property is exactly
         * "false", so an absent property or "FALSE" both give true.
         */
        UPDATE_ENABLED("update.enabled", !"false".equals(System.getProperty("update.enabled"))),
        DOCUMENT_SITE("document.site", "http://migration-tool.example/page/tutorial"),
        FINALIZER_IMAGE_TAG("finalizer.imagetag", "<img src='http://files.example/id/7058761756521634332?view' alt='Migrated to blog.ir service using Mohajer (http://migration-tool.example)' title='Migrated to blog.ir service using Mohajer (http://migration-tool.example)'/>");


        private final String key;
        private final Object defaultValue;

        private MigrationConfigItem(String key, Object defaultValue) {
            // Keys are stored already prefixed, e.g. PROXY_MODE becomes
            // "migration.core.proxy.mode".
            this.key = MigrationConfigLoader.KEY_PREFIX + key;
            this.defaultValue = defaultValue;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public Object getDefaultValue() {
            return defaultValue;
        }
    }

}
