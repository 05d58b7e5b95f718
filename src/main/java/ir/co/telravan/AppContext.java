/*
 * Holds application-wide settings behind a shared instance that is created on first use: the data
 * directory and the Persian interface language, both fixed in the constructor. It also builds the
 * updater by wiring an HTTP client, with proxy settings applied, into a forwarding downloader.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.common.lang.SupportedLanguage;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.desktop.updater.core.update.Updater;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.nio.file.Paths;

public class AppContext {

    private static AppContext INSTANCE = null;

    private String dataDir;
    private SupportedLanguage language;

    public AppContext() {
        dataDir = "data/";
        language = SupportedLanguage.PERSIAN;
    }

    /**
     * The instance is created lazily on the first call and reused afterwards. The constructor is
     * public, so instances made with new are separate from this one.
     */
    public static AppContext getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppContext();
        }
        return INSTANCE;
    }

    /**
     * Translucency is reported as supported only when the migration config says the platform is
     * Windows.
     */
    public boolean isTranslucencySupported() {
        return MigrationConfigCenter.getInstance().isWindows();
    }

    public String getDataDir() {
        return dataDir;
    }

    public String getUpdateDirectory() {
        return "";
    }

    public SupportedLanguage getLanguage() {
        return language;
    }

    public Updater createUpdater() {

        HttpClient httpClient = DownloadUtils.createHttpClient();
        // The proxy is applied before the client is wrapped, so every download the updater starts
        // uses the configured client.
        HttpFetcher.applyProxy(httpClient);

        ForwardingDownloader downloader =
                new ForwardingDownloader(new HttpDownloader(httpClient, 3, 5000));
        return new Updater(Paths.get(getUpdateDirectory()), downloader);
    }
}
