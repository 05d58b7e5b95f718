package ir.co.telravan;

import java.nio.file.Path;

/**
 * Callbacks for one download: onStart and onProgress on each attempt, onRetryError then onRetry or
 * onFailure after a failed attempt, and onComplete on success.
 */
public interface DownloadListener {

	public void onStart(String url, long totalSize, long currentSize);

	public void onProgress(String url, long currentSize, long changeSize, float downloadSpeed);

	public void onComplete(String url, String fileName, Path path);

	public void onRetryError(String url, Exception e);

	public void onRetry(String url, int retryNumber);

	public void onFailure(String url, Exception e);

}
