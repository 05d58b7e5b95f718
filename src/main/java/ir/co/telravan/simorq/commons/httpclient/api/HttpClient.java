/*
 * Blocking HTTP calls on a URL or a full HttpRequest; the batch variants return responses keyed by
 * URL string or by request.
 */
package ir.co.telravan.simorq.commons.httpclient.api;

import java.net.URL;
import java.util.Map;
import java.util.Set;

public interface HttpClient extends HttpClientSettings {
	HttpResponse fetch(URL url);

	HttpResponse execute(HttpRequest request);

	Map<String, HttpResponse> fetchAll(Set<URL> urls);

	Map<HttpRequest, HttpResponse> executeAll(Set<HttpRequest> requests);
}
