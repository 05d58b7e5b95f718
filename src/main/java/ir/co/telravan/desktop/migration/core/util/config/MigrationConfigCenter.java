/*
 * Holds process-wide settings in one lazily created instance whose constructor loads everything
 * once, so most getters afterwards return cached values. Loading detects the operating system,
 * reads user-agent lines from a classpath resource, builds proxy settings from
 * MigrationConfigLoader, reads Persian month names, and reads or creates the serial and version
 * files under a config directory relative to the working directory. getDocumentSite,
 * isUpdateEnabled and getFinalizerImageTag instead ask MigrationConfigLoader on each call.
 * PersianMonth reads its month names from here while its constants initialize, so its first use
 * also triggers this loading.
 */
package ir.co.telravan.desktop.migration.core.util.config;

import ir.co.telravan.DefaultProxySettings;
import ir.co.telravan.simorq.commons.httpclient.api.ProxySettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for holding application wide configuration and also some utilities
 *
 */
public class MigrationConfigCenter {

    private static final Logger LOG = LoggerFactory.getLogger(MigrationConfigCenter.class);
    private static final String TEMP_DIR = "temp";
    private static final String SERIAL_FILE = "config/serial.bman";
    private static final String VERSION_FILE = "config/version.bman";
    private static final String DEFAULT_VERSION = "2.0.0-SNAPSHOT";
    private static MigrationConfigCenter instance;

    private List<String> userAgents;
    private Random random;
    private ProxySettings proxySettings;
    private Properties persianMonths = null;
    private String serial = "NOT_LOADED";
    private ProxyMode proxyMode;
    private SupportedOs os;
    private String version;


    /**
     * Created on the first call and reused afterwards; nothing replaces the instance, so settings
     * loaded at startup stay for the life of the process.
     */
    public static MigrationConfigCenter getInstance(){
        if(instance ==null){
            instance = new MigrationConfigCenter();
        }
        return instance;
    }

    private MigrationConfigCenter(){
        init();
    }

    /**
     * Each loader catches its own failure, so one failure leaves its field at its start value and
     * loading goes on: userAgents empty, proxySettings null, persianMonths null, serial "NOT_LOADED",
     * version DEFAULT_VERSION.
     */
    private void init() {
        LOG.debug("initiating...");
        random = new Random();
        detectOs();
        loadUserAgents();
        loadProxySettings();
        loadPersianMonths();
        loadSerial();
        loadVersion();
        LOG.debug("initiation done.");
    }

	private void detectOs() {
		String osName = System.getProperty("os.name");
        LOG.info("RunningOn " +osName);
		// Matching is by lowercase substring in this order, e.g. "Windows 10" gives WINDOWS and
		// "Mac OS X" gives MAC; any other name ends the process with status 1 instead of leaving
		// os unset.
		if (osName.toLowerCase().contains("windows")) {
			os = SupportedOs.WINDOWS;
		} else if (osName.toLowerCase().contains("linux")) {
			os = SupportedOs.LINUX;
		} else if (osName.toLowerCase().contains("mac os")) {
			os = SupportedOs.MAC;
		} else {
			LOG.error("Unsupported os type : " + osName);
			System.exit(1);
		}
	}

    private void loadProxySettings() {
        LOG.debug("loading config file...");
        try {
            MigrationConfigLoader mcl = MigrationConfigLoader.getInstance();
            // proxyMode is kept even when building the manual settings below fails; mode text that
            // matches no ProxyMode gives null here.
            proxyMode = mcl.getProxyMode();
            LOG.debug("Setting up " + proxyMode + " proxy");
            // Only MANUAL builds proxy settings. DIRECT, SYSTEM and an unknown mode (null) leave
            // proxySettings null.
            if(proxyMode== ProxyMode.MANUAL) {
                // proxySettings is assigned before its fields are set, so a failure partway, such
                // as a protocol name that is not exactly a Proxy.Type constant like HTTP or SOCKS,
                // leaves a non-null object with only the earlier fields set.
                proxySettings = new DefaultProxySettings();
                proxySettings.setType(Proxy.Type.valueOf(mcl.getProxyProtocol()));
                proxySettings.setHost(mcl.getProxyServer());
                proxySettings.setPort(mcl.getProxyPort());
                String proxyUser = mcl.getProxyUser();
                // The user value "none" in any letter case means no credentials, so neither
                // username nor password is set.
                if (!proxyUser.equalsIgnoreCase("none")) {
                    proxySettings.setUsername(proxyUser);
                    proxySettings.setPassword(mcl.getProxyPass());
                }
            }
        } catch (Exception e) {
            LOG.error("Could not load config file", e);
        }
    }

