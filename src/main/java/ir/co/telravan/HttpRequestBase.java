package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.HttpClientSettings;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

/**
 * Represents a http request with some default behaviors. By default a request starts with base url and no method (GET) defined
 *
 *
 */
public class HttpRequestBase {

    /**
     * The {@link RequestEntity} to be sent to the server.
     */
    protected RequestEntity request;

    /**
     * Create a {@code HttpRequestBase} to be sent to the server.
     *
     * @param baseUrl  to be used to get data from server.
     * @param settings The settings of this request.
     * @throws MalformedURLException When baseUrl is null or incorrect.
     */
    public HttpRequestBase(String baseUrl,
                            HttpRequestConfig.NetworkRequestType requestType,
                            HttpClientSettings settings)
            throws MalformedURLException {
        // Settings must be non-null. A null request config passes through to configure, which
        // substitutes a DefaultRequestConfig.
        Objects.requireNonNull(settings);
        HttpRequestConfig config = null;
        if (settings.getRequestConfig() != null) {
            config = settings.getRequestConfig().copy();
        }
        // configure is overridable and runs from the constructor, so a subclass override runs
        // before that subclass's field initializers.
        configure(new URL(baseUrl), requestType, config);

    }

    /**
     * Create a {@code HttpRequestBase} to be sent to the server.
     *
     * @param baseUrl               to be used to get data from server.
     * @param requestType           The type of method which should be sent to the server like GET or POST
     * @param requestConfig         The configuration of this request.
     * @throws MalformedURLException When baseUrl is null or incorrect.
     */
    public HttpRequestBase(String baseUrl,
                            HttpRequestConfig.NetworkRequestType requestType,
                            HttpRequestConfig requestConfig)
            throws MalformedURLException {
        configure(new URL(baseUrl), requestType, requestConfig);
    }

    /**
     * Always creates a fresh RequestEntity. The request type is set on whichever config ends up
     * attached, including the default one.
     */
    protected void configure(URL url, HttpRequestConfig.NetworkRequestType requestType, HttpRequestConfig requestConfig) {
        this.request = new RequestEntity();
        request.setUrl(url);
        if (requestConfig == null) {
            requestConfig = new DefaultRequestConfig();
        }
        request.setRequestConfig(requestConfig);
        request.getRequestConfig().setRequestType(requestType);
    }

    /**
     * Add given key and value as a header to request configuration.
     *
     * @param key   header key
     * @param value header value
     * @return this HttpRequestBase.
     */
    public HttpRequestBase addHeader(String key, String value) {
        request.getRequestConfig().setHeader(key, value);
        return this;
    }

    /**
     * Add given key and value as a form field to request configuration.
     *
     * @param key   form field key
     * @param value form field value
     * @return this HttpRequestBase
     */
    public HttpRequestBase addFormField(String key, String value) {
        // Does nothing here. Form fields take effect only where a subclass overrides this, as
        // FormPostRequest does.
        return this;
    }


    /**
     * Returns request which contains all of settings.
     *
     * @return Request with specified configuration.
     */
    public HttpRequest getRequest() {
        // Returns the same request object on every call.
        return request;
    }

}
