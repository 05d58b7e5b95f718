package ir.co.telravan;

import ir.co.telravan.simorq.commons.crypsis.api.CrypsisEndpoint;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisResultListener;
import ir.co.telravan.simorq.commons.crypsis.api.EndpointInfo;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * A link that makes its requests directly, reports each result to its
 * result listener and logs it. 
 */
public class DirectLink extends AbstractLink implements  CrypsisEndpoint{
  
  /**
   * Logged as the user agent for URL-only fetches.
   */
  public static final String NO_USER_AGENT = "None";
  /**
   * Logged as the proxy path for every request made by this class.
   */
  private static final String DIRECT_PROXY = "DIRECT";

  /**
   * Creates a new DirectLink.
   * 
   * @param endpoint       The information about the link. 
   * @param resultListener The result listener for this link.
   */
  public DirectLink(EndpointInfo endpoint, CrypsisResultListener resultListener) {
    super(endpoint, resultListener);
  }

  /**
   * Fetches and returns a URL response with this direct connection.
   * 
   * @param  url                        The URL to fetch.
   * @return                            The result of the request.
   */
  @Override
  public HttpResponse fetch(URL url) {
    HttpResponse result = super.fetch(url);
    // The listener is told before the result is logged; execute follows the same order.
    this.resultListener.onUrlResponse(url, result);
    logLink(url, NO_USER_AGENT, result, DIRECT_PROXY);
    return result;
  }

  /**
   * Fetches and returns a single URL request with a direct connection.
   * 
   * @param  request             The request to make.
   * @return                     The result of the request.
   */
  @Override
  public HttpResponse execute(HttpRequest request) {
    HttpResponse result = super.execute(request);
    this.resultListener.onResponse(request, result);
    logRequest(request, result, DIRECT_PROXY);
    return result;
  }

  /**
   * Fetches and returns a set of URLs with a direct connection.
   * 
   * @param  urls                The URLs to fetch.
   * @return                     The results by URL.
   */
  @Override
  public Map<String, HttpResponse> fetchAll(Set<URL> urls) {
    Map<String, HttpResponse> results = super.fetchAll(urls);

    // Every URL needs an entry under url.toString(). A missing one reaches logLink as null and
    // throws.
    for (URL url: urls) {
      HttpResponse result = results.get(url.toString());
      logLink(url, NO_USER_AGENT, result, DIRECT_PROXY);
      this.resultListener.onUrlResponse(url, result);
    }

    return results;
  }

  @Override
  public Map<HttpRequest, HttpResponse> executeAll(Set<HttpRequest> requests) {
    Map<HttpRequest, HttpResponse> results = super.executeAll(requests);

    // Logs before notifying, the reverse of fetch and execute. Each request looks up its own
    // response.
    for (HttpRequest request: requests) {
      logRequest(request, results.get(request), DIRECT_PROXY);
      this.resultListener.onResponse(request, results.get(request));
    }

    return results;
  }
}
