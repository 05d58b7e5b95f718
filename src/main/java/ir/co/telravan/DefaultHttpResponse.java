/*
 * Holds the outcome of one exchange: status, headers, text body or raw stream, charset, length,
 * timing and any error. Its setters are package-private, so only code in this package fills it in.
 * close reaches back to the producing HttpExchange and disconnects it.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultHttpResponse implements HttpResponse {

	private int statusCode;
	private String body;
	private InputStream content;
	/**
	 * Becomes true when setBody runs or setComplete(true) is called; a response given only a
	 * stream stays false.
	 */
	private boolean complete;
	/**
	 * The error is stored rather than thrown, so a failed exchange still yields a response;
	 * expectStatus rethrows it.
	 */
	private Exception error;
	/**
	 * Starts empty, so getHeader works before setHeaders replaces the map.
	 */
	private Map<String, List<String>> headers = new HashMap<String, List<String>>();
	private int contentLength;
	private int elapsedMillis;
	private HttpExchange exchange;
	private String charset;

	public DefaultHttpResponse(HttpExchange exchange) {
		this.exchange = exchange;
	}

	void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	void setContent(InputStream content) {
		this.content = content;
	}

	/**
	 * Setting a body also marks the response complete, which is what isComplete reports.
	 */
	void setBody(String body) {
		this.body = body;
		setComplete(true);
	}

	void setComplete(boolean isComplete) {
		this.complete = isComplete;

	}

	void setError(Exception error) {
		this.error = error;
	}

	void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
	}

	void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	void setElapsedMillis(int millis) {
		elapsedMillis = millis;

	}

	@Override
	public int getStatusCode() {

		return statusCode;
	}

	@Override
	public String getBody() {

		return body;
	}

	@Override
	public InputStream getInputStream() {

		return content;
	}

	@Override
	public boolean isComplete() {

		return complete;
	}

	@Override
	public Exception getError() {
		return error;
	}

	@Override
	public List<String> getCookies() {

		return null;
	}

	@Override
	public int getContentLength() {
		return contentLength;
	}

	@Override
	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	@Override
	public String getHeader(String name) {
		List<String> values = headers.get(name);
		// With a repeated header the last value wins, e.g. values [a, b] give b; a missing or
		// empty list gives null.
		if (values != null && values.size() >= 1) {
			return values.get(values.size() - 1);// last value
		}
		return null;
	}

	@Override
	public int getElapsedMillis() {
		return elapsedMillis;
	}

	@Override
	public void close() {
		// Without an exchange, close does nothing.
		if (exchange != null)
			exchange.disconnect();
	}

	/**
	 * A stored error is thrown before the status check. A zero or negative expected code skips the
	 * check, e.g. expectStatus(0) passes any status.
	 */
	@Override
	public HttpResponse expectStatus(int expectedStatusCode) throws Exception {
		if (getError() != null)
			throw getError();
		if (expectedStatusCode > 0 && getStatusCode() != expectedStatusCode)
			throw new Exception("Unexpected status code. Got:" + getStatusCode() + " Expected:" + expectedStatusCode);
		return this;
	}

	@Override
	public String getCharset() {

		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;

	}

}