    private void loadUserAgents(){
        LOG.debug("loading UserAgents...");
        userAgents = new ArrayList<>();
        try {
            // Every line becomes one entry, blank lines included; a missing resource makes
            // getResourceAsStream return null, the Scanner constructor fails, and the list stays
            // empty.
            Scanner s = new Scanner(MigrationConfigCenter.class.getResourceAsStream("/text/browsers.bcf"));
            while (s.hasNextLine()){
                String userAgent = s.nextLine();
                userAgents.add(userAgent);
            }
            s.close();
            LOG.debug("loading UserAgents done.");
        }catch (Exception e ) {
            LOG.error("Could not load userAgents", e);
        }
    }

    private void loadPersianMonths() {
        LOG.debug("loading persian month");
        Properties p = new Properties();
        try {
            p.load(MigrationConfigCenter.class.getResourceAsStream("/text/persian_month.properties"));
            // Assigned only after a full successful load, so a read error leaves persianMonths
            // null rather than partly filled.
            persianMonths = p;
            LOG.debug("finished loading persianMonth");
        } catch (IOException e) {
            LOG.error("Could not load persianMonth", e);
        }
    }

    public List<String> getUserAgents() {
        return userAgents;
    }

    /**
     * Each entry has an equal chance; with an empty list nextInt(0) throws
     * IllegalArgumentException.
     */
    public String randomUserAgent(){
        return userAgents.get(random.nextInt(userAgents.size()));
    }

    public ProxyMode getProxyMode() {
        return proxyMode;
    }

    public ProxySettings getProxySettings(){
        return proxySettings;
    }

    public Properties getPersianMonths() {
        return persianMonths;
    }

    /**
     * Returns the relative name only; nothing here creates the directory.
     */
    public String getTempDir() {
        return TEMP_DIR;
    }

    public String getVersion() {
        return version;
    }

    private void loadSerial() {
        LOG.debug("Loading serial number");
        try {
            File serialFile = new File(SERIAL_FILE);
            // On first run a random UUID is written with a trailing newline and read back on later
            // runs, so the serial stays the same across restarts; writing needs the config
            // directory to exist already, otherwise FileWriter fails and the serial stays
            // unloaded.
            if(!serialFile.exists()){
                LOG.debug("Serial file could not be found, generating...");
                FileWriter fw = new FileWriter(serialFile);
                UUID uuid = UUID.randomUUID();
                fw.write(uuid.toString()+"\n");
                fw.close();
                serial = uuid.toString();

                LOG.debug("Serial generated : " +serial);
            }else {
                Scanner s = new Scanner(serialFile);
                // Only the first line is read; an empty file throws NoSuchElementException, which
                // the catch below logs.
                serial = s.nextLine();
                s.close();
                LOG.debug("Serial loaded : " + serial);
            }
            LOG.debug("Done loading serial");
        }catch (Exception e){
            LOG.error("Exception in Loading/Generating serial number", e);
        }
    }

    private void loadVersion() {
        LOG.debug("Loading version");
        try {
            File version = new File(VERSION_FILE);
            Scanner s = new Scanner(version);
            // Only the first line counts; a missing or empty file falls back to DEFAULT_VERSION in
            // the catch.
            this.version = s.nextLine();
            s.close();
            LOG.info("Version loaded : " + this.version);
        }catch (Exception e){
            LOG.error("Could not load version", e);
            this.version = DEFAULT_VERSION;
        }
    }

    public String getSerial() {
        return serial;
    }

    public String getDocumentSite() {
        return MigrationConfigLoader.getInstance().getDocumentSite();
    }

    public boolean isUpdateEnabled() {
        return MigrationConfigLoader.getInstance().isUpdateEnabled();
    }

    public boolean isWindows() {
        return os == SupportedOs.WINDOWS;
    }

    public String getFinalizerImageTag() {
        return MigrationConfigLoader.getInstance().getFinalizerImageTag();
    }

    public enum ProxyMode {
        DIRECT,SYSTEM,MANUAL;

        /**
         * Case-insensitive match against the constant names, e.g. "manual" gives MANUAL; no match,
         * null included, returns null.
         */
        public static ProxyMode getByName(String name){
            for (ProxyMode value : values()) {
                if (value.toString().equalsIgnoreCase(name))
                    return value;
            }
            return null;
        }
    }

    public enum  SupportedOs {
    	WINDOWS, LINUX, MAC
    }
}
