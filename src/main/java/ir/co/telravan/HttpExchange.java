/*
 * Performs a single HTTP request over HttpURLConnection and packs the outcome into a
 * DefaultHttpResponse. execute opens the connection through the configured proxy unless it is
 * DIRECT, and applies the method, headers, timeouts and a Cookie header built from the config's
 * cookie jar. It then streams the optional request body and reads the status, headers and
 * Set-Cookie values. The gzip- or deflate-decoded body is either read to text in the parsed
 * charset or handed over as a stream. Failures are recorded on the response instead of thrown, and
 * disconnect closes the streams and sets the flag that ConnectionWatcher checks.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.CookieJar;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HttpExchange represents an exchange of communication between client and
 * server via Http protocol. Each HttpExchange instance is bound with an URL.
 */
@SuppressWarnings("deprecation")
class HttpExchange { // NOSONAR

	private static final String DEFAULT_CHARSET = "utf-8";
	private static final String CONTENT_TYPE_HEADER = "Content-Type";
	static final Logger log = LoggerFactory.getLogger(HttpExchange.class);
	final URL url;
	private final HttpRequestConfig config;
	private HttpURLConnection connection;
	private DefaultHttpResponse response;
	/**
	 * Set only by disconnect; ConnectionWatcher reads it through isDisconnected to tell whether a
	 * timed-out exchange was still open.
	 */
	private boolean disconnected = false;
	private InputStream requestBody;

	public HttpExchange(URL url, HttpRequestConfig config,
			InputStream requestBody) {
		this.url = url;
		this.config = config;
		this.requestBody = requestBody;

		// Initiating SSL Trust Management
		try {
			// Every new exchange replaces the JVM-wide default SSL socket factory and host name
			// verifier of HttpsURLConnection, so this touches all later HTTPS connections made
			// through that class; a failure is only logged and construction still succeeds.
			installSslDefaults();
		} catch (Exception e) {
			log.error("Could not initiate SSL trust management", e);
		}
	}

	boolean isDisconnected() {
		return disconnected;
	}

	/**
	 * Disconnects the underlying connection and all associated streams. This
	 * must be called after each request process, to allow the connection to be
	 * closed.
	 */

	void disconnect() {

		// Each close sits in its own try, so a null error stream, an output stream that was never
		// enabled, or a connection that was never opened does not stop the later steps;
		// disconnected is set in every case.
		try {
			connection.getInputStream().close();
		} catch (Exception e) {
		}
		try {
			connection.getErrorStream().close();
		} catch (Exception e) {
		}
		try {
			connection.getOutputStream().close();
		} catch (Exception e) {
		}
		try {
			connection.disconnect();
		} catch (Exception e) {
		}
		this.disconnected = true;
	}

	/**
	 * Execute a request and return the response.
	 */
	public DefaultHttpResponse execute() {
		long start = System.currentTimeMillis();

		// The response is created first so that a failure at any later step still returns it, with
		// the error set and the elapsed time filled in.
		response = new DefaultHttpResponse(this);
		try {
			this.openConnection();

			// Send Request via Http
			// Request Body is optional
			if (requestBody != null) {
				// The body is copied in 8192-byte chunks until read returns -1, and the request
				// body stream is closed here after a full copy, so the caller hands it over for
				// good.
				byte[] buffer = new byte[8192];
				int read = 0;
				while ((read = this.requestBody.read(buffer)) != -1) {
					connection.getOutputStream().write(buffer, 0, read);
				}
				requestBody.close();
				connection.getOutputStream().close();
			}

			// Read Response
			response.setStatusCode(connection.getResponseCode());
			// getContentLength yields -1 when the server sends no usable length.
			response.setContentLength(connection.getContentLength());

			response.setHeaders(connection.getHeaderFields());

			// Cookies are stored only when cookies are enabled, the same condition under which the
			// Cookie header is sent.
			if (config != null && config.isCookiesEnabled()) {
				this.storeCookies(connection);
			}

			InputStream inputStream = null;
			// getInputStream throws IOException for error statuses, so the body is then taken from
			// the error stream; only when that is null too is the original exception rethrown.
			try {
				inputStream = this.decodeStream(connection.getInputStream());
			} catch (IOException ex) {
				inputStream = this.decodeStream(connection.getErrorStream());
				if (inputStream == null) {
					throw ex;
				}
			}
			String charsetName = parseCharset();
			// In text mode the body is read fully and the connection is disconnected inside
			// readBody. In stream mode the caller gets the open stream, and the connection stays
			// open until disconnect is called, for example by the watcher after its timeout.
			if (config != null && config.isReadBodyAsText()) {
				String body = readBody(inputStream, charsetName);
				response.setBody(body);
			} else {
				response.setContent(inputStream);
				response.setCharset(charsetName);
			}

		} catch (Exception e) {
			// Any failure is logged at info level, stored on the response and followed by
			// disconnect, including an IOException rethrown from readBody; nothing is thrown to
			// the caller.
			log.info("Failed to get result content Stream of url :"
					+ url.getHost() + " because of an " + e);
			response.setError(e);
			disconnect();
		}
		long elapsed = System.currentTimeMillis() - start;
		// Covers opening, sending and, in text mode, reading the whole body, since the clock
		// starts before openConnection.
		response.setElapsedMillis((int) elapsed);
		return response;
	}

