package ir.co.telravan;

import ir.co.telravan.simorq.commons.crypsis.api.CrypsisEndpoint;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisResultListener;
import ir.co.telravan.simorq.commons.crypsis.api.EndpointInfo;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for {@link CrypsisEndpoint} implementations. 
 * It holds the endpoint information and result listener and logs request results. 
 */
public abstract class AbstractLink extends DefaultHttpClient implements  CrypsisEndpoint{

  /**
   * Static and shared, so every subclass logs under the AbstractLink name.
   */
  protected static final Logger log = LoggerFactory.getLogger(AbstractLink.class);
  /* Information about the link */
  protected final EndpointInfo endpoint;
  /* The result listener */
  protected CrypsisResultListener resultListener;


  /**
   * Creates a new AbstractLink base.
   * 
   * @param endpoint       The information about the link. 
   * @param resultListener The result listener for this link.
   */
  public AbstractLink(EndpointInfo endpoint, CrypsisResultListener resultListener) {
    this.resultListener = resultListener;
    this.endpoint = endpoint;
  }

  @Override
  public String getName() {
    return this.endpoint.getName();
  }

  @Override
  public void setResultListener(CrypsisResultListener listener) {
    // Replaces the current listener; only one is kept.
    this.resultListener = listener;
  }
  
  @Override
  public String toString() {
    return this.endpoint.toString();
  }
  
  protected void logRequest(HttpRequest request, HttpResponse response, String proxyPath) {
    // The request must have a config. A missing header is logged as "null".
    String ua = request.getRequestConfig().getHeaders().get("User-Agent");
    logLink(request.getUrl(), ua, response, proxyPath);
  }

  /**
   * Logs a single url request.
   * @param url          The url of the request.
   * @param ua           The user-agent of the request.
   * @param result       The results of the request.
   * @param proxyPath    The proxy in use.
   */
  protected void logLink(URL url, String ua, HttpResponse result, String proxyPath) {
    String host = url.getHost();
    // Stays "None" when the response carries no error.
    String exStr = "None";
    Exception ex = result.getError();
    if (null != ex) { exStr = ex.toString(); }
    log.info("LinkResult statusCode=" + result.getStatusCode() + " responseTime=" + result.getElapsedMillis()
      + " proxy=" + proxyPath + " userAgent=" + ua + " host=" + host + " " 
      + "exception=" + exStr);
  }
}
