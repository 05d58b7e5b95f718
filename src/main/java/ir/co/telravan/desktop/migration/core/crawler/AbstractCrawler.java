/*
 * A resumable page crawler that keeps its progress in files under a save directory: a state token
 * for paging, a position counter, an append-only list of every URL handed out, and one saved page
 * per position. crawl first finishes any listed URLs not yet processed. It then repeatedly asks
 * the subclass's nextUrl for a batch and the next state until FINISHED comes back. Each batch is
 * appended to the list and the state is written before any fetch, and the position is written
 * after every URL, so list line N matches page file N and an interrupted run restarts at the next
 * unprocessed URL. Each fetch attempt opens a fresh client, and failed statuses are retried after
 * a long randomized pause.
 */
package ir.co.telravan.desktop.migration.core.crawler;

import ir.co.telravan.RequestEntity;
import ir.co.telravan.DefaultRequestConfig;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisClient;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisClientFactory;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class AbstractCrawler {
    public static final Charset CHARSET = Charset.forName("UTF-8");
    public static final String FINISHED = "finished";
    /**
     * Page files are named by position (0, 1, 2...), the same index as the 0-based lines of
     * listFile.
     */
    protected final Path pagesDir;
    protected final Path stateFile;
    protected final Path positionFile;
    protected final Path listFile;
    private CrypsisClientFactory clientFactory;
    private HttpRequestConfig requestConfig;
    private Random random = new Random();
    private final MessageSink messageLogger;

    public AbstractCrawler(Path saveDir, CrypsisClientFactory clientFactory, MessageSink messageLogger) throws IOException {
        this.clientFactory = clientFactory;
        this.messageLogger = messageLogger;
        pagesDir = saveDir.resolve("pages");
        Files.createDirectories(pagesDir);
        stateFile = saveDir.resolve("state");
        positionFile = saveDir.resolve("pos");
        listFile = saveDir.resolve("list");
        requestConfig = new DefaultRequestConfig();
        requestConfig.setCookiesEnabled(true);
        // With redirects not followed, a 3xx status takes the retry path in fetchWithClient, like
        // any status other than 200 and 404.
        requestConfig.setFollowRedirects(false);
        requestConfig.setConnectTimeout(60000);
    }

    public void crawl() throws IOException {
        String state = readLineOrDefault(stateFile, null);
        int pos = Integer.parseInt(readLineOrDefault(positionFile, "0"));
        List<String> urlList = loadUrlList();
        // Before asking for new URLs, a run interrupted mid-list fetches the rest of the saved list
        // (pos is the number of its URLs already processed).
        if (pos < urlList.size()) {
            messageLogger.print(CrawlerMessage.RESUMING, "");
            pos = processUrlList(urlList.subList(pos, urlList.size()), pos);
        }
        while (!FINISHED.equals(state)) {
            urlList.clear();
            state = nextUrl(state, urlList);
            // The batch goes into the list before any fetch, so a restart can rebuild it from
            // listFile.
            appendToList(urlList);
            // The new state is saved before the batch is fetched, so a run cut off mid-batch
            // resumes the list and then asks for the following page rather than this one.
            writeFile(stateFile, state);
            pos = processUrlList(urlList, pos);
        }
        messageLogger.print(CrawlerMessage.FINISHED, "");
    }

    /**
     * @param state          previous state, or null for first run
     * @param newUrlList     empty list to be filled with next URLs. In case of having more than one URL, the order can matter.
     * @return new 'state' string that can be passed to 'nextUrl' and request pagination.
     */
    protected abstract String nextUrl(String state, List<String> newUrlList) throws IOException;


    protected int processUrlList(List<String> urlList, int pos) throws IOException {
        for (String url : urlList) {
            // Five retries allow up to six attempts per URL.
            String pageData = fetchPage(5, url);
            // A 404 arrives as null. If postProcessPage returns null, no page file is saved, but
            // the position still advances, so positions stay aligned with list lines.
            pageData = postProcessPage(url, pageData, urlList);
            if (pageData != null) {
                writeFile(pagesDir.resolve(String.valueOf(pos)), pageData);
            }
            // Pre-increment stores the count processed so far: after the URL at position 0, the
            // file holds 1.
            writeFile(positionFile, String.valueOf(++pos));
        }
        return pos;
    }

    /**
     * Hook for subclasses; urlList is the batch being processed, which is a sublist when resuming.
     */
    protected String postProcessPage(String url, String pageData, List<String> urlList) {return pageData;}

    protected String readLineOrDefault(Path input, String def) throws IOException {
        if (!Files.exists(input)) {
            return def;
        }
        try (BufferedReader reader = Files.newBufferedReader(input, CHARSET)) {
            // Only the first line is returned, and an empty file yields null.
            return reader.readLine();
        }
    }

    /**
     * Loads list of previously crawled URLs.
     */
    protected List<String> loadUrlList() throws IOException {
        if (!Files.exists(listFile)) {
            return new ArrayList<String>();
        }
        return Files.readAllLines(listFile, CHARSET);
    }

    protected void appendToList(List<String> urlList) throws IOException {
        // CREATE plus APPEND keeps earlier batches, one URL per line, so loadUrlList reads them
        // back as separate entries.
        try (BufferedWriter writer = Files.newBufferedWriter(listFile, CHARSET, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            for (String url : urlList) {
                writer.write(url);
                writer.newLine();
            }
        }
    }

    protected void writeFile(Path output, String content) throws IOException {
        // TRUNCATE_EXISTING replaces old content. No newline is written, so readLineOrDefault gets
        // the content back unchanged as long as it holds no line break.
        try (BufferedWriter writer = Files.newBufferedWriter(output, CHARSET, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
            writer.write(content);
        }
    }

    /**
     * Performs an HTTP request to fetch given URL.
     *
     * @param retries number of retries
     * @param url     URL to get
     * @return result data if the status code was 200, or {@code null} if it was 404.
     */
    protected String fetchPage(int retries, String url) throws IOException {
        // Close errors are ignored so they cannot replace the fetch result or the exception from
        // the fetch.
        CrypsisClient httpClient = clientFactory.createDefaultClient();
        try {
            messageLogger.print(CrawlerMessage.FETCHING, describeFetch(retries, url));
            return fetchWithClient(retries, url, httpClient);
        } finally {
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (Exception e) {
                }
            }
        }
    }

    protected String describeFetch(int retries, String url) {
        return url + " (" + retries + ")";
    }

    protected String fetchWithClient(int retries, String url, CrypsisClient httpClient) throws IOException {
        HttpRequest requestEntity = new RequestEntity();
        requestEntity.setRequestConfig(requestConfig);
        requestEntity.setUrl(new URL(url));
        HttpResponse response = httpClient.execute(requestEntity);
        if (response.getStatusCode() == 200) {
            return response.getBody();
        } else if (response.getStatusCode() == 404) {
            return null;
        } else {
            // With retries used up, status 0 is reported as NO_INTERNET and any other failing
            // status as BLOCKED; the IOException then ends the crawl.
            if (retries == 0) {
                if (response.getStatusCode() == 0) {
                    messageLogger.print(CrawlerMessage.NO_INTERNET, "");
                } else {
                    messageLogger.print(CrawlerMessage.BLOCKED, "");
                }
                throw new IOException("Too many retries");
            } else {
                try {
                    httpClient.close();
                } catch (Exception ex) {
                }
                messageLogger.print(CrawlerMessage.RETRY, "" + retries);
                sleepWithJitter(60000);
                // The retry goes back through fetchPage, so it gets a new client and any subclass
                // override of fetchPage also runs for it.
                return fetchPage(retries - 1, url);
            }
        }
    }

    protected void sleepWithJitter(int delay) {
        try {
            // Waits delay plus a random amount below delay: 60000 gives 60 to just under 120
            // seconds. delay must be positive for nextInt, and an interrupt just ends the wait
            // early.
            Thread.sleep(delay + random.nextInt(delay));
        } catch (InterruptedException ignored) {
        }
    }
}
