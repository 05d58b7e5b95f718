/*
 * Downloads a URL's body into a temp file, retrying on failure. download may first send a HEAD
 * with If-Modified-Since and return null on 304; it then loops over downloadOnce. downloadOnce
 * streams the body in 16 KB chunks through an MD5 digest, reports progress to the listener, and
 * checks a Content-Md5 header when the server sends one. Only DownloadException leads to a retry:
 * a transport error or a non-200 status leaves download at once, with no onFailure call.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig.NetworkRequestType;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpDownloader implements Downloader {

	private final static Logger logger = LoggerFactory.getLogger(HttpDownloader.class);

	private final static int CHUNK_SIZE = 16384; // 16K

	private final HttpClient httpClient;

	/**
	 * Extra attempts after the first; 3 allows up to four downloadOnce calls.
	 */
	private final int maxRetries;

	private final int retryDelayMillis;

	public HttpDownloader(HttpClient httpClient, int maxRetries, int retryDelayMillis) {
		this.httpClient = httpClient;
		this.maxRetries = maxRetries;
		this.retryDelayMillis = retryDelayMillis;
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
	@SneakyThrows
	public DownloadResult download(String url, DownloadListener listener, Map<String, Object> headers) {
		Objects.requireNonNull(url);

		if (listener == null) {
			listener = new NoOpDownloadListener();
		}

		if (headers == null) {
			headers = new HashMap<>(1);
		}

		// Only the If-Modified-Since entry of headers is read; other entries are not sent.
		if (headers.containsKey(IF_MODIFIED_SINCE)) {
			HttpRequestBase headRequest = new HttpRequestBase(url, NetworkRequestType.HEAD, httpClient)
					.addHeader(IF_MODIFIED_SINCE, headers.get(IF_MODIFIED_SINCE).toString());

			HttpResponse response = httpClient.execute(headRequest.getRequest());

			// 304 means unchanged: null is returned, with no listener callback and no file. Any
			// other status falls through to the full GET.
			if (response.getStatusCode() == 304) {
				return null;
			}
		}

		int retries = 0;
		while (true) {
			try {
				logger.debug("Try to donwload {} ({})", url, retries);
				return downloadOnce(url, listener);
			}
			catch (DownloadException e) {

				listener.onRetryError(url, e);

				// With maxRetries 3, failures at retries 0, 1 and 2 sleep and report onRetry 1 to
				// 3. The fourth failure finds 3 < 3 false, calls onFailure and rethrows.
				// onRetryError fires on every failed attempt, including the last.
				if (retries++ < maxRetries) {
					// An InterruptedException from sleep escapes through @SneakyThrows.
					Thread.sleep(retryDelayMillis);

					listener.onRetry(url, retries);
				}
				else {
					listener.onFailure(url, e);
					throw e;
				}
			}
		}
	}

	/**
	 * One GET attempt. The response is closed when the method exits, whether it succeeds or fails,
	 * and each attempt creates a new temp file.
	 */
	@SneakyThrows
	protected DownloadResult downloadOnce(String url, DownloadListener listener) throws DownloadException {
		try (HttpResponse response = httpClient.fetch(new URL(url))) {
			if (response.getError() != null) {
				throw new ResponseErrorException("", response.getError());
			}

			if (response.getStatusCode() != 200) {
				throw new HttpStatusException(response.getStatusCode());
			}

			String fileName = DownloadUtils.getFileName(response);
			Path path = createTempPath(fileName);
			long contentLength = DownloadUtils.getContentLength(response);
			long currentSize = 0;

			// The digest wraps the input stream, so it sees exactly the bytes the channel reads.
			// It is checked only after the file channel closes.
			MessageDigest md5Digest = DigestUtils.getMd5Digest();
			try (ReadableByteChannel sourceChannel = Channels
					.newChannel(new DigestInputStream(response.getInputStream(), md5Digest))) {
				// createTempFile has already created the file, so WRITE without CREATE can open
				// it.
				try (FileChannel destChannel = FileChannel.open(path, StandardOpenOption.WRITE)) {
					listener.onStart(url, contentLength, currentSize);
					try {
						// For an unknown length, reading stops when transferFrom returns 0. Speed
						// is bytes per second over the chunk's elapsed nanoseconds; the +1
						// prevents division by zero. For example, 16384 bytes in 2,000,000 ns
						// gives about 8.19 million B/s.
						if (contentLength <= 0) {
							while (true) {
								long t = System.nanoTime();
								long transferred = destChannel.transferFrom(sourceChannel, currentSize, CHUNK_SIZE);
								if (transferred <= 0) {
									break;
								}
								currentSize += transferred;
								listener.onProgress(url, currentSize, transferred,
										(float) (1_000_000_000L * transferred) / (System.nanoTime() - t + 1L));
							}
						}
						else {
							// For a known length, reading stops once currentSize reaches it. A
							// short body becomes a DownloadException and so is retried.
							while (currentSize < contentLength) {
								long t = System.nanoTime();
								long transferred = destChannel.transferFrom(sourceChannel, currentSize, CHUNK_SIZE);
								// Elapsed time plus one, in the same formula as the unknown-length
								// branch.
								t = System.nanoTime() - t + 1;
								// No bytes: the body ended before the advertised length.
								if (transferred <= 0) {
									throw new DownloadException("Body ended before its length", null);
								}

								currentSize += transferred;
								listener.onProgress(url, currentSize, transferred, (float) (1_000_000_000L * transferred) / t);
							}
						}
					}
					catch (ClosedChannelException e) {
						// Converting to DownloadException makes an early close count toward
						// retries.
						throw new DownloadException("Channel is closed early", e);
					}
				}
			}

			String contentMd5 = response.getHeader("Content-Md5");
			if (contentMd5 != null) {
				// The header holds the Base64 of the raw 16-byte digest, so the digest is encoded
				// the same way before comparing. A mismatch is retried like any other
				// DownloadException.
				if (!contentMd5.equals(Base64.encodeBase64String(md5Digest.digest()))) {
					throw new DownloadException("Invalid MD5", null);
				}
			}

			listener.onComplete(url, fileName, path);

			// Try-with-resources closes the response after this result is built.
			return new DownloadResult(url, path, response);
		}

	}

	/**
	 * Tries the system temp directory first. On failure it creates ./temp under the working
	 * directory and puts the file there.
	 */
	protected Path createTempPath(String fileName) throws IOException {
		try {
			return Files.createTempFile(fileName, "download");
		}
		catch (Exception e) {
			Path tempDir = Paths.get("temp");
			Files.createDirectories(tempDir);
			return Files.createTempFile(tempDir, fileName, "download");
		}

	}

}
