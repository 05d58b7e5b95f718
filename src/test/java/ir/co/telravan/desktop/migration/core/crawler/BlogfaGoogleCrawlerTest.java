/*
 * Tests a resumable crawler that keeps its progress in a directory: the list of addresses, the
 * position reached in it, a state holding the next search address or the finished marker, and one
 * file per page under pages. Network fetches are replaced by a map of canned replies, so an
 * address missing from the map yields null, and the waits are disabled. Each test seeds the
 * directory as an interrupted crawl would leave it, runs crawl, then checks which addresses were
 * fetched and what the page files hold.
 */
package ir.co.telravan.desktop.migration.core.crawler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.simorq.commons.crypsis.api.CrypsisClient;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisClientFactory;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The crawl kept in a directory (list, pos, state, pages/N), with the replies given here in place of
 * the network: an address not given answers 404.
 */
class BlogfaGoogleCrawlerTest {

    /**
     * These must equal, character for character, the addresses the crawler requests, because
     * replies are looked up by exact string.
     */
    private static final String HOME = "http://nima.blogfa.com";
    private static final String SEARCH = "http://www.google.com/search?q=site:nima.blogfa.com+inurl:post&filter=0&num=100&gws_rd=ssl&gbv=2";

    /**
     * Builds no client at all. Every test overrides fetchWithClient, and those overrides never use
     * the client argument.
     */
    private static final CrypsisClientFactory NO_CLIENT = new CrypsisClientFactory() {
        @Override
        public CrypsisClient createClient(HttpRequest request) {
            return null;
        }

        @Override
        public CrypsisClient createDefaultClient() {
            return null;
        }
    };

    private static String post(int n) {
        return HOME + "/post/" + n;
    }

    /** The crawler of weblog nima, without its waits. */
    private static class Crawler extends BlogfaGoogleCrawler {
        /**
         * Replies are keyed by exact URL. The fetched list records every requested URL in order,
         * so tests can check what was asked for.
         */
        final Map<String, String> replies;
        final List<String> fetched = new ArrayList<>();

        /**
         * The message sink discards everything, and parseResults is passed on to the base
         * constructor unchanged.
         */
        Crawler(Path dir, boolean parseResults, Map<String, String> replies) throws IOException {
            super("nima", dir, NO_CLIENT, (message, text) -> { }, parseResults);
            this.replies = replies;
        }

        @Override
        protected String fetchWithClient(int retries, String url, CrypsisClient client) {
            fetched.add(url);
            return replies.get(url);
        }

        /**
         * Left empty so the crawl runs without any delay between requests.
         */
        @Override
        protected void sleepWithJitter(int delay) {
        }
    }

    @Test
    void resumedCrawlFetchesOnlyTheRestOfTheSavedList(@TempDir Path dir) throws Exception {
        // Three listed addresses with position 1, so only the first one counts as done.
        Files.write(dir.resolve("list"), List.of("http://a.example/1", "http://a.example/2", "http://a.example/3"));
        Files.writeString(dir.resolve("pos"), "1");
        Files.writeString(dir.resolve("state"), "http://a.example/?page=2");
        List<String> fetched = new ArrayList<>();
        // nextUrl always returns FINISHED, so no new addresses are added and the crawl only works
        // through the rest of the saved list.
        new AbstractCrawler(dir, NO_CLIENT, (message, text) -> { }) {
            @Override
            protected String nextUrl(String state, List<String> newUrlList) {
                return FINISHED;
            }

            @Override
            protected String fetchWithClient(int retries, String url, CrypsisClient client) {
                fetched.add(url);
                return "page of " + url;
            }
        }.crawl();

        // Page files are numbered by list index. Index 1 (the second address) goes to pages/1 and
        // index 2 to pages/2. There is no index 3, so pages/3 must not exist.
        assertEquals(List.of("http://a.example/2", "http://a.example/3"), fetched);
        assertEquals("page of http://a.example/2", Files.readString(dir.resolve("pages/1")));
        assertEquals("page of http://a.example/3", Files.readString(dir.resolve("pages/2")));
        assertFalse(Files.exists(dir.resolve("pages/3")));
    }

    @Test
    void resumedWeblogCrawlFetchesTheRestOfItsList(@TempDir Path dir) throws Exception {
        // stopped after the first two of the four posts it listed
        Files.write(dir.resolve("list"), List.of(post(2), post(1), post(4), post(3)));
        // Position 2 marks the first two posts as done. The home page reply links to post 4, which
        // is already in the list. There is no reply for SEARCH.
        Files.writeString(dir.resolve("pos"), "2");
        Files.writeString(dir.resolve("state"), SEARCH);
        // parseResults is false for this run.
        new Crawler(dir, false, Map.of(HOME, "<a href=\"/post/4\">", post(3), "post 3", post(4), "post 4")).crawl();

        // page N stays the page of line N of the list
        assertEquals(4, Files.readAllLines(dir.resolve("list")).size());
        assertEquals("post 4", Files.readString(dir.resolve("pages/2")));
        assertEquals("post 3", Files.readString(dir.resolve("pages/3")));
    }

    @Test
    void cacheLinksAreQueuedWholeAndAMissingResultsPageEndsTheSearch(@TempDir Path dir) throws Exception {
        // URL encoding turns the trailing + into %2B and the colons and slashes into escapes. The
        // crawler reaches this exact address only by decoding the url parameter of the redirect
        // link.
        String cache = "http://webcache.googleusercontent.com/search?q=cache:abc:nima.blogfa.com/post/2+";
        // the cached copy behind Google's redirect link, whose target is not its first parameter
        String results = "<a href=\"/url?sa=t&amp;url=" + URLEncoder.encode(cache, StandardCharsets.UTF_8) + "&amp;ved=x\">Cached</a>"
                + "<a id=\"pnnext\" href=\"/search?q=site:nima.blogfa.com&amp;start=100\">Next</a>";
        Crawler crawler = new Crawler(dir, true, Map.of(HOME, "<a href=\"/post/1\">", post(1), "post 1", SEARCH, results,
                cache, "<html>post 2"));
        crawler.crawl(); // the next results page answers 404

        assertTrue(crawler.fetched.contains(cache), crawler.fetched.toString());
        // No reply is given for the next results page, so the search ends and state holds the
        // finished marker.
        assertEquals(AbstractCrawler.FINISHED, Files.readString(dir.resolve("state")));
    }
}
