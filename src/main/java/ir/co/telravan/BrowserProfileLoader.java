/*
 * Builds browser profiles from a properties file at the classpath root: each key becomes a profile
 * name, and its value is parsed into a header map. Loading runs from getProfiles through
 * loadProfilesFromClasspath and readProfiles to buildProfiles. Each step is public, so a caller
 * can start from a stream or a Properties object instead. A missing file yields an empty list, and
 * an unreadable stream raises IllegalStateException.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.crypsis.api.CrypsisProfile;
import ir.co.telravan.simorq.commons.crypsis.api.ProfileSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowserProfileLoader implements ProfileSource {

    private static final Logger logger = LoggerFactory.getLogger(BrowserProfileLoader.class);
    private static final String profilesFileName = "profiles.properties";

    @Override
    public List<CrypsisProfile> getProfiles() {
        return loadProfilesFromClasspath();
    }

    public List<CrypsisProfile> loadProfilesFromClasspath() {
        // The file is looked up through the calling thread's context class loader.
        InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(profilesFileName);
        if (inputStream == null) {
            logger.error("Browser configuration file is not found. " +
                    "You should put this file on root of the class path: " + profilesFileName);
            return Collections.emptyList();
        }

        return readProfiles(inputStream);
    }

    public List<CrypsisProfile> readProfiles(InputStream profileStream) {
        Objects.requireNonNull(profileStream);
        Properties profiles = new Properties();
        try {
            profiles.load(profileStream);
        } catch (IOException e) {
            throw new IllegalStateException("Error reading browser configuration file.", e);
        }
        return buildProfiles(profiles);
    }

    public List<CrypsisProfile> buildProfiles(Properties profiles) {
        Objects.requireNonNull(profiles);
        List<CrypsisProfile> browsers = new ArrayList<>(profiles.size());
        // Properties is hash-based, so the order of the returned list does not follow the file
        // order.
        for (Map.Entry<Object, Object> entry : profiles.entrySet()) {
            try {
                String name = entry.getKey().toString();
                Map<String, String> headers = parseHeaders(entry.getValue().toString());
                browsers.add(new BrowserProfile(name, headers));
            } catch (Exception e) {
                logger.warn("Bad entry in browser configuration file: " + entry, e);
            }
        }

        if (logger.isTraceEnabled()) {
            logger.trace("Number of profiles read is " + browsers.size());
        }

        return browsers;
    }

    /**
     * Divide profile string and create key-value part of each one (header)
     *
     * @param content The string containing the profile title and all it's headers
     * @return Map of headers and their name.
     */
    private Map<String, String> parseHeaders(String content) {
        //component split by bsp
        String[] comp = content.split("<bsp>");
        Map<String, String> headers = new HashMap<>(comp.length * 2 + 1);
        /*
		 * First element is profile and is not needed
		 */
        for (int i = 1; i < comp.length; i++) {
            String[] sub = comp[i].split(":", 2);
            headers.put(sub[0].trim(), sub[1].trim());
        }
        return headers;
    }

}
