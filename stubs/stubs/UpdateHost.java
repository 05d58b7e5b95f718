/*
 * STAND-IN, not part of the program: the update sites that the updater (Updater + HttpDownloader, run
 * by the GUI's splash and at the console's start) reads, named by updateSite in the working
 * directory's manifest.meta.xml. Written from those callers (shared/gaps/target.md §1.5, §5.2).
 * Each site of the data file's "update" section (host, lastModified, resources) serves:
 *  - HEAD|GET http://U/manifest.xml  304 when If-Modified-Since is not before the site's
 *                                    lastModified (nothing changed), else 200 with the manifest built
 *                                    from its resources (path, CRC32 and size of the bytes) and a
 *                                    Last-Modified header
 *  - GET http://U/<path>             a resource's bytes (its text, UTF-8)
 * A resource may state a crc of its own: the manifest then lists a crc its bytes don't have.
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class UpdateHost implements StubServer.Host {

	static final String MANIFEST = "/manifest.xml";

	/** One update site: its host name, when its manifest last changed, and its resources. */
	static class Site {
		final String host;
		final String lastModified;
		final List<Map<String, Object>> resources;

		@SuppressWarnings("unchecked")
		Site(Map<String, Object> data) {
			host = String.valueOf(data.get("host")).toLowerCase();
			lastModified = String.valueOf(data.get("lastModified"));
			Object list = data.get("resources");
			resources = list == null ? new ArrayList<>() : (List<Map<String, Object>>) list;
		}
	}

	private final List<Site> sites = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public UpdateHost(Map<String, Object> section) {
		Object list = section.get("sites");
		if (list != null)
			for (Map<String, Object> site : (List<Map<String, Object>>) list)
				sites.add(new Site(site));
	}

	private Site site(String host) {
		for (Site site : sites)
			if (site.host.equals(host))
				return site;
		return null;
	}

	@Override
	public boolean serves(String host) {
		return site(host) != null;
	}

	@Override
	public void handle(StubServer.Exchange ex) throws IOException {
		Site site = site(ex.host);
		if (!ex.method.equals("GET") && !ex.method.equals("HEAD")) {
			ex.send(405, "text/plain", "GET or HEAD only");
			return;
		}
		if (ex.path.equals(MANIFEST)) {
			if (notModifiedSince(site.lastModified, ex.header("If-Modified-Since"))) {
				ex.send(304, null, new byte[0]);
				return;
			}
			ex.setHeader("Last-Modified", site.lastModified);
			ex.send(200, "application/xml; charset=UTF-8", manifest(site));
			return;
		}
		for (Map<String, Object> resource : site.resources)
			if (ex.path.equals("/" + resource.get("path"))) {
				ex.send(200, "application/octet-stream", bytes(resource));
				return;
			}
	}

	/** True when the site's manifest has not changed after the client's If-Modified-Since date. */
	static boolean notModifiedSince(String lastModified, String ifModifiedSince) {
		if (ifModifiedSince == null)
			return false;
		try {
			ZonedDateTime changed = ZonedDateTime.parse(lastModified, DateTimeFormatter.RFC_1123_DATE_TIME);
			ZonedDateTime since = ZonedDateTime.parse(ifModifiedSince, DateTimeFormatter.RFC_1123_DATE_TIME);
			return !changed.isAfter(since);
		} catch (DateTimeParseException e) {
			return lastModified.equals(ifModifiedSince);
		}
	}

	static byte[] bytes(Map<String, Object> resource) {
		return String.valueOf(resource.get("text")).getBytes(StandardCharsets.UTF_8);
	}

	/** The manifest in the shape Manifest.read binds: one resource element per resource. */
	static String manifest(Site site) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		b.append("<manifest version=\"2.0\">\n");
		for (Map<String, Object> resource : site.resources) {
			byte[] bytes = bytes(resource);
			CRC32 crc = new CRC32();
			crc.update(bytes);
			Object statedCrc = resource.get("crc");
			b.append("  <resource path=\"").append(attr(resource.get("path")))
					.append("\" crc=\"").append(statedCrc != null ? statedCrc : crc.getValue())
					.append("\" size=\"").append(bytes.length).append('"');
			if (Boolean.TRUE.equals(resource.get("immediate")))
				b.append(" immediate=\"true\"");
			b.append("/>\n");
		}
		return b.append("</manifest>\n").toString();
	}

	private static String attr(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