	/**
	 * Looks for a charset parameter in each Content-Type value: for "text/html;
	 * charset=ISO-8859-1" the split on ';' gives " charset=ISO-8859-1", which trims to ISO-8859-1.
	 * With no such header, no charset parameter, or any exception, the result is utf-8.
	 */
	private String parseCharset() {
		try {
			if (response.getHeaders().containsKey(CONTENT_TYPE_HEADER)) {
				List<String> contentTypeList = response
						.getHeaders().get(CONTENT_TYPE_HEADER);
				for (String contentType : contentTypeList) {
					if (contentType.contains(";")) {
						String[] parameters = contentType.split(";");
						for (String parameter : parameters) {
							String trimmed = parameter.trim();
							if (trimmed.startsWith("charset=")) {
								return trimmed.replace("charset=", "").trim();
							}
						}
					}
				}
				return DEFAULT_CHARSET;
			}
		} catch (Exception e) {
			log.error("Exception in finding response charset", e);
		}
		return DEFAULT_CHARSET;
	}

	private void openConnection() throws IOException {
		// The proxy is used only when the config has one and its type is not DIRECT; otherwise the
		// platform's default routing applies.
		if (config != null && config.getProxy() != null
				&& config.getProxy().getType() != Proxy.Type.DIRECT) {
			connection = (HttpURLConnection) url.openConnection(config
					.getProxy().toProxy());
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}

		// Configuration has to happen before connect, because request properties and the output
		// mode can no longer be changed once connected.
		this.configureConnection();
		connection.connect();
	}

