package ir.co.telravan;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filled in through package-private setters; callers outside the package only read it.
 */
public class HttpResponse2 implements ir.co.telravan.simorq.commons.httpclient.api.HttpResponse2 {

	private int statusCode;
	private String statusMessage;
	private InputStream content;
	private boolean complete;
	private Exception error;
	private Map<String, List<String>> headers = new HashMap<String, List<String>>();
	private int contentLength;
	private int redirectCount;
	private HttpExchange request;
	private String location;

	public HttpResponse2(HttpExchange request) {
		this.request = request;
	}

	void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	void setContent(InputStream content) {
		this.content = content;
	}

	/**
	 * Setting a message also marks the response complete, which is what isSuccessful reports.
	 */
	void setStatusMessage(String message) {
		this.statusMessage = message;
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

	void setRedirectCount(int count) {
		redirectCount = count;

	}

	@Override
	public int getStatusCode() {

		return statusCode;
	}

	@Override
	public String getStatusMessage() {

		return statusMessage;
	}

	@Override
	public InputStream getInputStream() {

		return content;
	}

	@Override
	public boolean isSuccessful() {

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

	/**
	 * With repeated headers the last value wins; an absent or empty list gives null.
	 */
	@Override
	public String getHeader(String name) {
		List<String> values = headers.get(name);
		if (values != null && values.size() >= 1) {
			return values.get(values.size() - 1);// last value
		}
		return null;
	}

	@Override
	public int getElapsedMillis() {
		return redirectCount;
	}

	/**
	 * Does nothing when built without an exchange.
	 */
	@Override
	public void close() {
		if (request != null)
			request.disconnect();
	}

	/**
	 * A stored error is thrown before the status check. A zero or negative expected code skips the
	 * check, e.g. readAhead(0) passes any status.
	 */
	@Override
	public ir.co.telravan.simorq.commons.httpclient.api.HttpResponse2 readAhead(int expectedStatusCode) throws Exception {
		if (getError() != null)
			throw getError();
		if (expectedStatusCode > 0 && getStatusCode() != expectedStatusCode)
			throw new Exception("Unexpected status code. Got:" + getStatusCode() + " Expected:" + expectedStatusCode);
		return this;
	}

	@Override
	public String getContentType() {

		return location;
	}

	public void setLocation(String loc) {
		this.location = loc;

	}

}
