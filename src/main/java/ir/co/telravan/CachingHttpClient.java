/*
 * Wraps DefaultHttpClient so that each fetch, fetchAll and execute result is also written to disk.
 * The parent performs the request. saveContents then writes the body into a newly named .html file
 * under the configured temp directory. appendToManifest then adds one line for that file to a
 * manifest shared by all instances. The response is returned to the caller unchanged.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.rmi.server.UID;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachingHttpClient extends DefaultHttpClient {
	private static final Logger logger = LoggerFactory.getLogger(CachingHttpClient.class);
	private static final String manifestFileName = "manifest.bmf";
	/**
	 * Set on the first manifest append and kept for the process, so a temp directory changed later
	 * does not move the manifest.
	 */
	private static File manifestFile = null;

	/**
	 * Only the body read as text is written, not the stream; a null body still leaves an empty file.
	 * Write errors are logged, and the manifest entry is added anyway.
	 */
	public void saveContents(URL url, HttpResponse response) {
		String filePath = buildCachePath(url);
		logger.info("Storing contents of " + url + " into " + filePath);
		try {
			File file = new File(filePath);
			// Creates the temp directory on first use; without it the FileWriter would fail with
			// an IOException.
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			FileWriter fileWriter = new FileWriter(file);
			if (response.getBody() != null)
				fileWriter.write(response.getBody());
			fileWriter.close();
		} catch (IOException e) {
			logger.error("Could not save contents in " + filePath, e);
		}

		appendToManifest(url, filePath, response);
	}

	private String buildCachePath(URL url) {

		String filePath = MigrationConfigCenter.getInstance().getTempDir() + "/";
		// A fresh UID per call gives each saved response its own file, even when the same URL is
		// fetched twice.
		UID uid = new UID();
		String fileName = uid.toString();
		// Replacing ':' and '-' with '_' keeps the UID text usable as a file name.
		fileName = fileName.replace('-', '_');
		fileName = fileName.replace(':', '_');
		fileName = fileName + ".html";
		return filePath + fileName;
	}

	/**
	 * A static synchronized method takes one class-wide lock, so concurrent appends from any
	 * instance do not interleave lines.
	 */
	private synchronized static void appendToManifest(URL url, String filePath, HttpResponse response) {
		if (manifestFile == null) {
			manifestFile = new File(MigrationConfigCenter.getInstance().getTempDir() + "/" + manifestFileName);
			if (!manifestFile.getParentFile().exists())
				manifestFile.getParentFile().mkdirs();
		}
		try {
			// The true argument opens the file in append mode, which keeps earlier entries.
			FileWriter fileWriter = new FileWriter(manifestFile, true);
			StringBuffer entry = new StringBuffer();
			// Each entry is one line holding the URL, cache path, current time and status code,
			// separated by double tabs.
			entry.append(url.toString());
			entry.append("\t\t");
			entry.append(filePath);
			entry.append("\t\t");
			entry.append(new Date().toString());
			entry.append("\t\t");
			entry.append(response.getStatusCode());

			entry.append("\n");
			fileWriter.write(entry.toString());
			fileWriter.close();
		} catch (IOException e) {
			logger.error("Failed to update manifest for " + url.toString(), e);
		}
	}

	@Override
	public HttpResponse execute(HttpRequest request) {
		HttpResponse response = super.execute(request);
		saveContents(request.getUrl(), response);
		return response;
	}

	@Override
	public Map<String, HttpResponse> fetchAll(Set<URL> urls) {
		Map<String, HttpResponse> responses = super.fetchAll(urls);
		for (URL url : urls) {
			// The parent keys results by url.toString(), so the same key finds each URL's response
			// here.
			saveContents(url, responses.get(url.toString()));
		}
		return responses;
	}

	@Override
	public HttpResponse fetch(URL url) {
		HttpResponse response = super.fetch(url);
		saveContents(url, response);
		return response;
	}

}
