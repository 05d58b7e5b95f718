/*
 * Builds a POST request whose body is multipart/form-data assembled in memory. configure sets the
 * Content-Type header with a fixed boundary and starts an empty byte buffer. putFormField and
 * addFile then each append one part, in call order. getRequest writes the closing delimiter,
 * stores the bytes as the body and sets Content-Length.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.HttpClientSettings;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig.NetworkRequestType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Friendly class for building Post request
 *
 */
public class PostRequestBuilder extends HttpRequestBase {

	private static final Logger logger = LoggerFactory.getLogger(PostRequestBuilder.class);
	private static final String DASHES = "--";
	private static final String CRLF = "\r\n";
	private static final String UTF8_CHARSET = "UTF-8";
	/**
	 * Must match the boundary in the Content-Type header; each part starts with two dashes before
	 * it, and the end marker adds two more after it.
	 */
	private String boundary;

	private ByteArrayOutputStream body;

	public PostRequestBuilder(String url, HttpRequestConfig config) throws MalformedURLException {
		super(url, NetworkRequestType.POST, config);
	}

	public PostRequestBuilder(String url, HttpClientSettings settings) throws MalformedURLException {
		super(url, NetworkRequestType.POST, settings);
	}

	@Override
	protected void configure(URL url, NetworkRequestType reqType, HttpRequestConfig config) {
		super.configure(url, reqType, config);
		body = new ByteArrayOutputStream();
		boundary = "---------------------------41184676334";

		// Written into the config passed to configure, so the header goes on that same object.
		config.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	public PostRequestBuilder withHeader(String name, String value) {
		super.addHeader(name, value);
		return this;
	}

	public PostRequestBuilder putFormField(String name, String value) {
		// For name a and value 1 the part is --boundary, CRLF, Content-Disposition: form-data;
		// name="a", CRLF, CRLF, 1, CRLF, encoded as UTF-8.
		StringBuilder sb = new StringBuilder(DASHES).append(boundary).append(CRLF).append("Content-Disposition").append(": form-data; name=\"").append(name).append('"')
				.append(CRLF).append(CRLF).append(value).append(CRLF);
		try {
			body.write(sb.toString().getBytes(UTF8_CHARSET));
		} catch (Exception e) {
			logger.error("", e);
		}
		return this;
	}

	/**
	 * Add a upload file section to the request
	 * 
	 * @param fieldName
	 *            name attribute in <input type="file" name="..." />
	 * @param fileName
	 *            name of the file
	 * @param contentType
	 *            of the file
	 * @param fileStream
	 *            content of the file, closed after reading
	 * @return A reference to this
	 * @throws IOException
	 */
	public PostRequestBuilder addFile(String fieldName, String fileName, String contentType, InputStream fileStream) throws IOException {
		StringBuilder sb = new StringBuilder(DASHES).append(boundary).append(CRLF).append("Content-Disposition").append(": form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(fileName).append('"').append(CRLF).append("Content-Type").append(": ").append(contentType).append(CRLF).append(CRLF);

		body.write(sb.toString().getBytes(UTF8_CHARSET));

		// Create a buffer for reading the file
		byte[] buffer = new byte[8196];
		int bytesRead = -1;

		// Read the file
		while ((bytesRead = fileStream.read(buffer)) != -1) {
			// Only bytesRead bytes are copied, so a short final read adds no leftover buffer data.
			body.write(buffer, 0, bytesRead);
		}

		fileStream.close();

		// This CRLF ends the file part so the next delimiter starts on its own line.
		body.write(CRLF.getBytes(UTF8_CHARSET));
		return this;
	}

	@Override
	public HttpRequest getRequest() {
		try {
			// Writes the end marker --boundary-- and CRLF; each call adds another one, so call
			// getRequest once, after the last part.
			body.write(new StringBuilder(DASHES).append(boundary).append(DASHES).append(CRLF).toString().getBytes(UTF8_CHARSET));
		} catch (Exception e) {
			logger.error("", e);
		}
		byte[] bodyContent = body.toByteArray();
		request.setBodyBytes(bodyContent);
		// Content-Length is the byte count of the encoded body, so multi-byte UTF-8 text is
		// counted correctly.
		request.getRequestConfig().setHeader("Content-Length", "" + bodyContent.length);
		return request;
	}

	@Override
	public HttpRequestBase addFormField(String name, String value) {

		return putFormField(name, value);
	}

	@Override
	public HttpRequestBase addHeader(String name, String value) {
		return withHeader(name, value);
	}
}
