package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the post list by posting back the desktop archive form once per month and reading the
 * post table of each response.
 */
public class BlogfaPostListExtractor {

    private static final Logger logger = LoggerFactory.getLogger(BlogfaPostListExtractor.class);

    private final static String MONTH_LIST_FIELD = "cmbMonthList";

    private static final String MENU_LINK_XPATH = "//div[@id='menu']/a/@href";

    private static final String BASE_URL = "http://blogfa.com/Desktop/";

    private static final String MONTH_OPTION_XPATH = "//select[@id='cmbMonthList']/option/@value";

    private static final String LAST_FOCUS_FIELD = "__LASTFOCUS";

    private static final String EDIT_ROW_XPATH = "//img[@src='/static/panel/edit.gif']/../../..";

    private static final String URL_CELL_XPATH = "/td[4]/a/@href";

    private static final String COMMENT_CELL_XPATH = "/td[3]/a/text()";

    /**
     * Http client must be initialized and set to a correct cookie.
     */
    private final HttpClient httpClient;

    /**
     * HtmlCleaner cleans up the fetched html and provides easy access for xpath
     * queries
     */
    private final HtmlCleaner cleaner;

    /**
     * progress listener that will receive progress messages
     */
    private final MessageSink progressListener;

    /**
     * this is provided to the class for keeping a reference to all extracted
     * objects.
     */
    private final Blog data;

    /**
     * Archive page whose form fields are posted back to select a month.
     */
    private TagNode archivePage;

    /**
     * Constructor initializes the class with given data without any further
     * extraction operation. The core {@link #fetchPosts(HttpClient, HtmlCleaner, TagNode)}
     * would then do the basic task of extracting posts.
     *
     * @param data - reference to global set of objects shared among all extractors
     * @param httpClient - this object must be initialized and authenticated against remote
     * server.
     * @param cleaner - a reusable html cleaner
     * @param progressListener - receives progress update messages
     */
    public BlogfaPostListExtractor(final Blog data, final HttpClient httpClient,
            final HtmlCleaner cleaner, final MessageSink progressListener) {
        this.httpClient = httpClient;
        this.cleaner = cleaner;
        this.data = data;
        this.progressListener = progressListener;
    }

    /**
     * This functions fetch the archive page of blogfa desktop and then fetches
     * the posts of each month listed in it in order to obtain {@link Post}
     * objects.
     *
     * @return list of newly created {@link Post} objects.
     */
    @SneakyThrows
    public List<Post> fetchPosts(final HttpClient httpClient, final HtmlCleaner cleaner, final TagNode rootNode) {
        final List<Post> posts = new ArrayList<Post>();
        try {

            progressListener.print(ExtractorMessage.EXTRACT_POST_URLS, "");
            // Throws XPathException when no menu link matches. The catch below turns that into an
            // empty post list.
            final String url = findArchiveUrl(rootNode);

            final TagNode firstPage = HttpFetcher.fetchTagNode(url, httpClient, 200, cleaner);
            // Kept because every month's postback reuses this first page's form fields. It is not
            // refreshed between months.
            archivePage = firstPage;

            final List<String> monthValues = HtmlScraper.selectTexts(firstPage, MONTH_OPTION_XPATH);
            for (final String month : monthValues) {
                // The option with value "0" is never fetched as a month.
                if (month.equals("0")) {
                    continue;
                }
                if (Thread.interrupted()) {
                    // This escapes through @SneakyThrows, and the posts collected so far are not
                    // returned.
                    throw new InterruptedException();
                }
                final List<Post> monthPosts = fetchMonthPosts(month, url);
                posts.addAll(monthPosts);
            }
        } catch (final XPathException e) {
            logger.error("Unknown structure while extracting post urls", e);
        }
        // Holds only the posts created during this call, as parsePostRow adds nothing for posts
        // already in data.
        return posts;
    }

    /**
     * Looks through the management menu and find archive urls. Throw an exception if archive
     * url is not found and the system is unable to process this blogfa URL
     *
     * @param rootNode
     * @return address of archive url.
     *
     * @throws XPathException if no archive link is found
     */
    private String findArchiveUrl(final TagNode rootNode) throws XPathException {
        final List<String> menuLinks = HtmlScraper.selectTexts(rootNode, MENU_LINK_XPATH);
        for (final String link : menuLinks) {
            // This is a substring match on the relative href. The first matching menu link wins.
            if (link.contains("rchive.asp")) {
                return BASE_URL + link;
            }
        }
        throw new XPathException("Could not extract archive url from blogfa desktop page");
    }

