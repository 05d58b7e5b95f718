package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads blogfa side pages from the desktop editor and fills their title, main
 * body and slug address.
 */
public class BlogfaPageLoader {
    /**
     * Fills side pages from their desktop edit form: the title and page-name inputs and the
     * content textarea.
     */
    private static final Logger logger = LoggerFactory.getLogger(BlogfaPageLoader.class);

    /**
     * base url is the same as the one used in {@link BlogfaExtractor}
     */
    private static final String BASE_URL = "http://blogfa.com/Desktop/";

    /**
     * name of page, used as its slug address
     */
    private static final String PAGE_NAME_XPATH = "//input[@id=\"txtPagename\"]/@value";

    /**
     * title of page
     */
    private static final String PAGE_TITLE_XPATH = "//input[@id=\"txtPagetitle\"]/@value";

    /**
     * content contains the main body region of the page
     */
    private static final String CONTENT_XPATH = "//textarea[@id=\"txtContent\"]";

    /**
     * Http client must be given for this object to seem a valid blogfa
     * user session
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
     * This object holds a reference to entire post migration workflow for this
     * blog.
     */
    private final Blog data;

    /**
     * Constructor builds a new object of type this object and requires all
     * arguments of this object be given as inputs to the new object
     *
     * @param httpClient
     * @param cleaner
     * @param progressListener
     * @param data
     */
    public BlogfaPageLoader(final HttpClient httpClient, final HtmlCleaner cleaner,
            final MessageSink progressListener, final Blog data) {
        this.httpClient = httpClient;
        this.cleaner = cleaner;
        this.progressListener = progressListener;
        this.data = data;
    }

    /**
     * This method requires that the proxy address of the page be set correctly.
     * Webpage at that address is retrieved from blogfa server and parsed in
     * order to fill the page.
     *
     * @param page
     *            this instance must be initialized correctly prior to call to
     *            this method.
     */
    public void fetchPage(final SidePage page) throws NetworkException {
        // The proxy address is taken as relative to the desktop base url, as set by
        // BlogfaPageExtractor.
        final TagNode node = HttpFetcher.fetchTagNode(BlogfaPageLoader.BASE_URL
                        + page.getProxyAddress(), this.httpClient, 200, this.cleaner);
        fillPage(page, node);
        // This reports whatever title the page holds after fillPage. If filling failed, that is
        // the title it had before.
        progressListener.print(ExtractorMessage.EXTRACT_PAGE, page.getTitle());
    }
    
    /**
     * The input argument contains the cleaned up {@link TagNode} of the page.
     * <p>
     * Xpath provided by {@link #PAGE_TITLE_XPATH}, {@link #CONTENT_XPATH} and
     * {@link #PAGE_NAME_XPATH} are then applied to the node and the obtained values
     * will be assigned to the page, which is then no longer a proxy.
     *
     * @param page reference to the page that is already initialized as a related object of
     * type {@link SidePage}.
     * @param node the cleaned up node of html representing the server response.
     */
    private void fillPage(final SidePage page, final TagNode node) {
        // Fields are set in order: title, body, slug. An XPathException keeps the fields already
        // set but skips the re-stamp and the proxy change.
        try {
            page.setTitle(HtmlScraper.selectText(node, PAGE_TITLE_XPATH));
            page.setMainBody(HtmlScraper.selectInnerHtml(node, CONTENT_XPATH, this.cleaner));
            page.setSlugAddress(HtmlScraper.selectText(node, PAGE_NAME_XPATH));
            
            // The same extraction id is re-stamped with the current extractor version, but only
            // once all three fields are filled.
            page.initExtraction(page.getExtractionId(), ExtractorVersion.BLOGFA_SIDE_PAGE.getVersion());
            // A page stays a proxy on failure, so BlogfaExtractor.extractPages() loads it again in its
            // second pass.
            page.setProxy(false);
        } catch (final XPathException e) {
            logger.error("Unknown Structure", e);
        }
    }
}
