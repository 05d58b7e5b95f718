package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.nio.file.Path;

/**
 * Read-only holder that HttpDownloader returns on success: the URL, the temp file holding the
 * body, and the response, which try-with-resources in downloadOnce has already closed.
 */
public class DownloadResult {

	private String url;

	private Path path;

	private HttpResponse response;

	public DownloadResult(String url, Path path, HttpResponse response) {
		super();
		this.url = url;
		this.path = path;
		this.response = response;
	}

	public String getUrl() {
		return url;
	}

	public Path getPath() {
		return path;
	}

	public HttpResponse getResponse() {
		return response;
	}

}
