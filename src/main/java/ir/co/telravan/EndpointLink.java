package ir.co.telravan;

import ir.co.telravan.simorq.commons.crypsis.api.CrypsisResultListener;
import ir.co.telravan.simorq.commons.crypsis.api.EndpointInfo;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;
import ir.co.telravan.simorq.commons.httpclient.api.ProxySettings;

import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A link that communicates via an HTTP or SOCKS proxy, or directly,
 * as defined by its EndpointInfo.  
 */
public class EndpointLink extends DirectLink {

  /* The proxy config for this client */
  private ProxySettings proxyConfig;

  /**
   * Creates a new endpoint link.
   * 
   * @param endpointInfo    The endpoint information for this link.
   * @param resultListener  The result listener for this link.
   */
  public EndpointLink(EndpointInfo endpointInfo, CrypsisResultListener resultListener) {
    super(endpointInfo, resultListener);
    // Runs after the base constructor, so the proxy is set on the config already in place.
    this.configureProxy();
  }

  /**
   * Builds the proxy settings from the endpoint information and sets them
   * on this link's request configuration.
   */
  private void configureProxy() {
    ProxySettings proxySettings = new DefaultProxySettings();
    proxySettings.setHost(this.endpoint.getHost());
    proxySettings.setPort(this.endpoint.getPort());
    proxySettings.setUsername(this.endpoint.getUsername());
    proxySettings.setPassword(this.endpoint.getPassword());
    Proxy.Type type;
    // Maps each EndpointType to java.net.Proxy.Type. Any other type fails construction.
    switch (this.endpoint.getType()) {
    case HTTP:
      type = Proxy.Type.HTTP;
      break;
    case SOCKS:
      type = Proxy.Type.SOCKS;
      break;
    case DIRECT:
      type = Proxy.Type.DIRECT;
      break;
    default:
      throw new IllegalStateException("Unsupported type " + this.endpoint.getType());
    }
    proxySettings.setType(type);
    
    
    HttpRequestConfig config = getRequestConfig();
    // Kept so that configs later passed through setRequestConfig, execute or executeAll get the
    // same proxy.
    this.proxyConfig = proxySettings;
    config.setProxy(proxySettings);
  }

  
  @Override
  public void setRequestConfig(HttpRequestConfig config) {
    // The proxy is stamped before the config is stored, so the stored config always carries this
    // link's proxy. A null config throws NullPointerException.
    config.setProxy(this.proxyConfig);
    super.setRequestConfig(config);
  }
  
  /**
   * Fetches and returns a single URL request.
   *
   * @param  url                        The URL to send the request to.
   * @return                            The result of the request.
   */
  @Override
  public HttpResponse fetch(URL url) {
    
    // Goes through execute rather than DirectLink.fetch, so the proxy is applied. The listener
    // then gets onResponse instead of onUrlResponse.
    HttpRequest request = new RequestEntity();
    request.setUrl(url);
    
    return this.execute(request);
  }

  @Override
  public Map<String, HttpResponse> fetchAll(Set<URL> urls) {
    // Sized 2n+1 like the Browser map. Results are re-keyed by each request's URL string to match
    // url.toString() of the inputs.
    Set<HttpRequest> requests = new HashSet<>(urls.size()*2+1);
    for (URL url: urls) {
      HttpRequest request = new RequestEntity();
      request.setUrl(url);
      requests.add(request);
    }
    
    Map<HttpRequest, HttpResponse> requestResults = this.executeAll(requests);
    
    Map<String, HttpResponse> results = new HashMap<>();
    for (Map.Entry<HttpRequest, HttpResponse> e : requestResults.entrySet()) {
      results.put(e.getKey().getUrl().toString(), e.getValue());
    }
    
    return results;
  }
  
  @Override
  public HttpResponse execute(HttpRequest request) {
    
    // A request without a config shares this link's config. A request with its own config has its
    // proxy overwritten with this link's.
    if (request.getRequestConfig() == null) {
      request.setRequestConfig(this.getRequestConfig());
    } else {
      request.getRequestConfig().setProxy(this.proxyConfig);
    }
    
    return super.execute(request);
  }

  @Override
  public Map<HttpRequest, HttpResponse> executeAll(Set<HttpRequest> requests) {
    for (HttpRequest request: requests) {
      // Unlike execute, every request here must already have a config, or this throws
      // NullPointerException.
      request.getRequestConfig().setProxy(this.proxyConfig);
    }
    return super.executeAll(requests);
  }

}
