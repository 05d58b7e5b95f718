package ir.co.telravan.simorq.commons.httpclient.api;

import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * Blocking fetches; fetchAll keys results by String, executeAll by request.
 */
public interface HttpClient extends HttpClientSettings {
	HttpResponse2 fetch(URL url);

	HttpResponse2 execute(HttpRequest2 request);

	Map<String, HttpResponse2> fetchAll(Set<URL> urls);

	Map<HttpRequest2, HttpResponse2> executeAll(Set<HttpRequest2> requests);
}
