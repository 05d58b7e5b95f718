/*
 * Describes the result of an HTTP request: status, body as text or as a stream, headers, cookies,
 * timing, completeness and any error. It is AutoCloseable, so it can be used in
 * try-with-resources.
 */
package ir.co.telravan.simorq.commons.httpclient.api;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HttpResponse extends AutoCloseable {
	int getStatusCode();

	String getBody();

	String getCharset();

	InputStream getInputStream();

	boolean isComplete();

	Exception getError();

	List<String> getCookies();

	int getContentLength();

	Map<String, List<String>> getHeaders();

	int getElapsedMillis();

	/**
	 * Redeclared without a throws clause, so closing needs no checked-exception handling.
	 */
	@Override
	void close();

	String getHeader(String key);

	HttpResponse expectStatus(int expectedStatusCode) throws Exception;
}
