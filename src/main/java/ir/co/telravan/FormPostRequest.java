package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.HttpClientSettings;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Represents a POST request whose body is built from url-encoded form fields.
 */
public class FormPostRequest extends HttpRequestBase {

    /**
     * Used for the body bytes. URLEncoder output is plain ASCII, so the bytes match the encoded
     * text.
     */
    private static final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Assigned in configure, which the superclass constructor calls before this class's field
     * initializers run. Giving this field an initializer would replace that map afterwards.
     */
    private Map<String, String> formFields;

    /**
     * Create a {@code HttpRequestBase} to be sent to the server.
     *
     * @param baseUrl to be used to get data from server.
     * @param config  The configuration of this request.
     * @throws MalformedURLException When baseUrl is null or incorrect.
     */
    public FormPostRequest(String baseUrl, HttpRequestConfig config) throws MalformedURLException {
        super(baseUrl, HttpRequestConfig.NetworkRequestType.POST, config);
    }

    /**
     * Create a {@code HttpRequestBase} to be sent to the server.
     *
     * @param baseUrl  to be used to get data from server.
     * @param settings The settings of this request.
     * @throws MalformedURLException When baseUrl is null or incorrect.
     */
    public FormPostRequest(String baseUrl, HttpClientSettings settings) throws MalformedURLException {
        super(baseUrl, HttpRequestConfig.NetworkRequestType.POST, settings);
    }

    @Override
    protected void configure(URL url, HttpRequestConfig.NetworkRequestType requestType, HttpRequestConfig requestConfig) {
        super.configure(url, requestType, requestConfig);
        // Set for every form request, even one that never gets a form field.
        requestConfig.setHeader("Content-Type", "application/x-www-form-urlencoded");
        formFields = new HashMap<>();
    }

    /**
     * Sets content of request.
     *
     * @param content which should be sent to the server.
     * @return this HttpRequestBase.
     * @throws NullPointerException if content is null.
     */
    protected FormPostRequest setBody(String content) {
        Objects.requireNonNull(content);
        request.setBodyBytes(content.getBytes(utf8Charset));
        return this;
    }

    /**
     * Add given key and value as a header to request configuration.
     *
     * @param key   header key
     * @param value header value
     * @return this HttpRequestBase.
     */
    public FormPostRequest withHeader(String key, String value) {
        super.addHeader(key, value);
        return this;
    }

    /**
     * Add given key and value as a form field to request configuration.
     *
     * @param key   form field key
     * @param value form field value
     * @return this HttpRequestBase
     */
    public FormPostRequest putFormField(String key, String value) {
        // Backed by a HashMap, so a repeated key replaces the earlier value, and fields are not
        // kept in insertion order in the body.
        formFields.put(key, value);
        return this;
    }

    /**
     * Rejects a null map. Keys already present are overwritten by the new values.
     */
    public FormPostRequest addFormFields(Map<String, String> newFormFields) {
        Objects.requireNonNull(newFormFields);
        formFields.putAll(newFormFields);
        return this;
    }

    @Override
    public HttpRequest getRequest() {
        // With no fields the body is left as it was. This also keeps the trailing '&' removal from
        // running on an empty builder.
        if (!formFields.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : formFields.entrySet()) {
                try {
                    // The body is rebuilt from all fields on every call. For example, key "a b"
                    // and value "x&y" give "a+b=x%26y&".
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            //Remove the last &
            sb.deleteCharAt(sb.length() - 1);
            setBody(sb.toString());

        }
        return request;
    }

    @Override
    public HttpRequestBase addFormField(String key, String value) {
        // Routes base-class calls to this class's builders, so code holding a HttpRequestBase
        // reference still adds real form fields.
        return putFormField(key, value);
    }

    @Override
    public HttpRequestBase addHeader(String key, String value) {
        return withHeader(key, value);
    }
}
