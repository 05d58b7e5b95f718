package ir.co.telravan;

import ir.co.telravan.simorq.commons.crypsis.api.CrypsisClient;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisClientListener;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisEndpoint;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisProfile;
import ir.co.telravan.simorq.commons.httpclient.api.CookieJar;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A Browser is a {@link CrypsisClient} that sends its requests through a {@link CrypsisEndpoint}.
 * If it has a {@link CrypsisProfile} profile, that profile is applied to the request configurations.
 */
public class Browser implements CrypsisClient {

  /* The profile */
  private final CrypsisProfile profile;
  /* The link */
  private final CrypsisEndpoint link;
  /* The request configuration */
  private HttpRequestConfig requestConfig;
  /* A listener for browser events like disposal */
  private CrypsisClientListener listener;

  /**
   * Constructs a new browser from its link and profile.
   * 
   * @param link     The link for this browser.
   * @param profile  The profile for this browser, or null.
   * @param listener The listener for this browser, or null.
   */
  public Browser(CrypsisEndpoint link, CrypsisProfile profile, CrypsisClientListener listener) {
    // A link is required. Profile and listener may be null, and every use below checks for that.
    Objects.requireNonNull(link);
    this.link = link;
    this.profile = profile;
    this.listener = listener;
    // This runs after the profile is assigned, so the profile is applied to the default config as
    // well.
    this.setRequestConfig(new DefaultRequestConfig());
  }

  @Override
  public HttpResponse fetch(URL url) {
    HttpRequest request = new RequestEntity();
    request.setUrl(url);
    return this.execute(request);
  }

  @Override
  public HttpResponse execute(HttpRequest request) {

    // Without a profile the request goes out unchanged. A request with no config takes this
    // browser's config, which already has the profile applied. A request with its own config gets
    // the profile applied to that config instead.
    if (this.profile != null) {
      if (request.getRequestConfig() == null) {
        request.setRequestConfig(this.requestConfig);
      } else {
        this.profile.applyTo(request.getRequestConfig());
      }
    }
    HttpResponse response = this.link.execute(request);
    // fetch goes through here, so the listener hears about every single response, including
    // fetched URLs.
    if (this.listener != null) { this.listener.onResponse(this, request, response); }
    return response;
  }

  @Override
  public Map<String, HttpResponse> fetchAll(Set<URL> urls) {
    // Keyed by url.toString(). Sized 2n+1, so 10 URLs get 21 buckets and stay under the default
    // 0.75 load factor without rehashing.
    Map<String, HttpResponse> responses = new HashMap<>(urls.size() * 2 + 1);
    // URLs are fetched one at a time through execute, so the profile and listener apply to each
    // one.
    for (URL url: urls) { responses.put(url.toString(), this.fetch(url)); }
    return responses;
  }

  @Override
  public Map<HttpRequest, HttpResponse> executeAll(Set<HttpRequest> requests) {

    // Same profile rule as execute, applied to every request before the whole set is handed to the
    // link.
    if (this.profile != null) {
      for (HttpRequest request: requests) {
        if (request.getRequestConfig() == null) {
          request.setRequestConfig(this.requestConfig);
        } else {
          this.profile.applyTo(request.getRequestConfig());
        }
      }
    }

    Map<HttpRequest, HttpResponse> result = link.executeAll(requests);
    if (this.listener != null) {
      // There is one onResponse call per entry in the link's result map, not per request passed in.
      for (Map.Entry<HttpRequest, HttpResponse> request: result.entrySet()) { this.listener.onResponse(this, request.getKey(), request.getValue()); }
    }
    return result;
  }

  @Override
  public void setRequestConfig(HttpRequestConfig config) {
    this.requestConfig = config;
    // Re-applying the profile keeps the stored config in step with it whenever the config is
    // replaced.
    if (this.profile != null) { this.profile.applyTo(this.requestConfig); }
  }

  @Override
  public HttpRequestConfig getRequestConfig() { return this.requestConfig; }

  /**
   * Throws NullPointerException if the config was set to null. Both cookie methods act on the
   * current config.
   */
  @Override
  public CookieJar getCookieJar() { return requestConfig.getCookieJar(); }

  @Override
  public void setCookieJar(CookieJar jar) {
    this.requestConfig.setCookieJar(jar);
  }

  @Override
  public void close() {
    // This only notifies the listener. For browsers made by BrowserPool, this is what frees them
    // for reuse.
    if (this.listener != null) { this.listener.onClose(this); }
  }

  @Override
  public CrypsisClientListener getListener() {
    return this.listener;
  }

  @Override
  public void setListener(CrypsisClientListener listener) {
    this.listener = listener;
  }

  @Override
  public CrypsisEndpoint getEndpoint() {
    return link;
  }

  @Override
  public CrypsisProfile getProfile() {
    return this.profile;
  }

  @Override
  public String toString() {
    return "Browser[link:" + this.link.getName() + ",profile:" + this.profile + "]";
  }
}
