/*
 * Static helpers for downloading: building a client that follows redirects and a downloader around
 * it, reading the length header, hashing files, and formatting byte counts for display.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.zip.CRC32;

import lombok.SneakyThrows;

import org.apache.commons.codec.digest.DigestUtils;

public class DownloadUtils {

	static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static HttpClient createHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();

		HttpRequestConfig config = HttpRequestConfigFactory.createDefault();
		config.setFollowRedirects(true);
		client.setRequestConfig(config);

		return client;
	}

	public static Downloader createDownloader() {
		// Three retries after the first attempt, 5000 ms apart, so at most four attempts.
		return new HttpDownloader(createHttpClient(), 3, 5000);
	}

	public static String getFileName(HttpResponse response) {
		String result = null;

		if (response.getHeader("Content-Disposition") != null) {

		}

		return result;
	}

	/**
	 * A missing or non-numeric Content-Length gives 0, which downloadOnce treats as an unknown
	 * length and reads until the stream ends.
	 */
	public static long getContentLength(HttpResponse response) {
		long result = 0;

		try {
			result = Long.parseLong(response.getHeader("Content-Length"));
		}
		catch (Exception e) {

		}

		return result;
	}

	@SneakyThrows
	public static String computeMd5(Path path) {
		try (InputStream in = Files.newInputStream(path)) {
			return DigestUtils.md5Hex(in);
		}
	}

	/**
	 * Sizes of zero or less print "0" with no unit.
	 */
	public static String formatSize(long size) {
		if (size <= 0)
			return "0";

		// The unit index is the base-1024 logarithm, truncated: 1536 gives index 1, and 1536 /
		// 1024 prints as "1.5 KB".
		int index = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, index)) + " " + SIZE_UNITS[index];
	}

	/**
	 * The speed is truncated to whole bytes first, so anything under 1 B/s shows as "0/s".
	 */
	public static String formatSpeed(float speed) {
		return formatSize((long) speed) + "/s";
	}

	/**
	 * Reads the file in 8196-byte buffers, so the CRC covers every byte without loading the whole
	 * file into memory.
	 */
	public static long computeCrc32(Path path) throws IOException {
		CRC32 crc32 = new CRC32();
		try (InputStream in = Files.newInputStream(path)) {
			byte[] buf = new byte[8196];
			int len;
			while ((len = in.read(buf)) != -1)
				crc32.update(buf, 0, len);
		}
		return crc32.getValue();
	}
}
