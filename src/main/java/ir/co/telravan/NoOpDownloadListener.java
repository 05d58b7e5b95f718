package ir.co.telravan;

import java.nio.file.Path;

/**
 * Every callback is empty. HttpDownloader substitutes this listener for a null one, so the
 * download code calls callbacks without null checks.
 */
public class NoOpDownloadListener implements DownloadListener {

	@Override
	public void onStart(String url, long totalSize, long currentSize) {

	}

	@Override
	public void onProgress(String url, long currentSize, long changeSize, float downloadSpeed) {

	}

	@Override
	public void onComplete(String url, String fileName, Path path) {

	}

	@Override
	public void onRetryError(String url, Exception e) {

	}

	@Override
	public void onRetry(String url, int retryNumber) {

	}

	@Override
	public void onFailure(String url, Exception e) {

	}

}
