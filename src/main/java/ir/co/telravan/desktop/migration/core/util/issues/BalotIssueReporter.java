/*
 * Sends an issue report to a remote tracker as a form POST and returns true only when the server
 * answers with status 200. The four-argument report builds the form: it prefixes the message with
 * the configured serial and version, stamps the current GMT time, hashes the location with SHA-1
 * and signs the app info plus that hash into a token. The three-argument report delegates with no
 * extra text, and any failure, whether thrown or a non-200 status, is logged and yields false.
 */
package ir.co.telravan.desktop.migration.core.util.issues;

import ir.co.telravan.FormPostRequest;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BalotIssueReporter implements IssueReporter {
	private static final String REPORT_URL = "http://tracker.example/report/";
	private static final String TOKEN_KEY = "YOUR_TOKEN_KEY";
	private static final String USER_AGENT = "SampleDesktop/0.1.81 TestUnit/Tracker Reporter";
	private static Logger LOGGER = LoggerFactory
			.getLogger(BalotIssueReporter.class);
	/**
	 * Built once at class load from the configured version, so a version change after loading is
	 * not reflected in reports.
	 */
	private static String APP_INFO = "sampledesktop (rev "
			+ MigrationConfigCenter.getInstance().getVersion() + ")";
	private static HttpClient httpClient;

	public BalotIssueReporter() {
		httpClient = HttpFetcher.createClient();
		httpClient.getRequestConfig().setHeader("User-Agent", USER_AGENT);
		httpClient.getRequestConfig().setConnectTimeout(60000);
	}

	@Override
	public boolean report(String location, String message, String title,
			String bigText) {
		// A new formatter on each call keeps the non-thread-safe SimpleDateFormat from being
		// shared between threads.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String time = format.format(new Date());
		message = "serial : "
				+ MigrationConfigCenter.getInstance().getSerial()
				+ "\nversion : "
				+ MigrationConfigCenter.getInstance().getVersion() + "\n"
				+ message;

		try {
			String hash = DigestUtils.sha1Hex(location);
			// The token chains the key, app info and location hash with ':' separators, so
			// changing any part of the chain changes the token.
			String token = DigestUtils.sha1Hex(TOKEN_KEY + ":" + APP_INFO
					+ ":" + hash);
			// build the post request
			FormPostRequest request = new FormPostRequest(REPORT_URL,
					httpClient).putFormField("app", APP_INFO)
					.putFormField("time", time)
					.putFormField("location", location)
					.putFormField("hash", hash)
					.putFormField("message", message)
					.putFormField("title", title)
					.putFormField("token", token);
			// The note fields are added only for non-empty bigText, so the three-argument report,
			// which passes null, never adds them.
			if (bigText != null && bigText.equals("") == false)
				request.putFormField("note_message", bigText).putFormField(
						"note_hash", DigestUtils.sha1Hex(bigText));
			HttpResponse response = httpClient.execute(request.getRequest());
			String body = response.getBody();
			// Only 200 counts as success; any other code, including other 2xx codes, is logged
			// with the body and falls through to false.
			if (response.getStatusCode() == 200)
				return true;
			LOGGER.error("failed to send report : " + location + " " + message
					+ " " + title + " " + response.getStatusCode()
					+ " " + body);

		} catch (Exception e) {
			LOGGER.error(
					"failed to send report : " + location + " " + message + " "
							+ title, e);

		}

		return false;
	}

	@Override
	public boolean report(String location, String message, String title) {
		return report(location, message, title, null);
	}
}
