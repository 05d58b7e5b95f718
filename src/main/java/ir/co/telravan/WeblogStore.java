/*
 * Keeps a list of blogs on disk. A manifest lists one YAML file name per line, and each blog lives
 * in its own YAML file in the same directory. The list loads lazily on the first getWeblogs and
 * stays in memory; addWeblog and deleteWeblog update both the list and the files, and saveAll
 * rewrites everything. saveManifest and deleteWeblog use the in-memory list directly, so the list
 * must be loaded before either is called.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.common.lang.SupportedLanguage;
import ir.co.telravan.desktop.common.resource.api.ResourceStore;
import ir.co.telravan.desktop.migration.core.entities.Blog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeblogStore {

	private static final Logger logger = LoggerFactory.getLogger(WeblogStore.class);

	private static final String MANIFEST_FILE_NAME = "manifest.bm";

	private final String directory;
	private List<Blog> weblogs = null;

	private final YamlResource<Map<String, Object>> manifestFile;

	public WeblogStore(String directory) {
		// A trailing slash lets file names be appended directly: "data" becomes "data/".
		if (!directory.endsWith("/")) {
			directory += '/';
		}

		this.directory = directory;
		manifestFile = new YamlResource<>(directory + MANIFEST_FILE_NAME);
	}

	public List<Blog> getWeblogs() {
		if (weblogs == null) {
			loadWeblogs();
		}

		return weblogs;
	}

	public void saveAll() {
		if (weblogs == null) {
			return;
		}

		saveManifest();

		for (Blog weblog : weblogs) {
			saveWeblog(weblog);
		}
	}

	/**
	 * Rebuilt from the current list, so the manifest's order matches the list's.
	 */
	public void saveManifest() {
		StringBuffer contents = new StringBuffer();

		for (Blog weblog : weblogs) {
			contents.append(buildFileName(weblog));
			contents.append("\n");
		}

		ResourceProvider.getResourceLoader().write(manifestFile, contents.toString());
	}

	public void saveWeblog(Blog weblog) {

		String contents = YamlUtil.toYaml(weblog);
		YamlResource<Map<String, Object>> file = new YamlResource<>(directory + buildFileName(weblog));

		ResourceProvider.getResourceLoader().write(file, contents);
	}

	/**
	 * The sanitised blog name, then the provider's text, then ".yaml": blog "myblog" with a
	 * provider whose toString is "P" gives "myblog.P.yaml". Two blogs with the same name and
	 * provider map to the same file.
	 */
	private String buildFileName(Blog weblog) {
		StringBuffer fileName = new StringBuffer();

		// A name kept as typed (e.g. "http://x.wordpress.com") must not make a path of its own.
		fileName.append(weblog.getSourceCredentials().getBlogName().replaceAll("[/\\\\:]", "_"));
		fileName.append(".");
		fileName.append(weblog.getProvider().toString());
		fileName.append(".yaml");

		return fileName.toString();
	}

	/**
	 * Replaces any in-memory list. A missing manifest is created empty. Blank lines, missing blog
	 * files and blogs that fail to parse are skipped.
	 */
	public void loadWeblogs() {
		logger.info("Loading weblogs");
		// A fresh list is made before reading, so reloading discards any in-memory changes that
		// were not saved.
		weblogs = new ArrayList<>();

		InputStream manifestContents = null;
		ResourceStore resourceLoader = ResourceProvider.getResourceLoader();

		// manifestContents stays null when the file is absent or openInput returns null; both
		// cases create an empty manifest.
		if (manifestFile.getFile().exists()) {
			manifestContents = resourceLoader.openInput(manifestFile);
		}

		if (manifestContents == null) {
			logger.info("Manifest Does not exist. Creating a new One");

			// Parent directories are created first so that writing the empty manifest works in a
			// new directory.
			resourceLoader.createParentDirectories(manifestFile);

			resourceLoader.write(manifestFile, "");
		}
		else {

			Scanner s = new Scanner(manifestContents);

			while (s.hasNextLine()) {
				String fileName = s.nextLine().trim();

				if (!fileName.equals("")) {
					Blog weblog = loadWeblog(fileName);

					if (weblog != null) {
						weblogs.add(weblog);
					}

				}

			}

			s.close();
			logger.info("Done Loading " + weblogs.size() + " weblogs");
		}
	}

	/**
	 * Returns null when the file is missing or the YAML cannot be parsed, so the caller skips that
	 * entry.
	 */
	private Blog loadWeblog(String fileName) {
		logger.info("Loading weblog from " + fileName);

		TextFileResource file = new TextFileResource(directory + fileName, SupportedLanguage.ENGLISH);
		InputStream r = ResourceProvider.getResourceLoader().openInput(file);
		if (r == null) {
			return null;
		}
		// Scanner strips line endings and each line is rejoined with "\n", so CRLF files reach the
		// YAML parser with plain newlines.
		Scanner s = new Scanner(r, "UTF-8");
		StringBuilder contents = new StringBuilder();

		while (s.hasNextLine()) {
			contents.append(s.nextLine());
			contents.append("\n");
		}

		s.close();

		try {
			Blog weblog = YamlUtil.fromYaml(contents.toString());
			logger.info("Done loading weblog from " + fileName);
			return weblog;
		}
		catch (Exception e) {
			logger.error("Could not load weblog from file", e);

			return null;
		}
	}

	/**
	 * Removes the blog from the list by equals, rewrites the manifest, then deletes the blog's
	 * file. A blog not in the list leaves the manifest unchanged, but its file is still deleted.
	 */
	public void deleteWeblog(Blog weblog) {
		weblogs.remove(weblog);

		saveManifest();

		TextFileResource file = new TextFileResource(directory + buildFileName(weblog), SupportedLanguage.ENGLISH);
		ResourceProvider.getResourceLoader().delete(file);
	}

	/**
	 * getWeblogs loads the list if needed. The blog file is written before the manifest that names
	 * it.
	 */
	public void addWeblog(Blog weblog) {
		getWeblogs().add(weblog);

		saveWeblog(weblog);

		saveManifest();
	}

}
