/*
 * Crawls one Blogfa blog's posts in two phases driven by nextUrl. The first phase reads the blog's
 * home page, takes the highest post number linked there, and lists every post URL from 1 up to it
 * in random order. The second phase runs only when parseResults is set: it walks Google
 * site-search result pages and queues Google cache links for posts not yet seen. seenPostIds is
 * filled from the saved list and from each successful fetch, and keeps both phases from listing a
 * post twice. lastHost paces back-to-back requests to the same host.
 */
package ir.co.telravan.desktop.migration.core.crawler;

import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisClientFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BlogfaGoogleCrawler extends AbstractCrawler {

    public static final String ENCODING = "UTF-8";
    /**
     * Captures the number in links like href="/post/12", where the characters on either side of
     * "post" may be any single non-digit.
     */
    private static Pattern POST_LINK_PATTERN = Pattern.compile("href=./post[^\\d](\\d+)[^\\d]");
    private static Pattern POST_URL_PATTERN = Pattern.compile("/post[^\\d](\\d+)");
    private static Pattern HOST_PATTERN = Pattern.compile("https?://([^/]+)");
    private static Pattern START_PARAM_PATTERN = Pattern.compile("start=(.+?)(&|$)");
    private static Pattern GOOGLE_REDIRECT_PATTERN = Pattern.compile("[?&](url|q)=([^&]+)");
    private String blogName;
    /**
     * Post numbers already listed or fetched; URLs without a post number are recorded as 0.
     */
    private Set<Integer> seenPostIds = new HashSet();
    private String lastHost;
    private boolean parseResults;

    public BlogfaGoogleCrawler(String blogName, Path saveDir, CrypsisClientFactory clientFactory, MessageSink messageSink, boolean parseResults) throws IOException {
        super(saveDir, clientFactory, messageSink);
        this.blogName = blogName;
        this.parseResults = parseResults;
    }

    @Override
    public void crawl() throws IOException {
        // An unfinished state is replaced by an empty file, which reads back as null. The rest of
        // the saved list is fetched first; the crawl then restarts from the archive scan while list
        // and pos are kept, so posts already listed are skipped.
        if (!FINISHED.equals(readLineOrDefault(stateFile, null))) {
            writeFile(stateFile, "");
        }
        super.crawl();
    }

    @Override
    protected String nextUrl(String state, List<String> newUrlList) throws IOException {
        if (state == null) {
            collectPostUrls(newUrlList);
            // The search URL becomes the next state, so the following call parses its results when
            // parseResults is set, or finishes otherwise.
            return "http://www.google.com/search?q=site:" + blogName + ".blogfa.com+inurl:post&filter=0&num=100&gws_rd=ssl&gbv=2";
        } else if (parseResults) {
            return parseSearchResults(state, newUrlList);
        } else {
            return FINISHED;
        }
    }

    private void collectPostUrls(List<String> newUrlList) throws IOException {
        String domain = "http://" + blogName + ".blogfa.com";
        String homePage = fetchPage(3, domain);
        // A 404 home page leaves the list empty, but the search state is still returned.
        if (homePage != null) {
            Matcher matcher = POST_LINK_PATTERN.matcher(homePage);
            int maxId = 0;
            while (matcher.find()) {
                int id = Integer.parseInt(matcher.group(1));
                if (id > maxId) {
                    maxId = id;
                }
            }
            newUrlList.clear();
            // Example: a home page linking post/3 and post/17, with 5 already seen, lists 1–4 and
            // 6–17. Unlinked numbers are tried too; missing ones 404 and save no page.
            for (int i = 1; i <= maxId; i++) {
                if (!seenPostIds.contains(i)) {
                    newUrlList.add(domain + "/post/" + i);
                }
            }
            Collections.shuffle(newUrlList);
        }
    }

    @Override
    protected String fetchPage(int retries, String url) throws IOException {
        String host = extractHost(url);
        // Back-to-back requests to one host wait 5–10 s for the blog and 60–120 s for Google
        // hosts, while a host change goes through at once. Parent retries pass through here again
        // and wait again.
        if (host.equals(lastHost)) {
            if (!host.contains("google.com") && !host.contains("googleusercontent.com")) {
                sleepWithJitter(5000);
            } else {
                sleepWithJitter(60000);
            }
        } else {
            lastHost = host;
        }
        String page = super.fetchPage(retries, url);
        if (page != null) {
            if (host.contains("googleusercontent.com")) {
                // Anything before the first "<html" in a cached copy is dropped.
                int i = page.indexOf("<html");
                if (i >= 0) {
                    page = page.substring(i);
                }
            }
            // Fetching the home page or a results page records 0 here, because those URLs carry no
            // post number.
            seenPostIds.add(extractPostId(url));
        }
        return page;
    }

    private String extractHost(String pageUrl) {
        Matcher matcher = HOST_PATTERN.matcher(pageUrl);
        String host = null;
        if (matcher.find()) {
            host = matcher.group(1);
        }
        return host;
    }

    private int extractPostId(String pageUrl) {
        Matcher m = POST_URL_PATTERN.matcher(pageUrl);
        int postId = 0;
        if (m.find()) {
            postId = Integer.parseInt(m.group(1));
        }
        return postId;
    }

    @Override
    protected List<String> loadUrlList() throws IOException {
        List<String> urlList = super.loadUrlList();
        for (String url : urlList) {
            seenPostIds.add(extractPostId(url));
        }
        return urlList;
    }

    private String parseSearchResults(String url, List<String> newUrlList) throws IOException {
        // A missing results page (404) reads as an empty one: it has no next page, so the search
        // ends there.
        Document doc = Jsoup.parse(Objects.toString(fetchPage(3, url), ""));
        for (Element link : doc.getElementsByTag("a")) {
            String href = link.attr("href");
            if (href.contains("webcache")) {
                if (href.contains("/url?")) {
                    Matcher m = GOOGLE_REDIRECT_PATTERN.matcher(href);
                    if (m.find()) {
                        href = m.group(2);
                    }
                    int rctStart = href.indexOf("/rct=");
                    if (rctStart > 0) {
                        href = href.substring(0, rctStart);
                    }
                    href = URLDecoder.decode(href, ENCODING);
                }

                // The target is the text from the blog name up to the next '&', URL-decoded. When
                // it is absent, targetUrl stays empty and its id is 0, which is already seen once
                // the home page or any results page was fetched, so such links are dropped.
                Matcher m = Pattern.compile("(" + blogName + "[^&]+)").matcher(href);
                String targetUrl = "";
                if (m.find()) {
                    targetUrl = URLDecoder.decode(m.group(1), ENCODING);
                }
                if (!seenPostIds.contains(extractPostId(targetUrl))) {
                    // The cache link itself is queued, not the decoded target URL.
                    newUrlList.add(href);
                }
            }
        }

        return findNextPage(url, doc);
    }

    private String findNextPage(String currentPageUrl, Document doc) {
        int currentPageOffset = extractStartOffset(currentPageUrl);
        int nextPageOffset = 0;
        String nextLink = null;
        // The last match across these selectors is taken as the next-page link and is used as a
        // path on google.com.
        Elements nextPageLinks = doc.select("#pnnext, #navbar a, #nav .b a");
        if (!nextPageLinks.isEmpty()) {
            nextLink = nextPageLinks.last().attr("href");
            nextPageOffset = extractStartOffset(nextLink);
        }

        // Only a strictly larger start offset is followed, which stops at the last page and when
        // no link matched (offset 0). Example: current start=100 and link start=200 are followed;
        // a link with no start gives FINISHED.
        if (nextPageOffset > currentPageOffset) {
            return "http://www.google.com" + nextLink + "&gws_rd=ssl";
        } else {
            return FINISHED;
        }
    }

    private int extractStartOffset(String url) {
        // Example: "...&start=200&sa=N" gives 200. A URL without a start parameter, like the first
        // results page, gives 0.
        Matcher m = START_PARAM_PATTERN.matcher(url);
        int startOffset = 0;
        if (m.find()) {
            startOffset = Integer.parseInt(m.group(1));
        }
        return startOffset;
    }

}