	private String readBody(final InputStream inputStream, String charset) {
		log.debug("Reading connection input stream for " + url);
		StringBuilder buffer = new StringBuilder();
		// readLine splits on any line terminator and the loop appends '\n' after each line. CRLF
		// endings therefore become LF, a last line without a terminator still gains one, and an
		// empty body gives an empty string.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream, charset))) {
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line).append('\n');
			}
		} catch (IOException ex) {
			// sneakyThrow rethrows the checked IOException without a throws clause; execute's
			// catch then records it and disconnects.
			throw sneakyThrow(ex);
		}
		// The text has been read to the end, so the streams and connection are released right
		// away.
		this.disconnect();
		log.debug("Finished Reading connection input stream for " + url);
		return buffer.toString();
	}

	protected InputStream decodeStream(InputStream inputStream)
			throws IOException {
		if (inputStream == null) {
			return null;
		}
		// Only the exact values gzip, x-gzip and deflate, compared in lower case, are decoded; any
		// other or combined encoding passes the stream through unchanged.
		String contentEncodingHeader = connection.getContentEncoding();

		if (contentEncodingHeader != null) {
			// Apply decoding according to defined Content-Encoding
			contentEncodingHeader = contentEncodingHeader.toLowerCase(Locale.US);
			if ("gzip".equals(contentEncodingHeader)
					|| "x-gzip".equals(contentEncodingHeader)) {
				inputStream = new GZIPInputStream(inputStream);
			} else if ("deflate".equals(contentEncodingHeader)) {
				inputStream = new InflaterInputStream(inputStream);
			}
		}

		return inputStream;
	}

	/**
	 * Configures the HTTP request
	 * 
	 * @throws ProtocolException
	 *             if the request configuration has a problem (e.g. wrong type)
	 */
	private void configureConnection() throws ProtocolException {
		// With a null config nothing is applied, so the connection keeps HttpURLConnection's
		// defaults, such as GET, and sends no cookies.
		if (config != null) {
			// Set request method
			connection.setRequestMethod(config.getRequestType().toString());

			// Manage Redirections
			connection.setInstanceFollowRedirects(config.isFollowRedirects());

			// Set Headers
			if (config.getHeaders() != null) {
				// A header not yet present is added and one already present is replaced, so each
				// configured name ends up with one value.
				for (Map.Entry<String, String> e : config.getHeaders().entrySet()) {
					if (connection.getRequestProperty(e.getKey()) == null) {
						connection.addRequestProperty(e.getKey(), e.getValue());
					} else {
						connection.setRequestProperty(e.getKey(), e.getValue());
					}
				}
			}

			// Set Timeouts
			connection.setConnectTimeout(config.getConnectTimeout());

			connection.setReadTimeout(config.getConnectTimeout());

			// Manage/Support cookies
			if (config.isCookiesEnabled()) {
				// The header is sent only when the jar produced at least one non-blank pair.
				String cookieString = buildCookieHeader();
				if (cookieString != null && !cookieString.trim().equals("")) {

					connection.setRequestProperty("Cookie", cookieString);
				}
			}

			if (this.requestBody != null) {
				// Output must be enabled before connect, or getOutputStream throws when execute
				// writes the body.
				connection.setDoOutput(true);
			}

		}
	}

	/**
	 * get cookie from response header and put them in cookie jar
	 */
	private void storeCookies(HttpURLConnection con) {

		String headerName = null;
		String headerValue = null;
		// Index 0 is the status line, with a null key and a non-null value. The loop ends at the
		// first index where both key and value are null, which HttpURLConnection returns past the
		// last header. Reading by index keeps each Set-Cookie header separate.
		for (int i = 0; true; i++) {
			headerName = con.getHeaderFieldKey(i);
			headerValue = con.getHeaderField(i);
			if ("Set-Cookie".equalsIgnoreCase(headerName)) {
				this.storeCookie(headerValue);
			}
			if (headerName == null && headerValue == null) {
				// No more headers
				break;
			}
		}
	}

	private void storeCookie(String cookie) {
		try {
			CookieJar cookieJar = config.getCookieJar();
			if (cookieJar == null || cookie == null)
				return;
			// Only the first '=' splits name from value, and everything after the first ';' of the
			// value is dropped: "id=a=b; Path=/" stores id with value a=b. Attributes such as
			// Domain and Path are ignored, and the cookie is filed under the request URL's host.
			String[] nv = cookie.split("=", 2);

			if (nv.length == 2) {
				String name = nv[0];
				String value = nv[1].split(";", 2)[0];
				cookieJar.setCookie(this.url.getHost(), name, value);
			}
		} catch (Exception e) {
			log.info("Failed to parse cookie " + cookie + " because of an " + e);
		}

	}

	private String buildCookieHeader() {
		if (config != null && config.getCookieJar() != null) {
			try {
				StringBuilder cookieString = new StringBuilder("");
				List<String> parents = new ArrayList<String>();

				String[] labels = url.getHost().split("\\.");
				StringBuffer parent = new StringBuffer(labels[labels.length - 1]);
				for (int i = labels.length - 2; i >= 0; i--) {
					parent.insert(0, ".");
					parent.insert(0, labels[i]);
					parents.add(parent.toString());
				}

				// first keeps "; " between pairs only, giving "a=1; b=2". A name stored under both
				// a parent domain and the host appears twice, with the parent's value first.
				boolean first = true;
				for (String domain : parents) {
					Map<String, String> map = config.getCookieJar()
							.getCookies(domain);
					if (map != null) {
						for (Map.Entry<String, String> entry : map.entrySet()) {
							if (first) {
								first = false;
							} else {
								cookieString.append("; ");
							}
							cookieString.append(entry.getKey()).append("=")
									.append(entry.getValue());
						}
					}
				}
				return cookieString.toString();
			} catch (Exception e) {
				log.warn("Unhandled Exception in creating cookie string", e);
			}
		}
		return null;
	}

	/**
	 * Installs the SSL context and host name verifier used by HTTPS
	 * connections. Response certificates are checked by the platform's default
	 * trust managers.
	 * 
	 * NOTE: USE CAREFULLY !
	 */
	protected void installSslDefaults() {
		try {

			// Use the platform's default trust managers
			SSLContext sc = SSLContext.getInstance("SSL");
			// Null key and trust managers make init use the platform defaults, and the context's
			// socket factory becomes the static default for later HttpsURLConnection instances.
			sc.init(null, null, new SecureRandom());

			// Install the SSL socket factory
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			// Create host name verifier that reports mismatching hosts
			HostnameVerifier verifier = new LoggingHostnameVerifier(this);

			// Install the host verifier
			HttpsURLConnection.setDefaultHostnameVerifier(verifier);

		} catch (Throwable t) {
			// Any failure is rethrown unchanged, and the constructor's catch logs it when it is an
			// Exception.
			sneakyThrow(t);
		}
	}

	/**
	 * The unchecked cast to T lets a checked exception leave without a throws clause, because
	 * generics are erased at runtime. The RuntimeException return type lets callers write "throw
	 * sneakyThrow(e)" so the compiler sees that path end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		throw (T) t;
	}
}
