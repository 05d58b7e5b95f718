/*
 * STAND-IN, not part of the program: the issue tracker that BalotIssueReporter posts its reports to
 * (its constant REPORT_URL, http://tracker.example/report/): the "new weblog" reports of the GUI's
 * login panels and the logged errors that IssueReporterAppender forwards. Written from that caller
 * (shared/gaps/target.md §1.6, §5.3). It serves, for the host named in the data file's "tracker"
 * section:
 *  - POST http://tracker.example/report/  a url-encoded form with app, time, location, hash, message,
 *        title and token (note_message and note_hash optional). hash must be sha1hex(location), token
 *        sha1hex(<the data's tokenKey>:app:hash) and note_hash sha1hex(note_message): the report is
 *        kept with all its fields, 200. A missing field gives 400, a wrong hash or token 403.
 *  - GET  http://tracker.example/report/  the kept reports as text, newest last
 * Reports are kept in memory for the server's lifetime.
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

public class TrackerHost implements StubServer.Host {

	static final String PATH = "/report/";
	static final String[] FIELDS = { "app", "time", "location", "hash", "message", "title", "token" };

	private final String host;
	private final String tokenKey;
	private final List<Map<String, String>> reports = new ArrayList<>();

	public TrackerHost(Map<String, Object> section) {
		host = String.valueOf(section.getOrDefault("host", "tracker.example")).toLowerCase();
		tokenKey = String.valueOf(section.get("tokenKey"));
	}

	@Override
	public boolean serves(String name) {
		return host.equals(name);
	}

	/** The reports kept so far, each with its form fields, oldest first. */
	public synchronized List<Map<String, String>> reports() {
		return new ArrayList<>(reports);
	}

	@Override
	public void handle(StubServer.Exchange ex) throws IOException {
		if (!ex.path.equals(PATH))
			return;
		if (ex.method.equals("GET")) {
			StringBuilder b = new StringBuilder();
			for (Map<String, String> report : reports())
				b.append(report).append("\n\n");
			ex.send(200, "text/plain; charset=UTF-8", b.toString());
			return;
		}
		if (!ex.method.equals("POST")) {
			ex.send(405, "text/plain", "POST a report");
			return;
		}
		Map<String, String> form = ex.form();
		for (String field : FIELDS)
			if (form.get(field) == null) {
				ex.send(400, "text/plain", "missing field: " + field);
				return;
			}
		String hash = form.get("hash");
		if (!hash.equals(DigestUtils.sha1Hex(form.get("location")))
				|| !form.get("token").equals(DigestUtils.sha1Hex(tokenKey + ":" + form.get("app") + ":" + hash))
				|| (form.containsKey("note_message")
						&& !DigestUtils.sha1Hex(form.get("note_message")).equals(form.get("note_hash")))) {
			ex.send(403, "text/plain", "hash or token does not match");
			return;
		}
		synchronized (this) {
			reports.add(form);
		}
		ex.send(200, "text/plain", "reported");
	}
}
