package ir.co.telravan;

import java.util.Map;

/**
 * Fetches a URL into a DownloadResult. When IF_MODIFIED_SINCE is present in the headers map,
 * HttpDownloader checks freshness before downloading.
 */
public interface Downloader {

	public static final String IF_MODIFIED_SINCE = "If-Modified-Since";

	public DownloadResult download(String url);

	public DownloadResult download(String url, DownloadListener listener);

	public DownloadResult download(String url, DownloadListener listener, Map<String, Object> headers);

}
