package ir.co.telravan;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads a manifest listing YAML files and merges all their contents into one flat map keyed by
 * dotted paths. loadConfig decides once whether the config directory exists on disk. It passes
 * that choice to loadYamlFile for every listed file, which parses the file and hands the result to
 * flattenInto.
 */
public class YamlConfigLoader {

	private static final Logger logger = LoggerFactory.getLogger(YamlConfigLoader.class);

	/**
	 * configDir names a directory. "<dir>/manifest" is read from disk if it exists, otherwise from
	 * the classpath root. Each of its lines names a YAML file. Failures are logged, and the map is
	 * always returned, possibly partial.
	 */
	public static Map<String, Object> loadConfig(String configDir) {

		Map<String, Object> config = new HashMap<>();

		int lineCount = -1;
		boolean notInJar = false;

		if (configDir == null || configDir.equals(""))
			configDir = "config";

		try {

			String manifestPath = configDir + "/manifest";
			File file = new File(manifestPath);
			Scanner scanner;

			if (file.exists()) {
				scanner = new Scanner(file);
				notInJar = true;
			} else {
				// The leading slash makes later getResourceAsStream paths absolute, so files
				// resolve from the classpath root rather than this class's package.
				configDir = "/" + configDir;
				scanner = new Scanner(YamlConfigLoader.class.getResourceAsStream("/" + manifestPath));

			}

			try {
				lineCount = 0;
				while (scanner.hasNextLine()) {

					// Trim whites paces
					String line = scanner.nextLine().trim();
					lineCount++;
					// Remove comments & ignore empty lines and comments.
					if (line != null && line.length() != 0 && line.charAt(0) != '#') {

						// Drops a trailing comment, so 'db_main.yml # primary' becomes
						// 'db_main.yml'.
						line = line.split("#", 2)[0].trim();

						// The _ is used in case there are multiple sections from
						// one
						// config files.
						String name = null;
						// The prefix before the first underscore names the section, so
						// 'db_main.yml' and 'db_replica.yml' both write keys starting with 'db.'.
						// A line without an underscore uses the whole line, extension included, as
						// the prefix.
						if (line.contains("_")) {
							name = line.split("_", 2)[0];
							if (line.endsWith("_"))
								throw new LineParseException("Underline with no description in phrase " + line, lineCount);
						} else
							name = line;
						loadYamlFile(configDir + "/" + line, config, name, notInJar);
					}
				}
			} catch (Exception e) {
				// Any failure stops reading the remaining lines. The rethrown LineParseException
				// reaches the outer catch, which only logs it, so files loaded before the failing
				// line stay in the returned map.
				logger.warn(e.getClass().getName() + " happened in parsing " + lineCount, e);
				throw new LineParseException(e.getClass().getName() + " happened in parsing ", lineCount);
			} finally {
				scanner.close();
			}

		} catch (Exception e) {
			logger.warn("Could not load Yaml configuratien");
		}

		return config;
	}

	static Map<String, Object> loadYamlFile(String configFile, Map<String, Object> config, String name,
			boolean notInJar) {
		try {

			Yaml yaml = new Yaml();

			InputStream inputStream = null;
			Map<String, Object> fileConfig = null;

			if (notInJar) {
				File file = new File(configFile);
				try {
					inputStream = new FileInputStream(file);
					fileConfig = (Map<String, Object>) yaml.load(inputStream);
					inputStream.close();
				} catch (Exception e) {
					logger.warn("Unable to open configFile " + configFile, e);

				}
			} else {
				inputStream = YamlConfigLoader.class.getResourceAsStream(configFile);
				fileConfig = (Map<String, Object>) yaml.load(inputStream);
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}

			if (config == null) {
				config = new HashMap<>();
			}

			// Fills the caller's map in place; loadConfig relies on that and ignores the return
			// value.
			flattenInto(fileConfig, config, name);

			return config;
		} catch (Exception e) {
			logger.warn(e.getClass().getName() + " happened when trying to load " + name + " from " + configFile, e);
			return null;
		}
	}

	private static void flattenInto(Map<String, Object> fileConfig, Map<String, Object> config, String name) {
		for (String key : fileConfig.keySet()) {

			if (fileConfig.get(key) instanceof Map) {
				// Nested maps extend the prefix, so name 'db' with {pool: {size: 5}} stores
				// 'db.pool.size' = 5; lists and scalars are stored as they are.
				flattenInto((Map<String, Object>) fileConfig.get(key), config, name + "." + key);
			} else
				config.put(name + "." + key, fileConfig.get(key));
		}
	}

}