    /**
     * Extracts post information for a given month from the server. Month is
     * selected by posting back the archive page form.
     *
     * @param month
     *            value of the month option to be selected.
     * @param url
     *            url of the archive page.
     * @return list of posts fetched from server for the given month
     */
    @SneakyThrows
    private List<Post> fetchMonthPosts(final String month, final String url) {
        progressListener.print(ExtractorMessage.EXTRACT_ARCHIVE_POSTS_URL, month);

        // keys name the fields copied into the form body: the standard postback fields plus the
        // last-focus and month-list fields. values sets the chosen month and names the month list
        // as __EVENTTARGET, so the server handles the post as a change of that drop-down.
        final List<String> keys = new ArrayList<String>();
        keys.addAll(Arrays.asList(HttpFetcher.POSTBACK_FIELDS));
        keys.add(LAST_FOCUS_FIELD);
        keys.add(MONTH_LIST_FIELD);
        final Map<String, String> values = new HashMap<String, String>();
        values.put(MONTH_LIST_FIELD, month);
        values.put("__EVENTTARGET", MONTH_LIST_FIELD);

        try {
            final String body = HtmlScraper.buildFormBody(keys, values, archivePage, cleaner);

            final URL archive = new URL(url);
            final HttpResponse response = HttpFetcher.post(httpClient, archive, body);
            // This exception is not caught in fetchPosts, so one failing month ends the whole
            // listing and propagates out of it.
            if (response.getStatusCode() != 200) {
                throw new NetworkException("Unkown status code : " + response.getStatusCode()
                        + " in getting post archive " + month);
            }
            final TagNode rootNode = cleaner.clean(response.getBody());
            return parsePosts(rootNode);
        } catch (final MalformedURLException me) {
            // A malformed archive url yields an empty month with nothing logged.
            return new ArrayList<Post>();
        }
    }

    /**
     * assuming rootNode is already cleaned by a {@link HtmlCleaner}, the table
     * containing posts is obtained and then all rows in this table are parsed
     * using {@link #parsePostRow(TagNode, List)}. Newly created posts will be
     * added to <tt>posts</tt>.
     *
     * @param rootNode
     *            the cleaned html from server
     * @return list of newly created posts found in the table containing post
     *         information.
     */
    private List<Post> parsePosts(final TagNode rootNode) {
        final List<Post> posts = new ArrayList<Post>();
        try {
            // Starting from each edit icon, the xpath climbs three levels to its table row. Each
            // row is one post.
            final Object[] rows = rootNode.evaluateXPath(EDIT_ROW_XPATH);
            for (final Object object : rows) {
                parsePostRow((TagNode) object, posts);
            }
        } catch (final XPatherException e) {
            logger.error("Xpath exception", e);
        }
        return posts;
    }

    /**
     * Assuming current row is a selected post row, the information regarding the
     * post is stored inside a {@link #data} instance.
     * <p>
     * If id reference id of this row is not yet in {@link #data}, a new
     * blog post is added to the {@link #data} and to <tt>posts</tt>.
     *
     * @param currentRow a single post row representing a post inside blogfa blog.
     * @param posts list of posts that will receive newly created post objects
     */
    private void parsePostRow(final TagNode currentRow, final List<Post> posts) {
        final String href = HtmlScraper.selectText(currentRow, URL_CELL_XPATH);
        // The id is the value of the third query parameter. For example, "e.aspx?a=1&b=2&c=77"
        // gives "77". An href with fewer than two & separators throws
        // ArrayIndexOutOfBoundsException.
        final String id = href.split("[&]")[2].split("=")[1];

        Post post = this.data.findPostByKey(id);
        // Only new posts are added to both data and the caller's list. Existing posts are updated
        // in place.
        if (post == null) {
            post = new Post(this.data);
            this.data.getPosts().add(post);
            post.setProxy(true);
            post.initExtraction(id, ExtractorVersion.BLOGFA_POST.getVersion());
            posts.add(post);
        }
        // The proxy address is cleared because the detail request is built from the extraction id,
        // not from this href.
        post.setProxyAddress(null);

        final String commentCellText = HtmlScraper.selectText(currentRow, COMMENT_CELL_XPATH);
        // The comment count is the first space-separated token of the comment cell text, for example
        // "12 x" gives 12. A non-numeric or missing token leaves the count at 0.
        final String numberString = commentCellText.split(" ")[0];
        int commentCount = 0;
        try {
            commentCount = Integer.parseInt(numberString);
        } catch (final Exception e) {
            // comment count = 0
        }
        post.setProxyCommentCount(commentCount);
        post.setCommentProxyAddress(null);
        // The post id is stored as the comment address.
        post.setCommentProxyAddress(id);
    }
}
