/*
 * Passes each call on to the wrapped downloader. The shorter overloads fill in null for the
 * listener and headers through virtual calls, so a subclass that overrides only the three-argument
 * method intercepts all three.
 */
package ir.co.telravan;

import java.util.Map;

public class ForwardingDownloader implements Downloader {

	private Downloader delegate;

	public ForwardingDownloader(Downloader delegate) {
		this.delegate = delegate;
	}

	@Override
	public DownloadResult download(String url) {
		return download(url, null);
	}

	@Override
	public DownloadResult download(String url, DownloadListener listener) {
		return download(url, listener, null);
	}

	@Override
	public DownloadResult download(String url, DownloadListener listener, Map<String, Object> headers) {
		return delegate.download(url, listener, headers);
	}

}
